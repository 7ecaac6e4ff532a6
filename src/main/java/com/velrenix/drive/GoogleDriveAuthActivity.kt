/*
 * Runs an interactive Google Drive sign-in and reports the outcome to the caller through the
 * activity result. On creation it fills its injected fields, shows its layout and starts the
 * account chooser. Before the chooser appears it revokes access and signs out, so the user always
 * picks an account afresh. The sign-in intent's result is handled by a launcher registered at
 * construction. Success stores the account email, refreshes observers, shows a toast and returns
 * RESULT_OK. Cancellation returns RESULT_CANCELED, and a failure closes the activity after
 * logging.
 */
package com.velrenix.drive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.standin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.TaskExecutors
import com.brivinor.di.settings.AppSettings
import com.brivinor.di.settings.VaultLocation
import com.brivinor.di.sync.DriveAccountManager
import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import app.actioncenter.PageRegistry
import javax.inject.Inject

@AndroidEntryPoint
class GoogleDriveAuthActivity : AppCompatActivity() {

    companion object {
        private val TAG = GoogleDriveAuthActivity::class.java.name

        /**
         * Callers start this intent for a result and read RESULT_OK or RESULT_CANCELED.
         */
        fun createIntent(context: Context): Intent = Intent(context, GoogleDriveAuthActivity::class.java)

    }

    @Inject
    lateinit var driveAccountManager: DriveAccountManager

    @Inject
    lateinit var settings: VaultLocation

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are filled from the activity's component before anything reads them.
        (ActivityComponentManager(this).generatedComponent() as GoogleDriveAuthActivity_GeneratedInjector)
            .injectGoogleDriveAuthActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity)
        showGoogleDriveAccountSelector()
    }

    private fun showGoogleDriveAccountSelector() {
        val googleSignInClient = GoogleSignIn.getClient(
            this,
            driveAccountManager.signInOptions
        )
        // Sign-out only runs after the revoke task completes. The launch waits until both have
        // finished, whether they succeed or fail.
        googleSignInClient.revokeAccess()
            .continueWithTask { googleSignInClient.signOut() }
            .addOnCompleteListener(TaskExecutors.MAIN_THREAD) {
                // The tasks can finish after the user has left the screen. Launching on a
                // destroyed activity is skipped.
                if (!isDestroyed) {
                    getResult.launch(googleSignInClient.signInIntent)
                }
            }
    }

    /**
     * The launcher is registered as a field initializer, during construction. The result API
     * requires registration before the activity is started, and it can then be launched later from
     * the asynchronous callback.
     */
    private val getResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        (this.settings as AppSettings).touchLastOpen()
        // Any result code other than OK or cancelled leaves the activity open with no result set.
        when (result.resultCode) {
            RESULT_OK -> {
                // The account is read from the returned intent asynchronously. Both outcomes are
                // handled on the main thread.
                GoogleSignIn.getSignedInAccountFromIntent(result.data)
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, ::onSuccessLogin)
                    .addOnFailureListener(TaskExecutors.MAIN_THREAD, ::onFailedLogin)
            }
            RESULT_CANCELED -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            else -> return@registerForActivityResult
        }
    }

    private fun onSuccessLogin(account: GoogleSignInAccount?) {
        (settings as AppSettings).saveString("drive_account_email", account?.email ?: "")
        App.runOnUIThread { PageRegistry.notifyObservers() }
        Toast.makeText(this, getString(R.string.connected_with_google_account, account?.email), Toast.LENGTH_LONG).show()
        setResult(RESULT_OK)
        finish()
    }

    private fun onFailedLogin(e: Exception) {
        val message = e.message
        // Only a message starting with "7:" gets the no-connection toast. Every other failure is
        // only logged.
        if (message != null && message.startsWith("7:")) {
            Toast.makeText(applicationContext, R.string.drive_error_no_internet_connection, Toast.LENGTH_LONG).show()
            Log.d(TAG, "failed to authorize Google Drive account - no Internet connection")
        } else {
            Log.d(TAG, "Google Drive authorization failed")
        }
        e.printStackTrace()
        finish()
    }
}
