package com.google.android.gms.auth.api.signin.standin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.standin.AccessTokens;

/**
 * Stands in for com.google.android.gms.auth.api.signin.GoogleSignInClient (see
 * {@link GoogleSignIn}): the tasks it returns are already complete.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Opens the stand-in sign-in screen, which answers with an account of the device.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(GoogleSignIn.EXTRA_OPTIONS, options);
        return intent;
    }

    /**
     * Succeeds with the account of the last sign-in; fails with SIGN_IN_REQUIRED when there is
     * none.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }

    /**
     * Signs out and ends the access tokens given to the account.
     */
    public Task<Void> revokeAccess() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null && account.getEmail() != null) {
            AccessTokens.revoke(account.getEmail());
        }
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }
}
