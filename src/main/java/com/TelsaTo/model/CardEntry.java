package com.TelsaTo.model;

/**
 * 신용카드 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class CardEntry
{
    public String recordId;
    public String title;
    public String name;
    public String type;
    public String cardNumber;
    public String cardPassword;
    public String expiryDate;
    public String validDate;
    public String bank;
    public String phone;
    public String pin;
    public String creditLimit;
    public String cashLimit;
    public String website;
    public String interest;
    public String issueNum;
    public byte[] cipherKey;

    public CardEntry(String recordId, String title, String name, String type, String cardNumber, String cardPassword, String expiryDate, String validDate, String bank, String phone, String website, String pin, String creditLimit, String cashLimit, String interest, String issueNum, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.name = name;
        this.type = type;
        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
        this.expiryDate = expiryDate;
        this.validDate = validDate;
        this.bank = bank;
        this.phone = phone;
        this.pin = pin;
        this.creditLimit = creditLimit;
        this.cashLimit = cashLimit;
        this.website = website;
        this.interest = interest;
        this.issueNum = issueNum;
        this.cipherKey = cipherKey;
    }
}
