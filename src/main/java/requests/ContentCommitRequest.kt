package requests

/**
 * What an album grid hands its click listener: kind 23 is the albums screen, and fragment the
 * AlbumsFragment that opens a clicked album.
 */
class ContentCommitRequest(@JvmField val kind: Int, @JvmField val fragment: Any?)
