/*
 * Holds two strings: the constructor puts its second argument in first and its third in second.
 */
package com.TelsaTo.model;

public class StringPair {
    public String first = "";
    public String second = "";

    public StringPair(String apiVer, String passStr, String aaid) {
        this.first = passStr;
        this.second = aaid;
    }
}
