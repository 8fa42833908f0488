package com.TelsaTo.utility;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 *  현재 설정된 인코딩 타입으로 byte 길이를 구하여 필터링.
 */
public class ByteLengthInputFilter implements InputFilter {
    protected int maxBytes = 0;         // 허용된 바이트 크기
    private String charsetName = null;  // 문자열 인코딩 타입

    /**
     * @param maxBytes : 허용된 바이트 버퍼 크기
     * @param charsetName : 글의 인코딩 타입
     */
    public ByteLengthInputFilter(int maxBytes, String charsetName) {
        this.maxBytes = maxBytes;
        this.charsetName = charsetName;
    }

    // 지정된 인코딩의 바이트 길이를 구한다. (인코딩 오류 시 0)
    private int byteLength(String text) {
        try {
            // An unknown charset gives 0, and remainingCapacity treats 0 as no room left.
            return text.getBytes(charsetName).length;
        } catch (UnsupportedEncodingException ignored) {
            return 0;
        }
    }

    /**
     * Counts each multi-byte character's extra bytes against maxBytes; e.g. maxBytes 10, "ab가" in
     * UTF-8 is 5 bytes and 3 chars, giving 10-(5-3)=8.
     */
    protected int remainingCapacity(String text) {
        if(byteLength(text) == 0) {
            return 0;
        }

        // 최대 사용가능 바이트. 멀티 바이트의 문자를 뺀후 단일 길이를 기준으로 계산
        return maxBytes - (byteLength(text) - text.length());
    }

    // 남은 바이트에 들어갈 때까지 추가된 글의 길이를 줄인다.
    protected int computeFittingLength(String destVal, String addedVal, int startCount) {
        int len = addedVal.length();
        int remainingSpace = maxBytes - byteLength(destVal.toString());

        // Shortens the inserted text one character at a time until its bytes fit in what dest
        // leaves; the result can reach 0.
        while(byteLength(addedVal.subSequence(startCount, startCount + len).toString()) > remainingSpace) {
            len--;
        }

        return len;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String changedFrontStr = new String();
        changedFrontStr += dest.subSequence(0, dstart); changedFrontStr
                += source.subSequence(start, end);
        String finalInputStr = changedFrontStr + dest.subSequence(dend, dest.length());
        // Room left after the untouched part of dest; e.g. capacity 8 with 2 chars kept gives 6
        // characters that may be inserted.
        int cutLen = (remainingCapacity(finalInputStr) - (dest.length() - (dend - dstart)));

        // Clamped so a full field yields 0, not a negative length.
        if(cutLen < 0) {
            cutLen = 0;
        }

        // 글의 길이에 따른 추가적인 길이 조정한다.
        int compLen = computeFittingLength(dest.toString(), source.toString(), start);

        // 아래 조건은 입력이 들어오면 안되는 case를 체크 (즉, 입력 하는 글자가 들어오면 안된다는것)
        if(cutLen <= 0 && compLen <= 0) {
            return "";
        } else if(cutLen >= end - start) {
            // 입력 글자가 현재 입력가능길이보다 작을때
            return null;
        } else {
            if(dest.length() == 0 && compLen <= 0) {
                return source.subSequence(start, start + cutLen);
            } else if(compLen <= 0) {
                // Keeps only as many source characters as fit, counted from start.
                return source.subSequence(start, start + cutLen);
            } else {
                return source.subSequence(start, start + compLen);
            }
        }
    }
}
