package app.io

import com.brivinor.helpers.BufferManager

/**
 * The 64 KiB copy buffers shared with BufferManager: taken with obtain, acquire or newBuffer and
 * handed back with release.
 */
object BufferPool {
    fun obtain(): ByteArray = BufferManager.getBuffer()

    fun acquire(): ByteArray = BufferManager.getBuffer()

    fun newBuffer(): ByteArray = BufferManager.getBuffer()

    fun release(buffer: ByteArray?) {
        BufferManager.recycleBuffer(buffer)
    }
}
