/*
 * Loads a native library in its static initializer and gives access to its functions for
 * encryption, decryption, signing, key generation, key derivation, seeded random data and Base64.
 * Building an instance reads the native library's version string and, for versions above 1.6, the
 * nperm version string, and throws VersionError unless the pairing is one the constructor accepts.
 * Callers read N_GetStatusCode after a native call returns null.
 */
package com.melvivio;

public class NSaferJNI {

    /**
     * Extends Error rather than Exception, so it is unchecked and is not caught by handlers that
     * catch only Exception.
     */
    public static class VersionError extends Error {
        public VersionError(String message) {
            super(message);
        }
    }

    public NSaferJNI() {
        int major, minor, micro;
        int major_nperm, minor_nperm;
        // Version digits are read at fixed positions. The first attempt takes a two-digit minor at
        // 20–21 and micro at 23. If that throws, for example when the character at 21 is not a
        // digit, the catch rereads a one-digit minor at 20 and micro at 22. Major is read from 18
        // in both branches, so a failure there propagates out of the constructor.
        String nshc_version = N_GetVersion();
        try {
            major = Integer.parseInt(nshc_version.substring(18, 19));
            minor = Integer.parseInt(nshc_version.substring(20, 22));
            micro = Integer.parseInt(nshc_version.substring(23, 24));
        } catch (Throwable e){
            major = Integer.parseInt(nshc_version.substring(18, 19));
            minor = Integer.parseInt(nshc_version.substring(20, 21));
            micro = Integer.parseInt(nshc_version.substring(22, 23));
        }

        // Minor 7 or 8 needs nperm 1.2 exactly. Minor 9 or higher needs nperm 1.3 or later. For
        // example, NSHC 1.9 with nperm 1.2 throws.
        if ( major == 1 && minor > 6 ){
            String nperm_version;
            try { nperm_version = N_GetNPermVersion(); }
            catch (Throwable e) {
                if ( minor == 7 || minor == 8 ){
                    throw new VersionError("NSHCError: "+"nperm v1.0.0 not supported (Use nperm v1.2.0)");
                } else if ( minor >= 9 ) {
                    throw new VersionError("NSHCError: "+"nperm v1.0.0 not supported (Use nperm v1.3.0 or higher)");
                } else nperm_version="";
            }
            // The nperm major and minor are single digits at positions 14 and 16. Micro is never
            // read, so any patch level passes the check.
            major_nperm = Integer.parseInt(nperm_version.substring(14, 15));
            minor_nperm = Integer.parseInt(nperm_version.substring(16, 17));
            if ( minor==7 || minor==8 ){
                if (major_nperm!=1 || minor_nperm!=2) {
                    throw new VersionError("NSHCError: "+"nperm v1." + minor_nperm + ".0 not supported (Use nperm v1.2.0)");
                }
            } else if ( minor>=9 ){
                if (major_nperm!=1 || minor_nperm<3) {
                    throw new VersionError("NSHCError: "+"nperm v1." + minor_nperm + ".0 not supported (Use nperm v1.3.0 or higher)");
                }
            }
        } // NSHC v1.7하위 버전은 nperm버전을 구할 수 없음
    }

    public native byte[] N_Encrypt(int algorithm_id, byte[] key, byte[] decrypted);
    public native byte[] N_Decrypt(int algorithm_id, byte[] key, byte[] encrypted);
    public native byte[] N_GenRandFromSeed(byte[] seed, int random_length);
    public native byte[] N_Sign(int algorithm_id, byte[] key, byte[] message);
    public native byte[][] N_GenerateKeypair(int mode, int keysize);
    public native byte[] N_DeriveKey(int algorithm_id, int keysize, byte[] password, byte[] salt);
    public native byte[] N_GenPermutation(byte[] seed, int count);
    public native byte[] N_GenKeyGapString(byte[] seed, int min, int max);
    public native byte[] N_GenPadString(byte[] seed, int min, int max);
    public native String N_Base64Encode(byte[] encoded);
    public native byte[] N_Base64Decode(String decoded);
    public native String N_GetVersion();
    public native String N_GetNPermVersion();
    public native int N_GetStatusCode();

    static { System.loadLibrary("NSaferJNI"); }
}
