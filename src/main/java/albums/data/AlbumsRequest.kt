package albums.data

/**
 * A request to list the albums of one collection; type is the collection id (-1 the device
 * gallery).
 */
data class AlbumsRequest(val type: Int)
