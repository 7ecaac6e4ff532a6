package com.google.api.client.googleapis.extensions.android.gms.auth.standin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.standin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for the OAuth 2.0 access token that GoogleAccountCredential gets from Google Play
 * services (GoogleAuthUtil.getToken), which this build does not have. A token is issued only for
 * an account that the sign-in stand-in has signed in with every requested scope granted;
 * otherwise getToken throws UserRecoverableAuthException, as Play services does before the user
 * consents. The token names the account and its scopes ({@link AccessTokens}), so the Drive
 * stand-in server knows whose files a request touches. Requests get it as a Bearer
 * Authorization header; a 401 answer drops the token and the request is tried once more.
 */
public class GoogleAccountCredential
        extends com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential {

    private final List<String> scopes;
    private String token;

    public GoogleAccountCredential(Context context, Collection<String> scopes) {
        super(context, "oauth2:" + String.join(" ", scopes));
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes == null || !scopes.iterator().hasNext()) {
            throw new IllegalArgumentException("scopes must not be empty");
        }
        return new GoogleAccountCredential(context, scopes);
    }

    @Override
    public String getToken() throws IOException, GoogleAuthException {
        Account account = getSelectedAccount();
        if (account == null || account.name == null) {
            throw new IllegalArgumentException("no account selected");
        }
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(getContext());
        if (signedIn == null || !account.name.equals(signedIn.getEmail()) || !grants(signedIn)) {
            throw new UserRecoverableAuthException("NeedPermission", consentIntent());
        }
        synchronized (this) {
            if (token == null) {
                token = AccessTokens.issue(account.name, scopes);
            }
            return token;
        }
    }

    private boolean grants(GoogleSignInAccount signedIn) {
        List<String> granted = new ArrayList<>();
        for (Scope scope : signedIn.getGrantedScopes()) {
            granted.add(scope.getScopeUri());
        }
        for (String scope : scopes) {
            if (!AccessTokens.covered(granted, scope)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sign-in screen asking for this credential's scopes, as the consent intent of
     * UserRecoverableAuthException.
     */
    private Intent consentIntent() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        for (String scope : scopes) {
            builder.requestScopes(new Scope(scope));
        }
        return GoogleSignIn.getClient(getContext(), builder.build()).getSignInIntent();
    }

    private synchronized void clearToken(String used) {
        if (used != null && used.equals(token)) {
            token = null;
        }
    }

    @Override
    public void initialize(HttpRequest request) {
        Handler handler = new Handler();
        request.setInterceptor(handler);
        request.setUnsuccessfulResponseHandler(handler);
    }

    private final class Handler implements HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler {
        private boolean received401;
        private String used;

        @Override
        public void intercept(HttpRequest request) throws IOException {
            try {
                used = getToken();
            } catch (UserRecoverableAuthException e) {
                throw new UserRecoverableAuthIOException(e);
            } catch (GoogleAuthException e) {
                throw new GoogleAuthIOException(e);
            }
            request.getHeaders().setAuthorization("Bearer " + used);
        }

        @Override
        public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) {
            if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED && !received401) {
                received401 = true;
                clearToken(used);
                return true;
            }
            return false;
        }
    }
}
