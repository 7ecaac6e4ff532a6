package app.provider

/**
 * Hears how far a copy has come, in percent of the expected size (0 to 100).
 */
fun interface ProgressListener {
    fun onProgress(percent: Int)
}
