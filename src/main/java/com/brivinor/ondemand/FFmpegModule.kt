package com.brivinor.ondemand

/**
 * Implemented by com.zaldavio.ffmpeg.FFmpeg, which ModuleManager loads by name.
 */
interface FFmpegModule {
    fun encode(command: String)
    fun probe(command: String): String
}
