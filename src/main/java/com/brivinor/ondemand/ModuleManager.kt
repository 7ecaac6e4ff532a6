/*
 * Loads FFMPEG_CLASS by name and returns its Kotlin object instance cast to FFmpegModule. A
 * missing class, a non-object class or a failed cast makes it return null.
 */
package com.brivinor.ondemand

object ModuleManager {

    const val FFMPEG_CLASS = "com.zaldavio.ffmpeg.FFmpeg"

    fun getFFmpeg(): FFmpegModule? {
        return try {
            val clazz = Class.forName(FFMPEG_CLASS)
            val instance = clazz.kotlin.objectInstance
            instance as FFmpegModule
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
