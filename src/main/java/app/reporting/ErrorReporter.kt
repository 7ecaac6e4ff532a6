package app.reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports caught exceptions to the crash reporter.
 */
class ErrorReporter private constructor() {
    fun report(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    companion object {
        private val instance = ErrorReporter()

        @JvmStatic
        fun getInstance(): ErrorReporter = instance
    }
}
