/*
 * Builds, without creating it, a File inside baseFolder named from the current time formatted with
 * the given pattern in the US locale, followed by the extension.
 */
package com.brivinor.di.mugshot

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class IntruderMugshot{
    companion object{
        fun createFile(baseFolder: File, format: String, extension: String): File{
            val dateFormat = SimpleDateFormat(format, Locale.US)
            return File(baseFolder, dateFormat.format(System.currentTimeMillis())+extension)
        }
    }
}
