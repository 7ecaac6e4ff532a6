package app.result

/**
 * The listener for activity results under the name BaseActivity knows it by.
 */
typealias ActivityResultListener = app.activityresult.ActivityResultListener
