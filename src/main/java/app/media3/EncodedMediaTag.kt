package app.media3

import android.util.Base64
import app.streams.IoUtils
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

class EncodedMediaTag(
    @JvmField val label: String,
    @JvmField val position: Int,
    @JvmField val count: Int,
    @JvmField val flags: Int,
    @JvmField val item: VaultMediaItem?
) {

    /**
     * label is the original file path, position is collection, count is orientation and flags is
     * version.
     */
    constructor(x: VaultMediaItem) : this(x.originalFile.toString(), x.collection, x.orientation, x.version, x)

    /* Builds the tag as Base64 of the gzipped fields and item metadata. */
    @Throws(IOException::class)
    fun encode(): String {
        var baos: ByteArrayOutputStream? = null
        var gz: GZIPOutputStream? = null
        var out: DataOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            gz = GZIPOutputStream(baos)
            out = DataOutputStream(gz)

            out.writeUTF(this.label)

            out.writeInt(this.count)

            out.writeInt(this.position)

            out.writeInt(this.flags)

            val metaData = item!!.serializeMetadata()
            val metaBytes: ByteArray = metaData.toByteArray()
            metaData.close()
            val metaBase64 = Base64.encodeToString(metaBytes, Base64.NO_WRAP)
            out.writeUTF(metaBase64)
            out.flush()
            // finish writes the gzip trailer; without it the bytes read below would be incomplete.
            gz.finish()
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        } finally {
            IoUtils.closeQuietly(baos)
            IoUtils.closeQuietly(gz)
            IoUtils.closeQuietly(out)
        }
    }

    companion object
}
