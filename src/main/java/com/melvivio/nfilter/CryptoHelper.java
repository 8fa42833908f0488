package com.melvivio.nfilter;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns strings into hex digests by combining byte arrays with AND, OR and XOR and hashing them
 * through MessageDigest, and encrypts bytes with a Cipher into hex. computeSignature drives the
 * main chain. deriveKey XORs the hex hash of text with text's own bytes. deriveHashKey cuts text
 * into nine 8-character chunks, folds the first eight pairwise into one array and hashes it. The
 * two keys are XORed together and with the input before a final digest.
 */
public class CryptoHelper {

    private static CryptoHelper mInstance;

    public static CryptoHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CryptoHelper();
        }
        return mInstance;
    }

    /**
     * The result takes the longer input's length, and positions past the shorter input stay zero.
     * For example, {0x0F,0xFF} AND {0x3C} gives {0x0C,0x00}.
     */
    public byte[] bitwiseAnd(byte[] bytes1, byte[] bytes2) {
        byte[] target;
        if (bytes1.length < bytes2.length) {
            target = new byte[bytes2.length];
        } else {
            target = new byte[bytes1.length];
        }
        int i;
        for (i=0; (i< bytes1.length && i<bytes2.length);i++) {
            target[i] = (byte) (bytes1[i] & bytes2[i]);
        }
        return target;
    }
    /**
     * Sized like bitwiseAnd. For example, {0x0F,0xFF} OR {0x3C} gives {0x3F,0x00}.
     */
    public byte[] bitwiseOr(byte[] bytes1, byte[] bytes2) {
        byte[] target;
        if (bytes1.length < bytes2.length) {
            target = new byte[bytes2.length];
        } else {
            target = new byte[bytes1.length];
        }
        int i;
        for (i=0; (i< bytes1.length && i<bytes2.length);i++) {
            target[i] = (byte) (bytes1[i] | bytes2[i]);
        }
        return target;
    }
    /**
     * Unlike the AND and OR helpers, the result takes the shorter input's length, so it covers
     * only the overlap. For example, {0x0F,0xFF} XOR {0x3C} gives {0x33}.
     */
    public byte[] bitwiseXor(byte[] bytes1, byte[] bytes2) {
        byte[] target;
        if (bytes1.length > bytes2.length) {
            target = new byte[bytes2.length];
        } else {
            target = new byte[bytes1.length];
        }
        int i;
        for (i=0; (i< bytes1.length && i<bytes2.length);i++) {
            target[i] = (byte) (bytes1[i] ^ bytes2[i]);
        }
        return target;
    }
    /**
     * Hashes the default-charset bytes of the string with a decoded algorithm name and renders
     * each digest byte as two lowercase hex digits.
     */
    public String hashStringHex(String inputString) {
        MessageDigest md = null;
        StringBuffer hexString = null;
        try {
            md = MessageDigest.getInstance(VibrationManager.xorDecode(""));
            md.update(inputString.getBytes());
            byte byteData[] = md.digest();
            hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero. For
                // example, byte 0x0A becomes "10a" and then "0a".
                String hex = Integer.toString((0xff & byteData[i]) + 0x100, 16);
                hexString.append(hex.substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }
    /**
     * Reads only indices 0 to 7 and returns (p01 AND p23) XOR (p45 OR p67). A shorter array fails
     * on arr[i+1] or leaves a segment null, and any index past 7 is ignored. With eight 8-byte
     * chunks every intermediate is 8 bytes, so the result is 8 bytes.
     */
    public byte[] combineParts(String[] arr) {
        byte[] arraySegment = null;
        byte[] tempSegment_1 = null;

        byte[] arraySegment_1 = null;
        byte[] tempSegment_2 = null;
        int i=0;
        for(i=0; i<arr.length; i++) {
            switch (i) {
                case 0:
                    arraySegment = bitwiseAnd(arr[i].getBytes(), arr[i+1].getBytes());
                    break;
                case 2:
                    tempSegment_1 = bitwiseAnd(arr[i].getBytes(), arr[i+1].getBytes());
                    break;
                case 4:
                    arraySegment_1 = bitwiseOr(arr[i].getBytes(), arr[i+1].getBytes());
                    break;
                case 6:
                    tempSegment_2 = bitwiseOr(arr[i].getBytes(), arr[i+1].getBytes());
                    break;
            }
        }
        return bitwiseXor(bitwiseAnd(arraySegment, tempSegment_1), bitwiseOr(arraySegment_1, tempSegment_2));
    }
    /**
     * Needs at least 72 characters, or substring throws StringIndexOutOfBoundsException, and
     * characters past the 72nd are dropped. For example, an 80-character input yields chunks 0–7
     * through 64–71 and loses the last 8.
     */
    public String[] splitIntoChunks(String inputString) {
        int i=0;
        String[] array = new String[9];

        String temp = inputString;
        for(i=0; i<9; i++) {
            array[i] = temp.substring(0, 8);
            temp = temp.substring(8);
        }
        return array;
    }
    /**
     * Uses the same hex rendering as hashStringHex, but hashes raw bytes with a separately decoded
     * algorithm name.
     */
    public String digestToHex(byte[] sBuffer) {
        StringBuffer hexStringBuffer = null;

        try {
            MessageDigest md5 = null;
            md5 = MessageDigest.getInstance(ViewRecycler.decodeString(""));
            md5.update(sBuffer);
            byte byteData[] = md5.digest();
            hexStringBuffer = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toString((0xff & byteData[i]) + 0x100, 16);
                hexStringBuffer.append(hex.substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexStringBuffer.toString();
    }
    /**
     * Inherits splitIntoChunks' 72-character minimum, so computeSignature fails on shorter text.
     */
    private byte[] deriveHashKey(String text) {
        String hashKey = digestToHex(combineParts(splitIntoChunks(text)));

        return hashKey.getBytes();
    }
    /**
     * The XOR keeps only as many bytes as the shorter operand. For example, a 32-character hex
     * hash against an 80-byte text yields a 32-byte key.
     */
    private byte[] deriveKey(String text) {
        String textHex = hashStringHex(text);
        byte[] keyBuffer = bitwiseXor(textHex.getBytes(), text.getBytes());

        return keyBuffer;
    }

    /**
     * Each XOR truncates to its shorter operand, so only the first min(deriveKey length,
     * deriveHashKey length, input length) bytes of input affect the digest.
     */
    public String computeSignature(String input, String text) {
        return digestToHex(bitwiseXor(bitwiseXor(deriveKey(text), deriveHashKey(text)), input.getBytes()));
    }

    /**
     * Returns null rather than an empty string for null or empty input. Each byte's hex is
     * appended to a decoded prefix, and only the last two characters are kept.
     */
    public String bytesToHex(byte[] b) {
        if ((b == null) || (b.length == 0)) {
            return null;
        }
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            String s = ViewRecycler.decodeString("") + Integer.toHexString(b[i] & 0xFF);
            sb.append(s.substring(s.length() - 2));
        }
        return sb.toString();
    }

    /**
     * Builds the key from raw bytes and the cipher from decoded names. Any crypto failure reaches
     * the caller as one of the declared exceptions.
     */
    public String encryptToHex(byte[] keyValue, byte[] dataToEncrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec privateKey = new SecretKeySpec(keyValue, ViewRecycler.decodeString(""));

        Cipher cipher = Cipher.getInstance(VibrationManager.xorDecode(""));
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        byte[] secretSignature = cipher.doFinal(dataToEncrypt);

        return bytesToHex(secretSignature);
    }

}
