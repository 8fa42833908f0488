package com.melvivio.nfilter;

/**
 * Decodes by walking backwards from the end and XORing with two alternating keys, 0x75 on the last
 * character and 0x7d on the one before it. A character's key therefore depends on its distance
 * from the end, and index 0 gets 0x75 when the length is odd.
 */
public class XorKeyDecoder {

    public static String decode(String input) {
        int len = input.length();
        char[] result = new char[len];
        for (int i = len - 1; i >= 0; ) {
            char c = input.charAt(i);
            int fi = i - 1;
            result[i] = (char)(c ^ 0x75);
            if (fi < 0) break;
            i = fi - 1;
            char d = input.charAt(fi);
            result[fi] = (char)(d ^ 0x7d);
        }
        return new String(result);
    }
}
