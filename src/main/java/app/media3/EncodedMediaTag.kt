/*
 * Packs a media item's restore path, collection, orientation and version into one Base64 string,
 * plus its metadata when an item is given, and reads such a string back. encode writes the fields
 * through a DataOutputStream into a GZIP stream and Base64-encodes the bytes. decodeTag undoes
 * each layer and reads the fields in the same order, and the String constructor copies the decoded
 * tag through the private constructor. The getters give the fields their vault meanings: position
 * is the collection, count the orientation, flags the version and label the restore path.
 */
package app.media3

import android.util.Base64
import app.streams.IoUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.DataOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class EncodedMediaTag(
    @JvmField val label: String?,
    @JvmField val position: Int,
    @JvmField val count: Int,
    @JvmField val flags: Int,
    @JvmField val item: VaultMediaItem?
) {

    /**
     * The path comes from originalFile.toString(), so a null originalFile gives the text "null"
     * rather than a null label.
     */
    constructor(x: VaultMediaItem) : this(x.originalFile.toString(), x.collection, x.orientation, x.version, x)

    /**
     * The short form, without item metadata, as sync writes it for a plain file.
     */
    constructor(path: String?, collection: Int, orientation: Int, versionId: Int) : this(path, collection, orientation, versionId, null)

    /**
     * Reads a tag back from encode's text (see decodeTag).
     */
    constructor(base64Tag: String?) : this(decodeTag(base64Tag))

    /**
     * A secondary constructor can only delegate to another constructor, so the decoded tag's
     * fields are copied across one by one.
     */
    private constructor(other: EncodedMediaTag) : this(other.label, other.position, other.count, other.flags, other.item)

    fun getBase64String(): String = encode()

    fun getCollectionId(): Int = position

    fun getVersionId(): Int = flags

    fun getOrientation(): Int = count

    fun getRestorePath(): String? = label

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

            // A null label is written as an empty string, so it decodes as "" and not as null.
            out.writeUTF(this.label ?: "")

            out.writeInt(this.count)

            out.writeInt(this.position)

            out.writeInt(this.flags)

            // Without an item no trailing string is written, so decodeTag reaches the end of the
            // stream there and returns a null item.
            val item = this.item
            if (item != null) {
                val metaData = item.data
                val metaBytes: ByteArray = metaData.toByteArray()
                metaData.close()
                val metaBase64 = Base64.encodeToString(metaBytes, Base64.NO_WRAP)
                // writeUTF accepts at most 65535 encoded bytes, so longer metadata text makes
                // encode throw.
                out.writeUTF(metaBase64)
            }
            out.flush()
            // finish writes the GZIP trailer, so baos holds the complete compressed data before it
            // is encoded.
            gz.finish()
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        } finally {
            IoUtils.closeQuietly(baos)
            IoUtils.closeQuietly(gz)
            IoUtils.closeQuietly(out)
        }
    }

    companion object {
        /**
         * Decodes encode's text. The item is rebuilt from the metadata when the tag carries it; a
         * missing, empty or unreadable tag gives a tag with no path, collection -1 and version -1.
         */
        @JvmStatic
        fun decodeTag(base64Tag: String?): EncodedMediaTag {
            if (base64Tag.isNullOrEmpty()) {
                return EncodedMediaTag(null, -1, 0, -1, null)
            }
            try {
                val bytes = Base64.decode(base64Tag, Base64.NO_WRAP)
                DataInputStream(GZIPInputStream(ByteArrayInputStream(bytes))).use { din ->
                    val label = din.readUTF()
                    // Reads in the order encode wrote them: orientation, then collection, then
                    // version.
                    val count = din.readInt()
                    val position = din.readInt()
                    val flags = din.readInt()
                    val item = try {
                        VaultMediaItem(din.readUTF())
                    } catch (e: EOFException) {
                        null
                    } catch (e: IOException) {
                        null
                    }
                    return EncodedMediaTag(label, position, count, flags, item)
                }
            } catch (e: IOException) {
            } catch (e: IllegalArgumentException) {
            }
            // Reached when Base64.decode rejects the text or the stream ends before all four
            // header fields are read.
            return EncodedMediaTag(null, -1, 0, -1, null)
        }
    }
}
