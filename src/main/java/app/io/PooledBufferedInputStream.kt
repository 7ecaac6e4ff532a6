/*
 * A BufferedInputStream-style reader whose buffer is borrowed from BufferPool and returned on
 * close. The buffer holds count valid bytes, and position is the next byte to hand out. markPos is
 * -1 when there is no mark. Reads and skips take bytes from the buffer first and call fill when it
 * runs dry. Large reads without a mark bypass the buffer entirely. The synchronized methods share
 * this state, and close clears buffer and in so that any later call fails as closed.
 */
package app.io

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

open class PooledBufferedInputStream : FilterInputStream {
    /**
     * Volatile because close swaps this field outside the lock.
     */
    @Volatile
    var buffer: ByteArray? = null
    var count = 0
    var markLimit = 0
    var markPos = -1
    var position = 0

    // Refills the buffer; while a mark is valid the marked bytes are kept and the buffer may grow up to the mark limit
    fun fill(stream: InputStream, bufIn: ByteArray?): Int {
        var buf = bufIn
        // With no mark, or once the reader has moved markLimit bytes past it, everything buffered
        // is discarded and refilled from index 0. For example, markPos 10, markLimit 100 and
        // position 120 give 110 >= 100. The mark is cleared only when the read returns data.
        if (markPos == -1 || position - markPos >= markLimit) {
            val result = stream.read(buf)
            if (result > 0) {
                markPos = -1
                position = 0
                count = result
            }
            return result
        }
        // A mark at index 0 with a limit larger than the buffer makes it grow to double its size,
        // capped at the limit. For example, 8192 with a limit of 10000 becomes 10000.
        if (markPos == 0 && markLimit > buf!!.size) {
            var newLength = buf.size * 2
            if (newLength > markLimit) {
                newLength = markLimit
            }
            val newbuf = ByteArray(newLength)
            System.arraycopy(buf, 0, newbuf, 0, buf.size)
            buffer = newbuf
            buf = buffer
        } else if (markPos > 0) {
            // Otherwise the marked bytes are shifted to the front so that reset can still reach
            // them.
            System.arraycopy(buf, markPos, buf, 0, buf!!.size - markPos)
        }
        position -= markPos
        markPos = 0
        count = 0
        // New data is appended after the kept bytes. On end of stream, count stays at the kept
        // length and -1 is returned.
        val bytesread = stream.read(buf, position, buf!!.size - position)
        count = if (bytesread <= 0) position else position + bytesread
        return bytesread
    }

    @Throws(IOException::class)
    @Synchronized
    override fun available(): Int {
        // This is the buffered bytes plus what the underlying stream reports, and it throws if the
        // stream is closed.
        var result = count - position
        result += if (buffer == null || `in` == null) {
            throwClosed()
        } else `in`.available()
        return result
    }

    @Throws(IOException::class)
    override fun close() {
        // Fields are cleared before the underlying close, so concurrent and later calls see the
        // stream as closed.
        val buf = buffer
        buffer = null
        var local = `in`
        `in` = null
        if (local != null) {
            local.close()
        }
        // Waits for any read in progress to finish before the buffer goes back to the pool.
        synchronized(this) {
            BufferPool.release(buf)
        }
    }

    @Synchronized
    override fun mark(readlimit: Int) {
        markLimit = readlimit
        markPos = position
    }

    override fun markSupported(): Boolean {
        return true
    }

    @Throws(IOException::class)
    @Synchronized
    override fun read(): Int {
        var buf = buffer
        val input = `in`
        if (buf == null || input == null) {
            throwClosed()
        }
        var value = -1
        // Refills only when the buffer is exhausted. -1 means end of stream.
        if (position >= count && fill(input, buf) == -1) {
            return -1
        }
        // fill may have replaced the buffer by growing it, and close may have nulled it, so the
        // field is read again.
        if (buf !== buffer) {
            buf = buffer
            if (buf == null) {
                throwClosed()
            }
        }
        if (count - position > 0) {
            // Masks the byte to the range 0 to 255.
            value = buf[position++].toUByte().toInt()
        }
        return value
    }

    @Throws(IOException::class)
    @Synchronized
    override fun read(buffer: ByteArray, bufIn: Int, bufOutLen: Int): Int {
        // The parameter buffer is the caller's array. this.buffer is the internal one.
        var buf: ByteArray = this.buffer ?: throwClosed()
        if (bufIn < 0) {
            throw IndexOutOfBoundsException()
        } else if (bufOutLen < 0) {
            throw IndexOutOfBoundsException()
        } else if (buffer.size < bufIn + bufOutLen) {
            throw IndexOutOfBoundsException()
        } else if (bufOutLen == 0) {
            return 0
        }
        val localIn: InputStream = `in` ?: throwClosed()
        var offset = bufIn
        var byteCount: Int
        if (position < count) {
            var size = count - position
            if (size >= bufOutLen) {
                size = bufOutLen
            }
            System.arraycopy(buf, position, buffer, offset, size)
            position += size
            // Returns early once the request is met or the underlying stream has nothing ready,
            // which avoids blocking. For example, count 100, position 90 and a request of 50 copy
            // 10 bytes, and return 10 if available() is 0.
            if (size == bufOutLen || localIn.available() == 0) {
                return size
            }
            offset += size
            byteCount = bufOutLen - size
        } else {
            byteCount = bufOutLen
        }
        while (true) {
            val read: Int
            // With no mark and at least a buffer's worth still wanted, reads go straight into the
            // caller's array.
            if (markPos == -1 && byteCount >= buf.size) {
                read = localIn.read(buffer, offset, byteCount)
                if (read == -1) {
                    // Reports the bytes already delivered, or -1 only if none were.
                    return if (byteCount != bufOutLen) bufOutLen - byteCount else -1
                }
            } else {
                if (fill(localIn, buf) == -1) {
                    return if (byteCount != bufOutLen) bufOutLen - byteCount else -1
                }
                if (buf !== this.buffer) {
                    buf = this.buffer ?: throwClosed()
                }
                var srcLen = count - position
                if (srcLen >= byteCount) {
                    srcLen = byteCount
                }
                System.arraycopy(buf, position, buffer, offset, srcLen)
                position += srcLen
                read = srcLen
            }
            byteCount -= read
            if (byteCount == 0) {
                return bufOutLen
            }
            // Stops rather than block when the underlying stream has nothing ready.
            if (localIn.available() == 0) {
                return bufOutLen - byteCount
            }
            offset += read
        }
    }

    @Throws(IOException::class)
    @Synchronized
    override fun reset() {
        if (buffer != null) {
            var localPos = markPos
            // The mark is invalid if none was set or if fill discarded it after the limit was
            // passed.
            if (localPos == -1) {
                throw IOException("Mark has been invalidated.")
            }
            position = localPos
        } else {
            throw IOException("Stream is closed")
        }
    }

    @Throws(IOException::class)
    @Synchronized
    override fun skip(byteCount: Long): Long {
        val buf = buffer
        val localIn = `in`
        if (buf == null) {
            throwClosed()
        }
        if (byteCount < 1) {
            return 0
        }
        if (localIn == null) {
            throwClosed()
        }
        val inBuffer = count - position
        // A skip fully inside the buffered bytes just advances position.
        if (inBuffer.toLong() >= byteCount) {
            position += byteCount.toInt()
            return byteCount
        }
        val read = inBuffer.toLong()
        position = count
        // With no mark, or a skip beyond the mark limit, the buffered bytes are counted and the
        // rest is skipped on the underlying stream.
        if (markPos == -1 || byteCount > markLimit.toLong()) {
            return read + localIn.skip(byteCount - read)
        }
        // Otherwise it refills to keep the mark. For example, 5 bytes buffered, a skip of 20 and a
        // limit of 100 fill, then advance up to 15 more.
        if (fill(localIn, buf) == -1) {
            return read
        }
        if (count - position.toLong() >= byteCount - read) {
            position += (byteCount - read).toInt()
            return byteCount
        }
        val inCache = count - position
        position = count
        return read + inCache
    }

    companion object {
        fun throwClosed(): Nothing {
            throw IOException("BufferedInputStream is closed")
        }
    }

    constructor(inputStream: InputStream) : super(inputStream) {
        // The buffer size is whatever BufferPool hands out.
        buffer = BufferPool.acquire()
    }

}
