/*
 * Produces a short hash for each signing certificate of the running app by hashing the package
 * name joined with the certificate's character form. getAppSignatureHashes reads the signatures
 * through the wrapped context's PackageManager and passes each one to computeHash, keeping only
 * non-null results.
 */
package com.TelsaTo.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 패키지명과 인증서를 조합하여 sha256 해시 서명 문자열을 출력한다.
 *
 */
public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    // 문자열을 해쉬화한다. (sha256)
    private static String computeHash(String packageName, String signature) {
        // 패키지명과 인증서 문자열을 스페이스로 연결한다.
        String appInfo = packageName + " " + signature;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));

            // Keeps the first 9 of the 32 SHA-256 bytes; 9 bytes are 72 bits, which Base64 turns
            // into exactly 12 characters with no padding.
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, 9);

            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);

            // Cuts the 12 characters down to 11, so every returned hash is 11 characters long.
            base64Hash = base64Hash.substring(0, 11);
            Log.d(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash));

            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // 안드로이드 서명 키 문자열을 얻는다.
    public ArrayList<String> getAppSignatureHashes() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;

            for (Signature signature : signatures) {
                String hash = computeHash(packageName, signature.toCharsString());

                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the package lookup fails, the list comes back empty rather than throwing.
        return appCodes;
    }

    // AppSignatureHelper 클래스 생성자
    public AppSignatureHelper(Context context) {
        super(context);
    }
}
