/*
 * Opens a keyword database at schema version 3 whose table has the same columns as the keyword
 * table, through a static connection that the constructor resets. It provides no queries of its
 * own. Upgrading from version 1 or 2 adds the _chosung column and sets
 * AppState.chosungColumnAdded.
 */
package com.TelsaTo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.utility.AppState;

public class EnKeywordDbHelper extends SQLiteOpenHelper {
    private static SQLiteDatabase database;

    public EnKeywordDbHelper(Context context) {
        super(context, "en_keyword_information.db", null, 3);
        this.close();
        database = this.getWritableDatabase();
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE en_keyword_information(_index INTEGER PRIMARY KEY, _keyword TEXT, _nationcode TEXT, _chosung TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 || oldVersion == 2) {
            try {
                db.beginTransaction();

                db.execSQL("ALTER TABLE en_keyword_information ADD COLUMN _chosung TEXT");

                db.setTransactionSuccessful();

                // Set only after the ALTER statement returns; existing rows get null in the new
                // column.
                AppState.chosungColumnAdded = true;
            } catch (IllegalStateException e) {
            } finally {
                db.endTransaction();
            }
        }
    }
}
