package com.TelsaTo.model;

/**
 * 주민등록번호 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class AccountEntry
{
    public String recordId;
    public String title;
    public String name;
    public String number;
    public byte[] cipherKey;

    public AccountEntry(String recordId, String title, String name, String number, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.name = name;
        this.number = number;
        this.cipherKey = cipherKey;
    }
}
