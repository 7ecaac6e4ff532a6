package com.google.android.gms.auth.api.signin.standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the account chooser of Google Play services: it shows nothing and signs in the
 * first Google account of the device with the requested scopes. With no Google account on the
 * device it answers RESULT_CANCELED.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        GoogleSignInOptions options = getIntent().getParcelableExtra(GoogleSignIn.EXTRA_OPTIONS);
        List<Scope> scopes = options == null ? Collections.<Scope>emptyList() : options.getScopes();
        GoogleSignInAccount account = GoogleSignIn.accountFor(accounts[0].name, scopes);
        GoogleSignIn.store(this, account);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        finish();
    }
}
