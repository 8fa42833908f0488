/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil, which the real
 * GoogleAccountCredential (google-api-client-android) calls for an OAuth token: a sign-in service,
 * not rebuilt here. The token names the signed-in account, so the local Drive replacement
 * (com.TelsaTo.stubserver.CloudServer) keeps each account's files apart.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return "google-" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
