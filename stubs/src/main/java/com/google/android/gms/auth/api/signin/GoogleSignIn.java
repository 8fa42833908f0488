/*
 * Stand-in for Google Play services' Google Sign-In (play-services-auth). There is no Google
 * sign-in service here: signing in is choosing a Google account ("com.google") in the platform's
 * account chooser, the intent Auth.GoogleSignInApi.getSignInIntent gives. Its result intent
 * names the chosen account (AccountManager.KEY_ACCOUNT_NAME); with no Google account on the
 * machine nothing is chosen and sign-in fails.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new Exception("12501: sign-in cancelled, no account chosen"));
        }
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
