package com.TelsaTo.model;

/**
 * 접근한 앱 정보 (access_app_information 한 행)
 * The arguments follow the table's columns (_index, _packageName, _domain, _appName, _favicon,
 * _logo_url); the keyboard reads the last three as the icon type, the favicon URL and the server
 * icon path.
 */
public class AccessAppInfo
{
    public int index;
    public String packageName;
    public String iconType;
    public String faviconUrl;
    public String iconPath;

    public AccessAppInfo(int index, String packageName, String domain, String appName, String favicon, String logoUrl)
    {
        this.index = index;
        this.packageName = packageName;
        this.iconType = appName;
        this.faviconUrl = favicon;
        this.iconPath = logoUrl;
    }
}
