package com.TelsaTo.model;

/**
 * 사이트 계정 정보: one row of login_information, and the same sixteen values for the backup and
 * sync items. idHash is the Base64 SHA-256 of the ID, id and pw the halves of the encrypted ID
 * and password kept on this device, mail the server's record number (null while the account is
 * only local). Backup and sync items keep their group / icon number in registDate and their type
 * / icon colour in visitCount.
 */
public class AccountInfo
{
    public int index;
    public String code;
    public int registDate;
    public int visitCount;
    public String idDisplay;
    public byte[] idHash;
    public byte[] id;
    public byte[] pw;
    public String domain;
    public String title;
    public String url;
    public String logoUrl;
    public String favicon;
    public String mail;
    public String purpose;
    public int pwLv;

    public AccountInfo(int index, String code, int registDate, int visitCount, String idDisplay, byte[] idHash, byte[] id, byte[] pw,
                       String domain, String title, String url, String logoUrl, String favicon, String mail, String purpose, int pwLv)
    {
        this.index = index;
        this.code = code;
        this.registDate = registDate;
        this.visitCount = visitCount;
        this.idDisplay = idDisplay;
        this.idHash = idHash;
        this.id = id;
        this.pw = pw;
        this.domain = domain;
        this.title = title;
        this.url = url;
        this.logoUrl = logoUrl;
        this.favicon = favicon;
        this.mail = mail;
        this.purpose = purpose;
        this.pwLv = pwLv;
    }
}
