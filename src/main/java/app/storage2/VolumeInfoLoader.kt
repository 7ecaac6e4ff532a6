package app.storage2

/**
 * Loads a volume's texts on first use: kind 0 its display name, kind 1 its description.
 */
class VolumeInfoLoader(private val info: StorageVolumeInfo, private val kind: Int) : () -> String? {
    override fun invoke(): String? = when (kind) {
        0 -> StorageVolumeInfo.getDisplayName(info)
        else -> StorageVolumeInfo.getVolumeDescription(info)
    }
}
