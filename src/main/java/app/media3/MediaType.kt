package app.media3

/**
 * The type filter of a MediaQuery; MediaCache.queryItems matches by ordinal: ALL takes every item,
 * PHOTO images, VIDEO videos and MEDIA both.
 */
enum class MediaType {
    ALL,
    PHOTO,
    VIDEO,
    MEDIA
}
