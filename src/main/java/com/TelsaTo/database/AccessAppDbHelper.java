/*
 * Keeps a SQLite table of apps, one row per package and domain with an app name, a Base64 favicon
 * and a logo URL. It mirrors that table into two shared maps in AppState, one keyed by domain and
 * one by package name. All methods use one static writable connection that the constructor opens.
 * Every write path ends in reloadCache, which rereads the whole table and rebuilds both maps.
 * Schema version 2 added the logo column, and upgrading from version 1 also empties the table.
 */
package com.TelsaTo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.model.AccessAppInfo;
import com.TelsaTo.utility.AppState;

import java.util.HashMap;

/**
 * 접근 가능한 Android app. 목록을 관리한다.
 */
public class AccessAppDbHelper extends SQLiteOpenHelper {
    /**
     * Shared by every instance, so constructing a new helper closes and replaces the connection
     * that any earlier instance was using.
     */
    private static SQLiteDatabase database;

    public AccessAppDbHelper(Context context) {
        // Version 2: getWritableDatabase below runs onCreate for a new file, or onUpgrade for a
        // version 1 file.
        super(context, "access_app_information.db", null, 2);
        this.close();
        database = this.getWritableDatabase();
    }

    /**
     * Returns the row id for this domain. On a cache miss it inserts a row and returns its id, or
     * -1 if the insert fails. On a hit it returns the cached index and writes nothing, so the
     * other arguments are ignored for a known domain.
     */
    public long saveAppInfo(String packageName, String domain, String appName, String faviconBase64, String logoUrl) {
        AccessAppInfo accessAppInfo = null;

        // A null cache, as reloadCache leaves it for an empty table, counts as a miss and leads to
        // an insert.
        if (AppState.accessAppsByDomain != null)
            accessAppInfo = AppState.accessAppsByDomain.get(domain);

        // 처음 접근한 App이면 DB 및 Map Cache에 저장한다.
        if (accessAppInfo == null) {
            ContentValues values = new ContentValues();
            values.put("_packageName", packageName);
            values.put("_domain", domain);
            values.put("_appName", appName);
            values.put("_favicon", faviconBase64);
            values.put("_logo_url", logoUrl);

            long newRowId = -1;

            try {
                newRowId = database.insert("access_app_information", null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            values.clear();
            // Rebuilds both maps so the new row can be found by domain and by package name.
            AppState.accessAppsByDomain = reloadCache();
            return newRowId;
        } else {
            AppState.accessAppsByDomain = reloadCache();
            return accessAppInfo.index;
        }
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        super.close();
    }

    /**
     * Reads every row into a new map keyed by domain and refills the package map. When rows share
     * a domain or package, the last row read wins. An empty table or a failed query yields null
     * and sets the package map to null, so callers must test for null, not for an empty map.
     */
    public HashMap<String, AccessAppInfo> reloadCache() {
        String selectQuery = "SELECT * FROM access_app_information";
        HashMap<String, AccessAppInfo> retV = new HashMap<String, AccessAppInfo>();

        if (AppState.accessAppsByPackage == null) {
            AppState.accessAppsByPackage = new HashMap<String, AccessAppInfo>();
        } else {
            AppState.accessAppsByPackage.clear();
        }

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            AccessAppInfo accessAppInfo;

            // looping through all rows and adding to map
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position. This matches the onCreate order and the
                    // upgraded table too, because ALTER TABLE appends _logo_url last.
                    int index = cursor.getInt(0);
                    String packageName = cursor.getString(1);
                    String domain = cursor.getString(2);
                    String appName = cursor.getString(3);
                    String faviconBase64 = cursor.getString(4);
                    String logoUrl = cursor.getString(5);
                    accessAppInfo = new AccessAppInfo(index, packageName, domain, appName, faviconBase64, logoUrl);
                    retV.put(domain, accessAppInfo);
                    // Map에 app package name을 기억한다.
                    AppState.accessAppsByPackage.put(packageName, accessAppInfo);
                } while (cursor.moveToNext());
            } else {
                AppState.accessAppsByPackage.clear();
                AppState.accessAppsByPackage = null;
                retV = null;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppState.accessAppsByPackage.clear();
            AppState.accessAppsByPackage = null;
            retV = null;
        }

        return retV;
    }

    /**
     * 입력받은 domain에 해당하는 app 정보를 가져온다.
     */
    public AccessAppInfo findByDomain(String domain) {
        String selectQuery;
        AccessAppInfo accessAppInfo = null;

        // Only the first matching row is used; the result is null when nothing matches or the
        // query throws.
        selectQuery = "SELECT * FROM " + "access_app_information" + " where _domain = ?;";

        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(domain)});

            if (cursor.moveToFirst()) {
                int index = cursor.getInt(0);
                String packageName = cursor.getString(1);
                String domainStr = cursor.getString(2);
                String appName = cursor.getString(3);
                String faviconBase64 = cursor.getString(4);
                String logoUrl = cursor.getString(5);
                accessAppInfo = new AccessAppInfo(index, packageName, domainStr, appName, faviconBase64, logoUrl);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accessAppInfo;
    }

    /**
     * 설치된 app의 package 명으로 domain 를 조회 한다.
     */
    public String findDomainByPackage(String packageName) {
        // Returns "" rather than null when no row matches, the stored domain is null, or the query
        // fails.
        String retV = "";
        String selectQuery = "SELECT _domain FROM " + "access_app_information" + " where _packageName = ?;";

        try {
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(packageName)});

            if (cursor.moveToFirst()) {
                retV = cursor.getString(0);

                if (retV == null) {
                    retV = "";
                }

                cursor.close();
                return retV;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retV;
    }

    public void updateFaviconAndLogo(String packageName, String faviconBase64, String logoUrl) {
        ContentValues values = new ContentValues();
        values.put("_favicon", faviconBase64);
        values.put("_logo_url", logoUrl);
        // Changes every row with this package name, then rebuilds the maps so they carry the new
        // images.
        database.update("access_app_information", values, "_packageName=?", new String[]{String.valueOf(packageName)});

        AppState.accessAppsByDomain = reloadCache();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _index is an INTEGER PRIMARY KEY, so SQLite fills it with the row id when saveAppInfo
        // inserts without it.
        String query = "CREATE TABLE access_app_information(_index INTEGER PRIMARY KEY, _packageName varchar(32), _domain varchar(32), " + "_appName varchar(32), _favicon TEXT, _logo_url TEXT);";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1, the logo column is added and all rows are deleted in one transaction, so
        // apps are collected again afterwards.
        if (oldVersion == 1) {
            try {
                db.beginTransaction();
                db.execSQL("ALTER TABLE access_app_information ADD COLUMN _logo_url TEXT");
                db.execSQL("delete from access_app_information");

                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
            } finally {
                db.endTransaction();
            }
        }
    }
}
