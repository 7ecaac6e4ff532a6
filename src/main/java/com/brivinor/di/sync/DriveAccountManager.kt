package com.brivinor.di.sync

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * The Google account that the vault is backed up to (DriveAccountManagerImpl).
 */
interface DriveAccountManager {
    /**
     * The account of the last sign-in in this process; null until one succeeds or after it
     * expired.
     */
    var cachedAccount: GoogleSignInAccount?

    /**
     * The options that the sign-in screen and the silent sign-in ask for.
     */
    val signInOptions: GoogleSignInOptions

    /**
     * True while backed-up items may be removed from the device at once.
     */
    val hasQuickDelete: Boolean

    fun isLoggedIn(): Boolean

    fun getAccountEmail(): String

    /**
     * The signed-in account, or null when none is signed in.
     */
    fun getAccount(): GoogleSignInAccount?

    /**
     * Signs in without asking the user; callback runs only when an account is signed in.
     */
    fun doSilentAuth(callback: (GoogleSignInAccount) -> Unit)

    fun logout()
}
