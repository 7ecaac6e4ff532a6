/*
 * Manages the Google account used for Drive backup: interactive sign-in through show, silent
 * sign-in through getAccount or SilentAuth, and sign-out through logout. Every path that signs in
 * successfully or signs out goes through setCachedAccount. It updates a static in-memory account,
 * the backup-authorized setting and the stored email together. isLoggedIn reads only the stored
 * email, so it survives a process restart even while the in-memory account is still null. Every
 * client here is built from one shared options object that requests the ID, the email and the full
 * Drive scope.
 */
package com.velrenix.drive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.easytracker.ActivityResultListener;
import com.android.easytracker.AnalyticsTrackedActivity;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.auth.api.signin.standin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.standin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.brivinor.settings.model.Settings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DriveAccountManager {
    private static final String TAG = "AccountSelctionPrompt";
    /**
     * This is process-wide state, changed only through setCachedAccount. A null value makes
     * getAccount attempt a silent sign-in.
     */
    private static GoogleSignInAccount cachedAccount;
    private static final GoogleSignInOptions signInOptions =
            new GoogleSignInOptions.Builder()
                    .requestId()
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                    .build();

    public static void show(AnalyticsTrackedActivity activity, Runnable onResult) {
        final GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        // The earlier grant and sign-in are dropped before the prompt opens. The cached account
        // and the stored email are left unchanged unless the new sign-in succeeds.
        signInClient.revokeAccess();
        signInClient.signOut();

        // The anonymous listener uses the no-argument constructor, so each call to show gets a
        // fresh request code from ActivityResultListener's counter and adds a new entry to the
        // activity.
        new ActivityResultListener() {
            @Override
            public void onActivityResult(AnalyticsTrackedActivity activity, int resultCode, Intent data) {
                // resultCode is not consulted. Success or failure is decided only by the task
                // parsed from the returned intent.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        setCachedAccount(googleSignInAccount);
                        // onResult may be null, and it runs only after the account has been cached
                        // and saved.
                        if (onResult != null) onResult.run();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "failed for somerising");
                        e.printStackTrace();
                    }
                });
            }

        }.startActivityForResult(activity, signInClient.getSignInIntent());
    }

    public static boolean isLoggedIn() {
        return !Strings.isEmptyOrWhitespace(getAccountEmail());
    }

    public static void logout(Context context) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context, signInOptions);
        signInClient.revokeAccess();
        signInClient.signOut();
        // This clears the in-memory account, marks backup as unauthorized and writes an empty
        // email at once. revokeAccess and signOut return tasks that finish later, but isLoggedIn
        // turns false immediately.
        setCachedAccount(null);
    }

    public static String getAccountEmail() {
        // An empty default means "never signed in", which isLoggedIn treats the same as a blank
        // address.
        return Settings.getPreferences().getString("drive_account_email", "");
    }

    private static void setCachedAccount(GoogleSignInAccount account) {
        cachedAccount = account;
        String accountEmail = "";
        if (account != null) {
            accountEmail = account.getEmail();
        }
        Settings.setBackupAuthorized(account != null);

        // apply writes to disk in the background, but the in-memory preferences change
        // immediately, so getAccountEmail sees the new value on the next call.
        Settings.getPreferences().edit().putString("drive_account_email", accountEmail).apply();
    }

    /**
     * Returns the cached account, signing in silently and waiting up to five seconds if none is cached.
     */
    public static GoogleSignInAccount getAccount(Context context) {
        // This blocks the caller for up to five seconds. Task listeners run on the main thread by
        // default, so calling this on the main thread would keep the latch from counting down and
        // always wait the full timeout.
        if (cachedAccount == null) {
            CountDownLatch countDownLatch = new CountDownLatch(1);

            Task<GoogleSignInAccount> task = GoogleSignIn.getClient(context, signInOptions).silentSignIn();
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    countDownLatch.countDown();
                }
            });

            try {
                // Both a timeout and an interrupt fall through to the isSuccessful check below.
                countDownLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {

            }
            // If the task has not completed or sign-in failed, nothing changes and null is returned.
            if (task.isSuccessful()) setCachedAccount(task.getResult());
        }
        return cachedAccount;
    }

    /**
     * Signs in silently on creation and reports the account when the sign-in succeeds.
     */
    public static abstract class SilentAuth {

        public SilentAuth(Context context) {
            // Failures are not handled, so success is never called when the silent sign-in fails.
            // When it succeeds, the account is cached before the subclass is told.
            GoogleSignIn.getClient(context, signInOptions).silentSignIn()
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount account) {
                            setCachedAccount(account);
                            SilentAuth.this.success(account);
                        }
                    });
        }

        public abstract void success(GoogleSignInAccount signedInAccount);
    }
}
