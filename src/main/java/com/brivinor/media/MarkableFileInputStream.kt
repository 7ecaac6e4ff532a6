/*
 * Gives FileInputStream mark and reset support: mark records the channel position and reset seeks
 * back to it, whatever mark's read limit.
 */
package com.brivinor.media

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException

class MarkableFileInputStream : FileInputStream {
    private var markedLocation: Long = 0

    constructor(name: String?) : super(name)

    constructor(file: File?) : super(file)

    constructor(fdObj: FileDescriptor?) : super(fdObj)

    @Synchronized
    override fun mark(i: Int) {
        try {
            // If the position cannot be read, the previous mark is kept.
            markedLocation = channel.position()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        super.mark(i)
    }

    @Synchronized
    @Throws(IOException::class)
    override fun reset() {
        // Without a prior mark, reset seeks to position 0.
        channel.position(markedLocation)
    }

    override fun markSupported(): Boolean {
        return true
    }
}
