package com.TelsaTo.utility;

import android.util.Base64;

/**
 * Base64 (RFC 4648, standard alphabet, padded, one line) for byte arrays: id hashes, stored
 * record halves, IVs and the server's signature field.
 */
public class Base64Codec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Line breaks and other white space are skipped; any other character outside the alphabet
     * throws IllegalArgumentException.
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
