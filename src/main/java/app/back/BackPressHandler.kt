package app.back

/**
 * A screen that wants the back key before its activity does.
 */
interface BackPressHandler {
    /**
     * Returns true when the press was consumed, so it goes no further.
     */
    fun onBackPressed(): Boolean

    /**
     * Offers the press to this handler (see [onBackPressed]).
     */
    fun handleBackPress(): Boolean = onBackPressed()
}
