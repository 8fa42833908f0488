/* Stand-in for Google Play services' GoogleSignInClient: holds the options it was made with. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }
}
