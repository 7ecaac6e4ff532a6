/*
 * Failed consent result whose message initConsent logs.
 */
package app.ads

data class ConsentFailure(val message: String) : ConsentResult() {
    /**
     * Prints as Error rather than ConsentFailure.
     */
    override fun toString(): String = "Error(message=$message)"
}
