package com.brivinor.di.sync

import android.content.Context
import com.brivinor.di.settings.VaultLocation
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.standin.GoogleSignIn
import com.google.android.gms.common.api.Scope

/**
 * Keeps the Drive account in the settings ("drive_account_email"): an account is signed in only
 * after the app's own sign-in screen (GoogleDriveAuthActivity) stored it; until then every answer
 * is "not signed in".
 */
class DriveAccountManagerImpl(
    private val context: Context,
    private val appSettings: VaultLocation
) : DriveAccountManager {

    override var cachedAccount: GoogleSignInAccount? = null

    override val signInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder()
        .requestId()
        .requestEmail()
        .requestScopes(Scope("https://www.googleapis.com/auth/drive"))
        .build()

    override val hasQuickDelete: Boolean
        get() = isLoggedIn()

    /**
     * Follows the stored email, so it survives restarts while cachedAccount is still null.
     */
    override fun isLoggedIn(): Boolean = getAccountEmail().isNotBlank()

    override fun getAccountEmail(): String = appSettings.readString("drive_account_email", "")

    override fun getAccount(): GoogleSignInAccount? {
        if (cachedAccount == null && isLoggedIn()) {
            cachedAccount = GoogleSignIn.getLastSignedInAccount(context)
        }
        return cachedAccount
    }

    /**
     * Uses the cached account when there is one, otherwise signs in silently; with no stored
     * account nothing is asked and callback does not run.
     */
    override fun doSilentAuth(callback: (GoogleSignInAccount) -> Unit) {
        val account = cachedAccount
        if (account != null) {
            callback(account)
            return
        }
        if (!isLoggedIn()) {
            return
        }
        GoogleSignIn.getClient(context, signInOptions).silentSignIn()
            .addOnSuccessListener { signedIn ->
                cachedAccount = signedIn
                callback(signedIn)
            }
    }

    /**
     * Signs the account out and forgets it, the stored email included.
     */
    override fun logout() {
        val client = GoogleSignIn.getClient(context, signInOptions)
        client.revokeAccess()
        client.signOut()
        cachedAccount = null
        appSettings.saveString("drive_account_email", "")
    }

    companion object {
        /**
         * The answer of a sign-in: a signed-in account is kept and handed to callback; without one
         * nothing changes and callback does not run.
         */
        @JvmStatic
        fun onAccountResult(impl: DriveAccountManagerImpl, callback: (Any?) -> Any?, account: GoogleSignInAccount?): Any? {
            if (account == null) {
                return null
            }
            impl.cachedAccount = account
            return callback(account)
        }
    }
}
