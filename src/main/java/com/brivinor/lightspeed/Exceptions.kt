/*
 * Provides an IOException subclass named NoSpaceLeft and static helpers that evict ArtworkLoader's
 * memory cache. dumpTraceAndFreeMemory also logs the current call stack and then asks the runtime
 * to collect garbage.
 */
package com.brivinor.lightspeed

import android.util.Log

import java.io.IOException

import app.media3.ArtworkLoader

object Exceptions {
    class NoSpaceLeft : IOException()

    /**
     * Frees the thumbnail cache, for a retry after an OutOfMemoryError.
     */
    @JvmStatic
    fun clearThumbnails() {
        ArtworkLoader.memoryCache.evictAll()
    }

    @JvmStatic
    fun dumpTraceAndFreeMemory() {
        val trace = Throwable().fillInStackTrace().stackTrace
        // At most 52 frames are logged, starting at index 2, since index 0 is this method. With 10
        // frames, i runs from 0 to 7 and frames 2 to 9 are logged.
        val max = if (trace.size > 52) 52 else trace.size
        for (i in 0 until max) {
            if (i + 2 >= trace.size)
                break
            val t = trace[i + 2]
            Log.v("error", t.className + "." + t.methodName + "(" + t.fileName + ":" + t.lineNumber + ")")
        }
        ArtworkLoader.memoryCache.evictAll()
        System.gc()
        System.runFinalization()
        System.gc()
    }
}
