package app.provider

import app.dialog.ProgressDialogController

/**
 * Shows the copy progress of the current file on the import's progress dialog, on a 0 to 100
 * scale. The importer passes kind 0, the only kind there is.
 */
class ProgressTracker(private val dialog: ProgressDialogController, val kind: Int) : ProgressListener {
    override fun onProgress(percent: Int) {
        dialog.setTotal(100)
        dialog.setProgress(percent)
    }
}
