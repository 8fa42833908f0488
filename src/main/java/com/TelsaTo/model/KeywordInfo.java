/*
 * Holds one keyword row plus the span of text that searchKeywords matched, and sorts by index.
 */
package com.TelsaTo.model;

public class KeywordInfo implements Comparable<KeywordInfo>{
    public int index = 0;
    public String keyword = "";
    public String nationCode = "";
    /**
     * Set by searchKeywords to the match offset in the lowercased keyword or in its initial
     * consonants; otherwise 0.
     */
    public int matchStart = 0;
    public int matchLength = 0;

    public KeywordInfo(int index, String keyword, String nationcode, String chosung){
        super();
        this.index = index;
        this.keyword = keyword;
        this.nationCode = nationcode;
    }

    @Override
    public int compareTo(KeywordInfo o) {
        return index - o.index;
    }
}
