/*
 * Static byte helpers for building packets: copying encoded text into an array, left-padding
 * numbers with zeros, and dropping zero bytes.
 */
package com.TelsaTo.ui;

public class ByteUtils
{
    /**
     * Copies all of src's MS949 bytes into dst starting at start and returns dst itself. An array
     * too short for the full encoding throws IndexOutOfBoundsException. A null src leaves dst
     * unchanged.
     */
    public static byte[] putBytesMs949(final byte[] dst, final int start, final int len, final String src) {
        byte[] buf = null;
        if (src != null)
        {
            try
            {
                buf = src.getBytes("MS949");
            }
            catch (Exception e) {}
            System.arraycopy(buf, 0, dst, start, buf.length);
        }
        return dst;
    }
    
    public static byte[] putBytesUtf8(final byte[] dst, final int start, final int len, final String src) {
        byte[] buf = null;
        if (src != null)
        {
            try
            {
                buf = src.getBytes("UTF-8");
            }
            catch (Exception e) {}
            System.arraycopy(buf, 0, dst, start, buf.length);
        }
        return dst;
    }
    
    /**
     * Left-pads with '0' to at least the given width and never truncates. For example,
     * padNumber(24, 4) gives "0024", and padNumber(12345, 4) gives "12345". A negative number gets
     * its zeros before the minus sign.
     */
    public static String padNumber(long number, final int sizeToZeroPadding) {
        String src = Long.toString(number);
        while (src.length() < sizeToZeroPadding) {
            src = "0" + src;
        }
        return src;
    }
    
    /**
     * Returns src's non-zero bytes in their original order, or null when src is empty or all
     * zeros.
     */
    public static byte[] stripZeroBytes(final byte[] src) {
        int nPos = 0;
        byte[] dest = null;
        for (int i = 0; i < src.length; ++i) {
            if (src[i] != 0) {
					final byte[] tmpbuf = new byte[nPos + 1];
                if (dest != null)
                {
                    for (int j = 0; j < dest.length; ++j) {
                        tmpbuf[j] = dest[j];
                    }
                }
                tmpbuf[nPos] = src[i];
                ++nPos;
						dest = tmpbuf;
            }
        }
        return dest;
    }
}
