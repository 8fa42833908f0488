/*
 * A serializable record ordered ascending by id. The constructor stores only the id, and no other
 * argument is kept on the object.
 */
package com.TelsaTo.model;

import java.io.Serializable;

/**
 * 보안정보(ID/PW/ETC...)
 */
public class SecureRecord implements Comparable<SecureRecord>, Serializable {
    public int id;

    public SecureRecord(int id, String alias, int accessRight, int encIndicator, String guid, byte[] encAesKey, byte[] iv, byte[] salt, String passStr, String aaid, String appName, String adType, String description) {
        this.id = id;
    }

    @Override
    public int compareTo(SecureRecord o) {
        return id - o.id;
    }
}
