package com.google.android.gms.auth.api.signin.standin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Stands in for com.google.android.gms.auth.api.signin.GoogleSignIn, whose sign-in runs in Google
 * Play services, which this build does not have. An account is signed in only once the sign-in
 * screen of {@link GoogleSignInClient#getSignInIntent()} has returned one; it is kept in this
 * app's preferences until signOut or revokeAccess.
 */
public final class GoogleSignIn {
    static final String PREFERENCES = "standin_google_sign_in";
    static final String KEY_EMAIL = "email";
    static final String KEY_SCOPES = "scopes";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_OPTIONS = "config";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String email = preferences.getString(KEY_EMAIL, null);
        if (email == null || email.isEmpty()) {
            return null;
        }
        String[] scopeUris = preferences.getString(KEY_SCOPES, "").split(" ");
        return accountFor(email, scopeUris);
    }

    /**
     * The sign-in screen's result: the account it returned, or a failed task when it returned
     * none (cancelled or no account on the device).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static void store(Context context, GoogleSignInAccount account) {
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : account.getGrantedScopes()) {
            if (scopes.length() > 0) scopes.append(' ');
            scopes.append(scope.getScopeUri());
        }
        preferences(context).edit()
                .putString(KEY_EMAIL, account.getEmail())
                .putString(KEY_SCOPES, scopes.toString())
                .apply();
    }

    static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }

    static GoogleSignInAccount accountFor(String email, List<Scope> scopes) {
        String[] scopeUris = new String[scopes.size()];
        for (int i = 0; i < scopeUris.length; i++) {
            scopeUris[i] = scopes.get(i).getScopeUri();
        }
        return accountFor(email, scopeUris);
    }

    private static GoogleSignInAccount accountFor(String email, String[] scopeUris) {
        Account account = new Account(email, "com.google");
        int count = 0;
        for (String uri : scopeUris) {
            if (!uri.isEmpty()) count++;
        }
        if (count == 0) {
            return GoogleSignInAccount.fromAccount(account);
        }
        Scope[] scopes = new Scope[count];
        int i = 0;
        for (String uri : scopeUris) {
            if (!uri.isEmpty()) scopes[i++] = new Scope(uri);
        }
        Scope[] rest = new Scope[count - 1];
        System.arraycopy(scopes, 1, rest, 0, rest.length);
        return GoogleSignInAccount.fromAccountAndScopes(account, scopes[0], rest);
    }
}
