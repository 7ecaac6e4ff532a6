/*
 * Holds a fid and an auth token, both nullable; toString prints them under FirebaseInstallationId.
 */
package app.sort

data class InstallationId(
    val fid: String?,
    val authToken: String?
) {
    override fun toString(): String {
        return "FirebaseInstallationId(fid=" + fid + ", authToken=" + authToken + ')'
    }
}
