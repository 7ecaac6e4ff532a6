package com.google.api.client.googleapis.extensions.android.gms.auth.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The access tokens of the credential stand-in ({@link GoogleAccountCredential}) and how the
 * Drive stand-in server reads them: a token names the account and the scopes granted to it, and
 * stops being valid once the account's access is revoked.
 */
public final class AccessTokens {
    private static final String PREFIX = "standin-oauth2.";
    private static final AtomicLong issued = new AtomicLong();
    private static final Map<String, Long> revokedUpTo = new ConcurrentHashMap<>();

    private AccessTokens() {
    }

    public static String issue(String account, Collection<String> scopes) {
        return PREFIX + encode(account) + "." + encode(String.join(" ", scopes)) + "." + issued.incrementAndGet();
    }

    /**
     * Every token issued so far to the account stops being valid.
     */
    public static void revoke(String account) {
        revokedUpTo.put(account, issued.get());
    }

    /**
     * The account a valid token was issued to, or null when the text is no token of this stand-in
     * or its access was revoked.
     */
    public static String account(String token) {
        String[] parts = split(token);
        if (parts == null) {
            return null;
        }
        String account = decode(parts[0]);
        long number;
        try {
            number = Long.parseLong(parts[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        Long revoked = account == null ? null : revokedUpTo.get(account);
        return revoked != null && number <= revoked ? null : account;
    }

    public static List<String> scopes(String token) {
        String[] parts = split(token);
        if (parts == null) {
            return Collections.emptyList();
        }
        String scopes = decode(parts[1]);
        return scopes == null || scopes.isEmpty() ? Collections.<String>emptyList() : new ArrayList<>(Arrays.asList(scopes.split(" ")));
    }

    /**
     * True when one of the granted scopes gives the requested one: the same scope, or a broader
     * one (https://www.googleapis.com/auth/drive covers .../drive.file and .../drive.appdata).
     */
    public static boolean covered(Collection<String> granted, String requested) {
        for (String scope : granted) {
            if (scope.equals(requested) || requested.startsWith(scope + ".")) {
                return true;
            }
        }
        return false;
    }

    private static String[] split(String token) {
        if (token == null || !token.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = token.substring(PREFIX.length()).split("\\.", -1);
        return parts.length == 3 && !parts[0].isEmpty() ? parts : null;
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        try {
            return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
