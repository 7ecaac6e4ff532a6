/*
 * Buffers writes in an array borrowed from BufferPool and passes them to the wrapped stream when
 * the array fills, on flush, and on close. FilterOutputStream.close flushes and closes the wrapped
 * stream, after which the array goes back to the pool. A second close does nothing.
 */
package app.io

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

open class PooledBufferedOutputStream : FilterOutputStream {
    var buffer: ByteArray? = null
    /**
     * This is the number of pending bytes at the start of buffer.
     */
    var count = 0

    @Throws(IOException::class)
    @Synchronized
    override fun close() {
        // A null buffer marks the stream as closed, which makes close idempotent.
        if (buffer == null) {
            return
        }
        try {
            super.close()
        } finally {
            // Returned to the pool even when the flush or underlying close throws.
            BufferPool.release(buffer)
            buffer = null
        }
    }

    @Throws(IOException::class)
    @Synchronized
    override fun flush() {
        if (buffer == null) {
            throw IOException("BufferedOutputStream is closed")
        }
        // Writes pending bytes before flushing the wrapped stream. Throws once the stream is
        // closed.
        if (count > 0) {
            out.write(buffer, 0, count)
            count = 0
        }
        out.flush()
    }

    @Throws(IOException::class)
    @Synchronized
    override fun write(b: Int) {
        val buf = buffer
        if (buf == null) {
            throw IOException("BufferedOutputStream is closed")
        }
        // A full buffer is written out before the new byte is stored.
        if (count == buf.size) {
            out.write(buffer, 0, count)
            count = 0
        }
        buffer!![count++] = b.toByte()
    }

    @Throws(IOException::class)
    @Synchronized
    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        val buf = this.buffer
        if (buf == null) {
            throw IOException("BufferedOutputStream is closed")
        } else if (length >= buf.size) {
            if (count > 0) {
                out.write(buf, 0, count)
                count = 0
            }
            out.write(buffer, offset, length)
        } else {
            if (offset < 0) {
                throw IndexOutOfBoundsException()
            } else if (length < 0) {
                throw IndexOutOfBoundsException()
            } else if (buffer.size < offset + length) {
                throw IndexOutOfBoundsException()
            } else {
                // Flushes first when the chunk won't fit. For example, with a buffer of 8192,
                // count 8000 and length 500, 500 > 192, so the pending bytes are written and the
                // chunk lands at index 0.
                if (length > buf.size - count && count > 0) {
                    out.write(this.buffer, 0, count)
                    count = 0
                }
                System.arraycopy(buffer, offset, buf, count, length)
                count += length
            }
        }
    }

    constructor(outputStream: OutputStream) : super(outputStream) {
        buffer = BufferPool.acquire()
    }
}
