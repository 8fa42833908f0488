package com.TelsaTo.inapp;

 /**
 * Class to perform Base64 encoding.
 *
 * 임의의 이진 데이터를 텍스트 데이터로 변환하는 인코딩. 소량의 텍스트만을 표현하는 URL, 폼 데이터, 쿠키 등에 이진 데이터를 첨부해야하는 경우
 *
 * 인코딩 데이터는 6비트 단위이다.
 * 이진 데이터는 문자로 바뀔 때, 3 바이트(24비트)당, 4개로 분리되어(6비트 * 4 문자 = 24비트) 표현된다.
 *
 * 이진 데이터가 3으로 나누어 떨어지지 않을 경우 최대 2개의 "=" 문자가 부여된다. (24비트를 맞추기 위해)
 */
public class Base64Encoder {
    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final byte[] alphabet =
            {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
             'Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f',
             'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v',
             'w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/',
    };

     public static String encode(byte[] input) {
         return Base64Encoder.encodeToString(input, 0, input.length, alphabet, true);
     }

     /**
      * Encode the passed data as a base64 string.
      * @param input
      *            the data to encode
      *
      * @param sOffset
      *            the offset within the input data array at whichto begin.
      *
      * @param numBytes
      *            the number of bytes to encode.
      *
      * @param tableMap
      *            the base64 alphabet table.
      *
      * @param doPadding
      *            flag indicating whether to keep the "=" equal sign padding
      *            characters at the end of the result.
      *
      * @return String containing the base64flavored string.
      */
     public static String encodeToString(byte[] input, int sOffset, int numBytes, byte[] tableMap, boolean doPadding) {
         // A line length of Integer.MAX_VALUE means the line counter never matches it, so no
         // newline is ever inserted here.
         byte[] encoded = encodeChunked(input, sOffset, numBytes, tableMap, Integer.MAX_VALUE);

         int end = encoded.length;
         // Strip the trailing "=" padding when it is not wanted.
         if (!doPadding) {
             // With doPadding false, trailing "=" bytes are dropped; each drop shortens the result
             // by one character, at most two per input.
             while (end > 0 && encoded[end - 1] == '=') {
                 end--;
             }
         }

         return new String(encoded, 0, end);
     }

     public static byte[] encodeChunked(byte[] input, int sOffset, int numBytes, byte[] tableMap, int lineLength) {
        // 인코딩 데이터의 총 길이 (전달된 데이터 길이의 4/3, 줄바꿈 문자 별도)
         int encodeSize = (numBytes + 2) / 3 * 4;
         // One extra byte per full line for the newline; with lineLength 76 and 100 encoded bytes,
         // that makes 101.
         byte[] b = new byte[encodeSize + encodeSize / lineLength];

         int dOff = 0;
         int lineCount = 0;
         // Only full 3-byte groups run in the loop; with numBytes 5, blockMax is 3, so the loop
         // covers bytes 0-2 and leaves 2 for the tail.
         int blockMax = numBytes - 2;
         int block = 0;

         // 데이터 제공: 3 바이트 당
         for (block = 0; block < blockMax; block += 3) {
             int nibble;
             // Shifting left 24 then unsigned right drops the sign extension of a negative byte,
             // so each byte adds exactly 8 bits to the 24-bit group.
             nibble = (input[block + sOffset] << 24 >>> 8) |
                     (input[block + 1 + sOffset] << 24 >>> 16) |
                     (input[block + 2 + sOffset] << 24 >>> 24);

             // 데이터를 6비트 단위로 인코딩 데이터로 부여
             b[dOff + 0] = tableMap[nibble >>> 18];
             b[dOff + 1] = tableMap[nibble >>> 12 & 0x3F];
             b[dOff + 2] = tableMap[nibble >>> 6 & 0x3F];
             b[dOff + 3] = tableMap[nibble & 0x3F];

             lineCount += 4;
             if (lineCount == lineLength) {
                 // The newline goes right after the 4 characters just written, and dOff advances
                 // one extra place for it.
                 b[dOff + 4] = (byte)'\n';
                 dOff++;
                 lineCount = 0;
             }
             dOff += 4;
         }

         // 인코딩 예외 : 데이터가 남은 경우
         if (block < numBytes) {
             // The tail is always padded out to 4 characters, so it counts as a full group toward
             // the line length.
             encodeTail(input, sOffset + block, numBytes - block, b, dOff, tableMap);
             lineCount += 4;
             if (lineCount == lineLength) {
                 dOff += 4;
                 b[dOff] = (byte)'\n';
             }
         }

         return b;
     }

     /**
      * numBytes is 1 or 2 from encodeChunked; any other value writes nothing.
      */
     private static byte[] encodeTail(byte[] input, int sOffset, int numBytes, byte[] output, int dOffest, byte[] tableMap) {
         // pad with 0s
         int nibble = (numBytes > 0 ? input[sOffset] << 24 >>>  8 : 0) |
                 (numBytes > 1 ? input[sOffset + 1] << 24 >>> 16 : 0) |
                 (numBytes > 2 ? input[sOffset + 2 ] << 24 >>> 24 : 0);

         switch (numBytes) {
             case 1:
                 output[dOffest]     = tableMap[nibble >>> 18];
                 output[dOffest + 1] = tableMap[nibble >>> 12 & 0x3f];
                 // One input byte gives 8 bits, which fill only two 6-bit characters, so two "="
                 // follow.
                 output[dOffest + 2] = (byte) '=';
                 output[dOffest + 3] = (byte) '=';
                 break;
             case 2:
                 output[dOffest] = tableMap[nibble >>>18];
                 output[dOffest + 1] = tableMap[nibble >>> 12 &0x3f];
                 output[dOffest + 2] = tableMap[nibble >>>6 &0x3f];
                 // Two input bytes give 16 bits, so three characters are needed and one "="
                 // follows.
                 output[dOffest + 3] = (byte)'=';
                 break;
             case 3:
                 output[dOffest] = tableMap[nibble >>> 18];
                 output[dOffest + 1] = tableMap[nibble >>> 12 & 0x3f];
                 output[dOffest + 2] = tableMap[nibble >>> 6 & 0x3f];
                 output[dOffest + 3] = tableMap[nibble & 0x3f];
                 break;
         }
         return output;
     }
}
