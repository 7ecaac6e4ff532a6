/*
 * Reads an image file's pixel width and height from its header alone. It returns them as a Pair,
 * or null when they can't be read.
 */
package com.brivinor.file.coil

import android.graphics.BitmapFactory
import java.io.FileInputStream
import logging.AppLog
import okio.Path
import okio.buffer
import okio.source

class VaultyLoadData {

    companion object {
    fun loadImageDimensions(
        path: Path
    ): Pair<Int, Int>? {
        return try {
            val file = path.toFile()
            val src = FileInputStream(file).source().buffer()
            val inputStream = src.inputStream()

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true // read header only
            }

            // With inJustDecodeBounds set, no bitmap is returned; the call only fills outWidth and
            // outHeight in options.
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()
            // Both sides must be positive. A stream that BitmapFactory can't parse leaves them
            // non-positive, so the result is null.
            if (options.outWidth > 0 && options.outHeight > 0) {
                AppLog.v("VaultyLoadData: Successfully loaded dimensions ${options.outWidth}x${options.outHeight} for $path")
                Pair(
                    options.outWidth,
                    options.outHeight
                )
            } else {
                AppLog.v("VaultyLoadData: Failed to load dimensions for $path")
                null
            }
        } catch (e: Exception) {
            AppLog.v("VaultyLoadData: Exception loading dimensions for $path: ${e.message}")
            null
        }
    }
    }
}
