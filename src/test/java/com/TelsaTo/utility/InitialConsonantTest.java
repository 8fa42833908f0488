package com.TelsaTo.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InitialConsonantTest {

    // The partner list groups its rows under the initial consonant of each name.
    @Test
    public void hangulSyllablesBecomeTheirInitialConsonants() {
        assertEquals("ㄱㄴㄷ", AppUtils.toInitialConsonants("가나다"));
        assertEquals("ㅆ", AppUtils.toInitialConsonants("싸"));
        assertEquals("ㅎ", AppUtils.toInitialConsonants("힣"));
    }

    @Test
    public void otherCharactersPassThrough() {
        assertEquals("Aㅂ1", AppUtils.toInitialConsonants("A바1"));
    }
}
