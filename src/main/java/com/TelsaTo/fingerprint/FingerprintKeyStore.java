package com.TelsaTo.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.TelsaTo.utility.Base64Codec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Creates and loads the AES/CBC/PKCS7 key that needs fingerprint authentication and the ciphers
 * that use it; the IV is saved in default SharedPreferences.
 */
public class FingerprintKeyStore {

    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private static FingerprintKeyStore instance = null;
    private Context context;
    private KeyStore keyStore;

    private SharedPreferences prefs;

    public FingerprintKeyStore (Context context){
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences ( context );
    }
    /**
     * The instance is created once with the first context given; later contexts are ignored.
     */
    public static synchronized FingerprintKeyStore getInstance(Context paramContext) {
        if (instance == null) {
            instance = new FingerprintKeyStore(paramContext);
        }
        return instance;
    }

    @TargetApi ( Build.VERSION_CODES.M )
    public Cipher createDecryptCipher(){
        prefs = PreferenceManager.getDefaultSharedPreferences ( context );
        try {
            // The keystore is set here, but createEncryptCipher reuses the field and needs it set
            // by this method or by createKey.
            keyStore = KeyStore.getInstance ( "AndroidKeyStore" );
        } catch (Exception e) {
            e.printStackTrace ();
        }
        try {
            cipher = Cipher.getInstance("AES/" + KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException ( "Failed to get Cipher", e );
        }

        try {
            keyStore.load(null);

            SecretKey key = (SecretKey) keyStore.getKey("TelsaToFinger_KEY", null);
            String idata = prefs.getString("fingerprint_idata", ""); //stored ivParameterSpec
            byte[] iv = idata.getBytes();
            // CBC needs the exact IV used for encryption; a missing pref gives an empty IV and
            // init fails, so null is returned.
            iv = Base64Codec.decode(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // The CryptoObject built here is discarded; callers wrap the returned cipher
            // themselves.
            new FingerprintManager.CryptoObject(cipher);
            return cipher;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi ( Build.VERSION_CODES.M )
    public Cipher createEncryptCipher() {
        prefs = PreferenceManager.getDefaultSharedPreferences ( context );

        try {
            cipher = Cipher.getInstance("AES/" + KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException ( "Failed to get Cipher", e );
        }

        try {
            // Uses the keyStore field without fetching it, so it throws if neither createKey nor
            // createDecryptCipher ran first.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("TelsaToFinger_KEY", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] sIV = cipher.getIV();
            SharedPreferences.Editor editor = prefs.edit();
            String sIv = new String ( Base64Codec.encode(sIV) );
            editor.putString("fingerprint_idata", sIv); //store iv spec
            // apply writes in the background; a decrypt cipher created right away still reads the
            // new value from the in-memory prefs.
            editor.apply();

            new FingerprintManager.CryptoObject(cipher);
            return cipher;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            return null;
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */
    @TargetApi ( Build.VERSION_CODES.M )
    public void createKey() {
        try {
            keyStore = KeyStore.getInstance ( "AndroidKeyStore" );
        } catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            keyGenerator = KeyGenerator.getInstance ( "AES", "AndroidKeyStore" );
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException ( "Failed to get KeyGenerator instance", e );
        }
        try {
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("TelsaToFinger_KEY",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired( true )
                    .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            throw new RuntimeException( exc );
        }
    }
}
