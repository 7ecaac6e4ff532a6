package keying

import app.vault.coil.VaultyLoadData
import coil3.key.Keyer
import coil3.request.Options

/**
 * Memory cache keys of the image loader. Kind 3 keys a vault item by its content uri and the
 * orientation it is shown with, so a rotated copy is cached apart.
 */
class VaultKeyIdMapper(private val kind: Int) : Keyer<VaultyLoadData> {
    override fun key(data: VaultyLoadData, options: Options): String? = when (kind) {
        3 -> "${data.uri}#${data.orientation}"
        else -> null
    }
}
