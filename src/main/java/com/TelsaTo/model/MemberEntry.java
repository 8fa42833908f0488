package com.TelsaTo.model;

/**
 * 안전 메모 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class MemberEntry
{
    public String recordId;
    public String title;
    public String subject;
    public String contents;
    public byte[] cipherKey;

    public MemberEntry(String recordId, String title, String subject, String contents, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.subject = subject;
        this.contents = contents;
        this.cipherKey = cipherKey;
    }
}
