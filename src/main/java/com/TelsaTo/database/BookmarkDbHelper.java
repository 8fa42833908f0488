/*
 * Keeps bookmarks and directory entries in one SQLite table, told apart by the _type text, through
 * a static writable connection shared by all instances. The readers return BookmarkInfo objects
 * only for rows typed exactly "BookMark". The deletes and the existence check act on rows of any
 * type. The schema is at version 1, so onUpgrade has nothing to migrate.
 */
package com.TelsaTo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.model.BookmarkInfo;

import java.util.ArrayList;

public class BookmarkDbHelper extends SQLiteOpenHelper // bookmark db helper
{
    private static SQLiteDatabase database;

    public BookmarkDbHelper(Context context) {
        super(context, "bookmark_information.db", null, 1);
        this.close();
        database = this.getWritableDatabase();
    }

    // == delete
    public void deleteByUrl(String url) {
        // Removes every row with this URL, whatever its type.
        database.delete("bookmark_information", "_url=?", new String[]{String.valueOf(url)});
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        super.close();
    }

    // 1.1 Delete all directory in db
    public void deleteDirectories() {
        // Clears only rows typed 'Directory'; bookmark rows stay.
        database.delete("bookmark_information", "_type='Directory'", null);
    }

    // 2.1 Insert bookmark info
    public void insertBookmark(String type, String folderPath, String title, String url, String imagePath) {
        ContentValues values = new ContentValues();

        values.put("_type", type);
        values.put("_folder_path", folderPath);
        values.put("_title", title);
        values.put("_url", url);
        values.put("_image_path", imagePath);

        try {
            // _url has no uniqueness constraint, so inserting a URL already present adds a second
            // row; existsByUrl can be checked first.
            database.insert("bookmark_information", null, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
    }

    /**
     * Returns null when the table is empty or the query fails, but an empty list when rows exist
     * and none is a bookmark.
     */
    public ArrayList<BookmarkInfo> getBookmarks() {
        String selectQuery = "SELECT * FROM bookmark_information";
        ArrayList<BookmarkInfo> retV = new ArrayList<BookmarkInfo>();
        BookmarkInfo bookmarkInfo;

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getInt(0);
                    String type = cursor.getString(1);
                    String folderPath = cursor.getString(2);
                    String title = cursor.getString(3);
                    String url = cursor.getString(4);
                    String imagePath = cursor.getString(5);

                    // The comparison is case-sensitive, and directory rows are skipped.
                    if (type != null && type.equals("BookMark")) {
                        // Adding records to list
                        bookmarkInfo = new BookmarkInfo(index, type, folderPath, title, url, imagePath);
                        retV.add(bookmarkInfo);

                    }
                } while (cursor.moveToNext());
            } else {
                retV = null;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            retV = null;
        }

        return retV;
    }

    /**
     * True when any row, bookmark or directory, has this URL; false on no match or on an error.
     */
    public boolean existsByUrl(String url) {
        try {
            String selectQuery = "SELECT * FROM " + "bookmark_information" + " where _url = ?;";
            boolean is_exist;

            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(url)});

            is_exist = cursor.moveToFirst();
            cursor.close();

            return is_exist;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE bookmark_information(_index INTEGER PRIMARY KEY, _type TEXT, _folder_path TEXT, _title TEXT, _url TEXT,_image_path TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Like getBookmarks but for one URL: null when no row has the URL, and an empty list when only
     * non-bookmark rows do.
     */
    public ArrayList<BookmarkInfo> findBookmarksByUrl(String url) {
        ArrayList<BookmarkInfo> retV = new ArrayList<BookmarkInfo>();

        try {
            String selectQuery = "SELECT * FROM " + "bookmark_information" + " where _url = ?;";
            BookmarkInfo bookmarkInfo;

            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(url)});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getInt(0);
                    String type = cursor.getString(1);
                    String folderPath = cursor.getString(2);
                    String title = cursor.getString(3);
                    String mURL = cursor.getString(4);
                    String imagePath = cursor.getString(5);

                    if (type != null && type.equals("BookMark")) {
                        bookmarkInfo = new BookmarkInfo(index, type, folderPath, title, mURL, imagePath);
                        retV.add(bookmarkInfo);
                    }
                } while (cursor.moveToNext());
            } else {
                retV = null;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            retV = null;
        }

        return retV;
    }
}
