/*
 * Stand-in for the AppProtect app-protection service (net.nshc.ap), which checks the app and the
 * device for tampering and signs a server challenge with the result. There is no protection
 * service here and it reports no threat: the verify data is the hex digest of the challenge in
 * the given hash algorithm.
 */
package net.nshc.ap;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AppProtect {
    private static final AppProtect INSTANCE = new AppProtect();
    private static Context context;

    public enum HashAlgorithm {
        HASH_SHA256("SHA-256");

        final String digestName;

        HashAlgorithm(String digestName) {
            this.digestName = digestName;
        }
    }

    private AppProtect() {
    }

    public static void setContext(Context context) {
        AppProtect.context = context;
    }

    public static AppProtect getInstance() {
        return INSTANCE;
    }

    public String getApVerifyData(String challenge, String mode, String id, String etc, String reserved,
                                  HashAlgorithm algorithm) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm.digestName)
                .digest(challenge.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
