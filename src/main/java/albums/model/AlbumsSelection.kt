package albums.model

/**
 * The collection whose albums are listed, as the albums screen last chose it.
 */
data class AlbumsSelection(val collectionId: Int)
