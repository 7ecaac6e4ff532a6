package app.camera

/**
 * The collection an album view lists: -1 for the device gallery, otherwise the vault's id.
 */
class CameraInfo(@JvmField val id: Int) {
    override fun equals(other: Any?): Boolean = other is CameraInfo && other.id == id

    override fun hashCode(): Int = id
}
