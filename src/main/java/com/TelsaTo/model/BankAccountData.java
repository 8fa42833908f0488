package com.TelsaTo.model;

/**
 * 은행 계좌 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class BankAccountData
{
    public String recordId;
    public String title;
    public String bankName;
    public String holderName;
    public String accountType;
    public String bankCode;
    public String accountNumber;
    public String swift;
    public String iban;
    public String pin;
    public String phone;
    public String address;
    public byte[] cipherKey;

    public BankAccountData(String recordId, String title, String bankName, String holderName, String accountType, String bankCode, String accountNumber, String swift, String iban, String pin, String phone, String address, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.bankName = bankName;
        this.holderName = holderName;
        this.accountType = accountType;
        this.bankCode = bankCode;
        this.accountNumber = accountNumber;
        this.swift = swift;
        this.iban = iban;
        this.pin = pin;
        this.phone = phone;
        this.address = address;
        this.cipherKey = cipherKey;
    }
}
