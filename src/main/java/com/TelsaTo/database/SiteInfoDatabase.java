package com.TelsaTo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.model.StringPair;

import java.util.ArrayList;

/**
 * Wraps the single-table site_information database and keeps one open handle in a static field
 * shared by every instance.
 */
public class SiteInfoDatabase extends SQLiteOpenHelper {
    private static SQLiteDatabase database;
    public SiteInfoDatabase(Context context) {
        super(context, "site_information.db", null, 1);
        // Any handle opened by an earlier instance is closed first, so only the newest helper's
        // writable database is used afterwards.
        close();
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createQuery =
                "CREATE TABLE site_information(_index INTEGER PRIMARY KEY AUTOINCREMENT, _nation_code TEXT, "
                        + "_keyword TEXT, _url TEXT)";
        db.execSQL(createQuery);
    }

    /**
     * Returns null when no row matches or when the query throws, never an empty list, so callers
     * must check for null.
     */
    public ArrayList<StringPair> findSitesByNationCode(String nationCode){
        ArrayList<StringPair> result = null;
        try{
            String selectQuery = "SELECT * FROM site_information WHERE _nation_code = ?";
            Cursor localCursor = database.rawQuery(selectQuery, new String[]{String.valueOf(nationCode)});
            ArrayList<StringPair> sites = new ArrayList<>();
            if(localCursor.moveToFirst()){
                do{
                    // Column indexes follow the CREATE TABLE order; index 0 is the autoincrement
                    // _index and is skipped.
                    String nation_code = localCursor.getString(1);
                    String keyword = localCursor.getString(2);
                    String url = localCursor.getString(3);

                    sites.add(new StringPair(nation_code, keyword, url));
                }while(localCursor.moveToNext());
            }else{
                sites = null;
            }
            localCursor.close();
            result = sites;
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            // Cleared so a later close() from another instance does not close the handle twice.
            database = null;
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
