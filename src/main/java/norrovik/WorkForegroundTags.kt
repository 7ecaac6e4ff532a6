/*
 * Holds the log tag that Logger.tagWithPrefix builds for WorkForegroundRunnable.
 */
package norrovik

import app.dispatch2.Logger

object WorkForegroundTags {
    val TAG = Logger.tagWithPrefix("WorkForegroundRunnable")
}
