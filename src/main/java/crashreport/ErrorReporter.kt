package crashreport

/**
 * The crash reporter: Firebase Crashlytics (a stand-in that records nothing in this build).
 */
typealias ErrorReporter = com.google.firebase.crashlytics.FirebaseCrashlytics
