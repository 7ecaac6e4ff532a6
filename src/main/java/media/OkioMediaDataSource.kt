/*
 * Serves MediaDataSource requests from an okio source, delegating close, size and positioned reads
 * to it.
 */
package media

import android.media.MediaDataSource
import okio.s_2
import java.util.concurrent.locks.ReentrantLock

class OkioMediaDataSource(val source: s_2) : MediaDataSource() {
    override fun close() {
        source.close()
    }

    override fun getSize(): Long {
        return source.size()
    }

    override fun readAt(position: Long, array: ByteArray, offset: Int, size: Int): Int {
        val s = source
        val lock: ReentrantLock = s.X
        lock.lock()
        try {
            // Under the source's lock, rejects the read with IllegalStateException "closed" when
            // the flag tested here is set.
            check(!s.b) { "closed" }
        } finally {
            lock.unlock()
        }
        return s.b(position, array, offset, size)
    }
}
