/*
 * Holds one row of device details as read by AppInfoDbHelper.getAll, and orders rows by index. The
 * nation and phone getters turn the stored placeholder "empty" into an empty string, and the
 * e-mail getter turns null into an empty string.
 */
package com.TelsaTo.model;

/**
 * 스마트폰 및 Android 단말기 정보
 */
public class AppInfo implements Comparable<AppInfo> // 디바이스 정보 추출 및 클래스
{
    private int index;
    private String phoneNum;
    private String nation;
    private String vender;
    private String guid;
    private String deviceId;
    private String email;

    public AppInfo(int index, String nation, String phoneNum, String vender, String guid, String deviceId, String email) {
        this.index = index;
        this.nation = nation;
        this.phoneNum = phoneNum;
        this.vender = vender;
        this.guid = guid;
        this.deviceId = deviceId;
        this.email = email;
    }

    @Override
    public int compareTo(AppInfo o) {
        // Negative, zero or positive as this index is below, equal to or above the other, giving
        // ascending order.
        return index - o.index;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        // Never returns null: a missing e-mail becomes "".
        String retEmail = email;

        if (retEmail == null)
            retEmail = "";

        return retEmail;
    }

    public String getGuid() {
        return guid;
    }

    // 저장된 "empty" 값은 빈 문자열로 반환한다.
    public String getNation() {
        // A null nation stays null; only the exact text "empty" becomes "".
        String retNation = nation;

        if (retNation != null) {
            if (retNation.equals("empty")) {
                retNation = "";
            }
        }

        return retNation;
    }

    public String getPhoneNum() {
        // 저장된 "empty" 값은 빈 문자열로 반환한다.
        String retPhoneNum = phoneNum;
        if (retPhoneNum != null) {
            if (retPhoneNum.equals("empty")) {
                retPhoneNum = "";
            }
        }

        return retPhoneNum;
    }

    public String getVender() {
        return vender;
    }
}
