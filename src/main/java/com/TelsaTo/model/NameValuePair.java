/*
 * Pairs a name with a value; the id passed to the constructor is not stored.
 */
package com.TelsaTo.model;

/**
 * 이름 Value 쌍 형태
 */
public class NameValuePair {
    public String name = null;
    public String value = null;

    public NameValuePair(int id, String name, String value) {
        this.name = name;
        this.value = value;
    }
}
