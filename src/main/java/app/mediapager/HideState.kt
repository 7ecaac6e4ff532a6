package app.mediapager

/**
 * The defaults describe an inactive hide at progress 0 of 100.
 */
data class HideState(
    val isActive: Boolean = false,
    val operationType: BarVisibility = BarVisibility.HIDE,
    val progress: Int = 0,
    val total: Int = 100,
    val message: String = "",
    val isSuccess: Boolean = false,
    /** The failure message shown while a hide or unhide fails, else null. */
    val error: String? = null
)
