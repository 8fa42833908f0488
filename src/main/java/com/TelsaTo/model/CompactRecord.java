package com.TelsaTo.model;

/**
 * 운전면허 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class CompactRecord
{
    public String recordId;
    public String title;
    public String name;
    public String address;
    public String birthDate;
    public String sex;
    public String height;
    public String number;
    public String type;
    public String state;
    public String issuingCountry;
    public String expiryDate;
    public byte[] cipherKey;

    public CompactRecord(String recordId, String title, String name, String address, String birthDate, String sex, String height, String number, String type, String state, String issuingCountry, String expiryDate, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.name = name;
        this.address = address;
        this.birthDate = birthDate;
        this.sex = sex;
        this.height = height;
        this.number = number;
        this.type = type;
        this.state = state;
        this.issuingCountry = issuingCountry;
        this.expiryDate = expiryDate;
        this.cipherKey = cipherKey;
    }
}
