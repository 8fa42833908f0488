/*
 * Stand-in for the Dropbox SDK's Android sign-in helper com.dropbox.core.android.Auth (its OAuth
 * activity flow is a sign-in service, not rebuilt here; dropbox-core-sdk 7 has no Android part).
 * Starting the flow signs in this device's one Dropbox user at once: the access token is made from
 * the app key, so signing in again reaches the same files on the local Dropbox replacement
 * (com.TelsaTo.stubserver.CloudServer). As with the real flow, the token is there for
 * getOAuth2Token once the flow has been started.
 */
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "dropbox-" + appKey;
    }

    public static String getOAuth2Token() {
        return token;
    }
}
