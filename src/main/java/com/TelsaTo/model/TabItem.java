package com.TelsaTo.model;

/**
 * 브라우저 탭 정보. timestamp also names the tab's saved screenshots ("<timestamp>.jpg" and
 * "half_<timestamp>.jpg"); the list is kept as JSON (Gson) in the "urlList" preferences.
 */
public class TabItem
{
    public String timestamp;
    public String url;
    public String title;

    public TabItem(String timestamp, String url, String title)
    {
        this.timestamp = timestamp;
        this.url = url;
        this.title = title;
    }
}
