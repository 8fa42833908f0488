package com.TelsaTo.model;

/**
 * 여권 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class BasicRecord
{
    public String recordId;
    public String title;
    public String issuingCountry;
    public String number;
    public String name;
    public String sex;
    public String nationality;
    public String authority;
    public String birthDate;
    public String placeOfBirth;
    public String expiryDate;
    public String validDate;
    public byte[] cipherKey;

    public BasicRecord(String recordId, String title, String issuingCountry, String number, String name, String sex, String nationality, String authority, String birthDate, String placeOfBirth, String expiryDate, String validDate, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.issuingCountry = issuingCountry;
        this.number = number;
        this.name = name;
        this.sex = sex;
        this.nationality = nationality;
        this.authority = authority;
        this.birthDate = birthDate;
        this.placeOfBirth = placeOfBirth;
        this.expiryDate = expiryDate;
        this.validDate = validDate;
        this.cipherKey = cipherKey;
    }
}
