package com.TelsaTo.model;

/**
 * 주소록 정보 (지갑 항목)
 * The fields follow the order of the packed record (see SecuHalfDataHelper); recordId is the
 * stored _index and cipherKey the half of the encrypted record kept on this device. The header
 * and user code of the packed record are accepted but not kept.
 */
public class AddressData
{
    public String recordId;
    public String title;
    public String lastName;
    public String initial;
    public String firstName;
    public String sex;
    public String birthday;
    public String job;
    public String company;
    public String dept;
    public String position;
    public String address;
    public String state;
    public String city;
    public String street;
    public String phone;
    public String homePhone;
    public String mobilePhone;
    public String workPhone;
    public String username;
    public String question;
    public String answer;
    public String email;
    public String website;
    public byte[] cipherKey;

    public AddressData(String recordId, String title, String lastName, String initial, String firstName, String sex, String birthday, String job, String company, String dept, String position, String address, String state, String city, String street, String phone, String homePhone, String mobilePhone, String workPhone, String username, String question, String answer, String email, String website, String header, String userCode, byte[] cipherKey)
    {
        this.recordId = recordId;
        this.title = title;
        this.lastName = lastName;
        this.initial = initial;
        this.firstName = firstName;
        this.sex = sex;
        this.birthday = birthday;
        this.job = job;
        this.company = company;
        this.dept = dept;
        this.position = position;
        this.address = address;
        this.state = state;
        this.city = city;
        this.street = street;
        this.phone = phone;
        this.homePhone = homePhone;
        this.mobilePhone = mobilePhone;
        this.workPhone = workPhone;
        this.username = username;
        this.question = question;
        this.answer = answer;
        this.email = email;
        this.website = website;
        this.cipherKey = cipherKey;
    }
}
