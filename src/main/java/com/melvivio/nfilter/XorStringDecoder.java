package com.melvivio.nfilter;

/**
 * Decodes by walking backwards from the end and XORing with two alternating keys, 0x16 on the last
 * character and 0x26 on the one before it. A character's key therefore depends on its distance
 * from the end, and index 0 gets 0x16 when the length is odd.
 */
public class XorStringDecoder {

    public static String decode(String input) {
        int len = input.length();
        char[] result = new char[len];
        for (int i = len - 1; i >= 0; ) {
            char c = input.charAt(i);
            int fi = i - 1;
            char d = (char)(c ^ 0x16);
            result[i] = (char)d;
            if (fi < 0) break;
            i = fi - 1;
            result[fi] = (char)(input.charAt(fi) ^ 0x26);
        }
        return new String(result);
    }
}
