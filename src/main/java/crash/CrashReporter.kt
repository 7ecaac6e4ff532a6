/*
 * Uncaught-exception handler that walks the throwable's cause chain. At the first stack frame that
 * FrameFilter.shouldReport accepts, it reports once and stops searching. It then always hands the
 * original throwable to the handler it was built with, if there is one.
 */
package crash

import com.google.android.gms.internal.measurement.a2_2
import com.google.android.gms.internal.play_billing.n0_2
import frames.FrameFilter
import instrument.CrashReportType

class CrashReporter : Thread.UncaughtExceptionHandler {
    private val defaultHandler: Thread.UncaughtExceptionHandler?

    constructor(handler: Thread.UncaughtExceptionHandler?) {
        defaultHandler = handler
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        var cause: Throwable? = e
        var previousCause: Throwable? = null
        // Walk the cause chain; report once on the first matching frame
        chain@ while (cause != null && cause !== previousCause) {
            // The search ends when the chain runs out or a throwable is its own cause; a match in
            // any cause ends the whole walk.
            for (element in cause.stackTrace) {
                if (FrameFilter.shouldReport(element)) {
                    // The top throwable e is reported, not the cause whose frame matched.
                    a2_2.i(e)
                    n0_2.e(e, CrashReportType.CrashReport).b()
                    break@chain
                }
            }
            previousCause = cause
            cause = cause.cause
        }
        // This delegates whether or not a report was made; with a null handler, handling ends
        // here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e)
        }
    }

    companion object {
        val tag: String? = CrashReporter::class.java.canonicalName
        var instance: CrashReporter? = null
    }
}
