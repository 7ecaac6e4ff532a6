package app.streams

import app.provider.ProgressListener
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object IoUtils {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        } catch (ignored: RuntimeException) {
        }
    }

    /**
     * Copies input to its end through buffer and returns the number of bytes copied. When a
     * listener is given, it hears the percentage of expectedSize done, each time the whole percent
     * changes and 100 at the end.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copy(
        input: InputStream,
        output: OutputStream,
        buffer: ByteArray,
        listener: ProgressListener?,
        expectedSize: Long,
    ): Long {
        var total = 0L
        var lastPercent = -1
        while (true) {
            val read = input.read(buffer)
            if (read == -1) {
                break
            }
            output.write(buffer, 0, read)
            total += read
            if (listener != null && expectedSize > 0) {
                val percent = (100 * total / expectedSize).coerceAtMost(100).toInt()
                if (percent != lastPercent) {
                    lastPercent = percent
                    listener.onProgress(percent)
                }
            }
        }
        output.flush()
        listener?.onProgress(100)
        return total
    }
}
