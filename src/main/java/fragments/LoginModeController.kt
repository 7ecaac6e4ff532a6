package fragments

/**
 * What the login fragments ask of the activity that hosts them.
 */
interface LoginModeController {

    /**
     * The main password (or a fingerprint) was accepted.
     */
    fun onLoginSuccess()

    /**
     * Closes the dialog that the activity may be showing.
     */
    fun dismissAlert()
}
