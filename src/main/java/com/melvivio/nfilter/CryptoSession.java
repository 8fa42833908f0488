/*
 * Wraps one NSaferJNI instance and a password-derived key, and builds encryption, signing and
 * seeded generation calls on them. initialize derives the key, copies it into a working buffer and
 * signs that buffer with the salt field to set the first signature. Most methods read key, buffer
 * or signature, so they expect initialize, or deriveKey followed by refreshSignature, to have run.
 * bumpBuffer and unbumpBuffer shift one of the buffer's first seven bytes, which changes the seed
 * given to genPadString and genRandFromSeed. Native failures come back as null and are logged with
 * the native status code.
 */
package com.melvivio.nfilter;

import android.util.Log;

import com.melvivio.NSaferJNI;

public class CryptoSession {

    /**
     * Assigned in the constructor, which runs the NSaferJNI version check, so creating a session
     * can throw VersionError. After release, methods that reach this field throw
     * NullPointerException.
     */
    private NSaferJNI nsaferJni = null;
    private byte[] buffer = null;
    private byte[] key;
    /**
     * Starts null. genKeyGapString replaces it with a signature over its previous value, so each
     * call chains from the last one.
     */
    private byte[] signature = null;
    /**
     * The parameter named salt in deriveKey, initialize and sign hides this field. initialize uses
     * this field for signing while its parameter goes to key derivation.
     */
    private byte[] salt = XorKeyDecoder.decode("").getBytes();
    // 10000 verbose, 20000 debug, 30000 info, 40000 warn, 50000 error
    private int logLevel = 20000;

    public CryptoSession() {
        nsaferJni = new NSaferJNI();
    }

    // XORs characters from the end, alternating 0x60 and 0x3d
    public static String xorChars(String encoded) {
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char keyChar1 = 0x60;
            char inputChar1 = encoded.charAt(index);
            keyChar1 = (char) (inputChar1 ^ keyChar1);
            decoded[index] = keyChar1;
            --index;
            if (index < 0) {
                break;
            }
            char keyChar2 = 0x3d;
            char inputChar2 = encoded.charAt(index);
            keyChar2 = (char) (inputChar2 ^ keyChar2);
            decoded[index] = keyChar2;
            --index;
        }
        return new String(decoded);
    }

    /**
     * Algorithm id 5 is used by encrypt, decrypt and their WithKey forms, and id 4 by the KeyMode4
     * pair. Data must be decrypted with the same id it was encrypted with.
     */
    public byte[] encrypt(byte[] key, byte[] plaintext) {
        return nsaferJni.N_Encrypt(5, key, plaintext);
    }

    public byte[] encryptWithKeyMode4(byte[] plaintext) {
        return nsaferJni.N_Encrypt(4, key, plaintext);
    }

    public void release() {
        nsaferJni = null;
    }

    public byte[] genKeyGapString(int gapKey, int gapTime) {
        // The signature is advanced before it is used as the seed, so repeated calls with the same
        // gapKey and gapTime get different seeds.
        signature = nsaferJni.N_Sign(7, salt, signature);
        byte[] result = nsaferJni.N_GenKeyGapString(signature, gapKey, gapTime);
        if (result == null) {
            logAtLevel(40000, new StringBuilder().insert(0, NetworkHelper.xorDecode("")).append(nsaferJni.N_GetStatusCode()).toString());
        }
        return result;
    }

    public void deriveKey(byte[] password, byte[] salt) {
        key = nsaferJni.N_DeriveKey(5, 2, password, salt);
        if (key == null) {
            logAtLevel(40000, new StringBuilder().insert(0, NetworkHelper.xorDecode("")).append(nsaferJni.N_GetStatusCode()).toString());
        }
    }

    public byte[][] generateKeypair() {
        byte[][] keypair = nsaferJni.N_GenerateKeypair(5, 2);
        // A null in either slot is logged and makes the whole result null. Callers get both halves
        // or nothing.
        if (keypair[0] == null || keypair[1] == null) {
            logAtLevel(40000, new StringBuilder().insert(0, NetworkHelper.xorDecode("")).append(nsaferJni.N_GetStatusCode()).toString());
            return null;
        }
        return keypair;
    }

    public byte[] decodeBase64(String base64) {
        return nsaferJni.N_Base64Decode(base64);
    }

    /**
     * The position is taken modulo 7, so only indexes 0–6 change. For example, 17 maps to index 3.
     * The byte wraps, so 0 becomes -1.
     */
    public void unbumpBuffer(int position) {
        if (buffer != null) {
            position %= 7;
            buffer[position] = (byte) (buffer[position] - 1);
        }
    }

    /**
     * A message is written only when level is at or above the threshold. The Log priority then
     * follows the configured logLevel, not level: with the default 20000, a 40000 warning is
     * written through Log.d. A logLevel outside the five listed values writes nothing.
     */
    public void logAtLevel(int level, String message) {
        if (level >= logLevel) {
            switch (logLevel) {
                case 10000:
                    Log.v(XorKeyDecoder.decode(""), message);
                    return;
                case 20000:
                    Log.d(NetworkHelper.xorDecode(""), message);
                    return;
                case 30000:
                    Log.i(XorKeyDecoder.decode(""), message);
                    return;
                case 40000:
                    Log.w(NetworkHelper.xorDecode(""), message);
                    return;
                case 50000:
                    Log.e(XorKeyDecoder.decode(""), message);
                    return;
                default:
                    break;
            }
        }
    }

    public void initialize(byte[] password, byte[] salt) {
        // Clearing first keeps buffer and signature from keeping values from an earlier key. The
        // key must exist before it is cloned, and the buffer must exist before it is signed.
        buffer = null;
        signature = null;
        deriveKey(password, salt);
        // The clone gives buffer its own array, so bump and unbump never alter key.
        buffer = key.clone();
        signature = sign(this.salt, buffer);
    }

    public byte[] decryptWithKeyMode4(byte[] ciphertext) {
        return nsaferJni.N_Decrypt(4, key, ciphertext);
    }

    public byte[] encryptWithKey(byte[] plaintext) {
        return encrypt(key, plaintext);
    }

    public byte[] genPadString(int length1, int length2) {
        // Each call first increments index 3 (17 % 7), so successive pad strings use a changing
        // seed.
        bumpBuffer(17);
        return nsaferJni.N_GenPadString(buffer, length1, length2);
    }

    public byte[] decryptWithKey(byte[] ciphertext) {
        return decrypt(key, ciphertext);
    }

    public byte[] decrypt(byte[] key, byte[] ciphertext) {
        return nsaferJni.N_Decrypt(5, key, ciphertext);
    }

    public String encodeBase64(byte[] data) {
        return nsaferJni.N_Base64Encode(data);
    }

    /**
     * Uses the same indexing as unbumpBuffer, so a bump then an unbump at the same position
     * restores the byte. Before initialize, buffer is null and nothing happens.
     */
    public void bumpBuffer(int position) {
        if (buffer != null) {
            int index = position % 7;
            buffer[index] = (byte) (buffer[index] + 1);
        }
    }

    /**
     * Resets buffer to a fresh copy of key, undoing every bump, and signs it with the salt field.
     */
    public void refreshSignature() {
        buffer = key.clone();
        signature = sign(salt, buffer);
    }

    public byte[] genRandFromSeed(int length) {
        return nsaferJni.N_GenRandFromSeed(buffer, length);
    }

    /**
     * Signs with the salt argument, not the field, using algorithm 7 as genKeyGapString does.
     */
    public byte[] sign(byte[] salt, byte[] data) {
        byte[] result = nsaferJni.N_Sign(7, salt, data);
        if (result == null) {
            logAtLevel(40000, new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(nsaferJni.N_GetStatusCode()).toString());
        }
        return result;
    }

    /**
     * Seeded by key rather than buffer, so bumps do not affect the permutation.
     */
    public byte[] genPermutation(int length) {
        return nsaferJni.N_GenPermutation(key, length);
    }
}
