/*
 * Holds one bookmark row for BookmarkDbHelper and sorts by index in ascending order.
 */
package com.TelsaTo.model;

/**
 * 북마크 정보
 */
public class BookmarkInfo implements Comparable<BookmarkInfo>
{
    public int index;
    public String folderPath = null;
    public String title = null;
    public String url = null;
    public String imagePath = null;

    /**
     * The type argument is accepted but not kept, so an instance does not record its type.
     */
    public BookmarkInfo(int index, String type, String folderPath, String title, String url, String imagePath)
    {
        this.index = index;
        this.folderPath = folderPath;
        this.title = title;
        this.url = url;
        this.imagePath = imagePath;
    }

    @Override
    public int compareTo(BookmarkInfo o) {
        return index - o.index;
    }
}
