/*
 * Implements FFmpegModule on top of FFmpegKitConfig. encode parses the command string into
 * arguments and hands a b_2 built from them to FFmpegKitConfig.b. probe calls nativeFFprobeExecute
 * directly on the calling thread, records the state and times in the session, waits briefly for
 * pending messages, and returns session.e().
 */
package com.zaldavio.ffmpeg

import android.util.Log

import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.brivinor.ondemand.FFmpegModule

import e6.a_2
import e6.b_2
import e6.c_2
import e6.i_2

import java.util.Date

object FFmpeg : FFmpegModule {
    override fun encode(command: String) {
        FFmpegKitConfig.b(b_2(FFmpegKitConfig.e(command)))
    }

    override fun probe(command: String): String {
        val args = FFmpegKitConfig.e(command)
        val session: a_2 = c_2(args)
        // session.i goes from 2 to 4 on success, or to 3 when an exception is caught. d and e
        // receive the start and end Date.
        session.i = 2
        session.d = Date()
        try {
            val ffprobeExecuteResult = FFmpegKitConfig.nativeFFprobeExecute(session.a, session.f)
            session.j = i_2(ffprobeExecuteResult)
            session.i = 4
            session.e = Date()
        } catch (e: Exception) {
            session.k = g6.a_2.a(e)
            session.i = 3
            session.e = Date()
            Log.w(
                "ffmpeg-kit",
                String.format(
                    "FFprobe execute failed: %s.%s",
                    FFmpegKitConfig.a(session.f),
                    g6.a_2.a(e)
                )
            )
        }
        // Wait up to one second for the remaining log messages to arrive
        val now = System.currentTimeMillis()
        // Waits in 100 ms steps on the session's monitor. An interrupted wait is ignored, and the
        // loop simply checks the count and the deadline again.
        while (FFmpegKitConfig.messagesInTransmit(session.a) != 0 && System.currentTimeMillis() < now + 1000L) {
            synchronized(session) {
                try {
                    (session as Object).wait(100L)
                } catch (ignored: InterruptedException) {
                }
            }
        }
        // A count still above zero is only logged, and session.e() is returned anyway.
        if (FFmpegKitConfig.messagesInTransmit(session.a) != 0) {
            Log.i(
                "ffmpeg-kit",
                String.format(
                    "getAllLogsAsString was called to return all logs but there are still logs being transmitted for session id %d.",
                    session.a
                )
            )
        }
        return session.e()

    }
}
