package com.brivinor.log

import android.util.Log

object LogMethods {
  /***
   * Logs the calling method and the given number of extra stack lines
   *
   * @param tag header to print
   * @param extraLinesToPrint the method is already included in the traceback, these are extra lines
   */
  @JvmStatic
  fun logMethodAlways(tag: String, extraLinesToPrint: Int) {
    log(tag, extraLinesToPrint, true)
  }

  /***
   * Log in tracebacks
   *
   * @param tag header to print
   * @param extraLinesToPrint the method is already included in the traceback, these are extra lines
   * @param shortLog true if a short log, just the stack trace, false is more verbose
   */
  private fun log(tag: String, extraLinesToPrint: Int, shortLog: Boolean) {
    // Frame 0 is this method and frame 1 is logMethodAlways, so printing starts at index 2, the
    // caller of logMethodAlways.
    val traceThrowable = Throwable().fillInStackTrace()
    val stackTrace = traceThrowable.stackTrace
    // For example, extraLinesToPrint 1 on a 10-frame stack gives maxDepth 3 and prints frames 2 to
    // 4. The check in the loop stops early on a shorter stack.
    var maxDepth = extraLinesToPrint + 2
    if (maxDepth >= stackTrace.size) {
      maxDepth = stackTrace.size
    }
    // start after 2 to skip the frames of this method and logMethodAlways, and starting
    // with zero to get value for maxDepth
    for (i in 0 until maxDepth) {
      //if we reached the end of the stack trace then break, this also could
      //happen if the extra lines go beyond the end of the stack
      if (i + 2 >= stackTrace.size) {
        break
      }
      val element = stackTrace[i + 2]
      if (shortLog) {
        Log.v(tag, "${element.className}."
            + "${element.methodName}(${element.fileName}:${element.lineNumber})")
      } else {
        Log.v("$tag-LogMethods", "Line #: ${element.lineNumber}, "
            + "${element.className}.${element.methodName}"
        )
      }
    }
  }
}
