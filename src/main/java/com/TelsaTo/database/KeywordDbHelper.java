/*
 * Stores keywords with a nation code and an initial-consonant string (_chosung) in a SQLite table
 * behind a static writable connection. searchKeywords first narrows rows in SQL by a _chosung
 * substring and the nation code. It then keeps, in Java, only rows whose keyword or initial
 * consonants contain the typed text, recording where the match starts and how long it is.
 * updateChosungs recomputes _chosung for a batch of keywords in one transaction; this pairs with
 * the column added on upgrade from version 1 or 2.
 */
package com.TelsaTo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.model.KeywordInfo;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class KeywordDbHelper extends SQLiteOpenHelper // keyword DB
{
    private static SQLiteDatabase database;

    public KeywordDbHelper(Context context) {
        super(context, "keyword_information.db", null, 3);
        this.close();
        database = this.getWritableDatabase();
    }

    // == Delete Keyword Info
    public void deleteKeyword(String index, String keyword, String nationCode) {
        // Deletes by _index alone; an index that is not present deletes nothing.
        database.delete("keyword_information", "_index=?", new String[]{String.valueOf(index)});
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        super.close();
    }

    // == Insert Keyword Info
    public long insertKeyword(String index, String keyword, String nationcode, String chosung) {
        // Stays 0 only if an exception escapes. SQLiteDatabase.insert itself returns -1 when the
        // row cannot be written, for example when the index is already taken.
        long newRowId = 0;
        ContentValues values = new ContentValues();

        // The caller supplies _index as text; the column's integer affinity stores numeric text as
        // an integer.
        values.put("_index", index);
        values.put("_keyword", keyword);
        values.put("_nationcode", nationcode);
        values.put("_chosung", chosung);

        try {
            newRowId = database.insert("keyword_information", null, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
        return newRowId;
    }

    /**
     * Returns null for an empty table or a failed query.
     */
    public ArrayList<KeywordInfo> getAllKeywords() {
        String selectQuery = "SELECT * FROM keyword_information";
        ArrayList<KeywordInfo> retV = new ArrayList<KeywordInfo>();
        KeywordInfo keywordInfo;

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getInt(0);
                    String keyword = cursor.getString(1);
                    String nation = cursor.getString(2);
                    String chosung = cursor.getString(3);
                    keywordInfo = new KeywordInfo(index, keyword, nation, chosung);

                    // Adding records to list
                    retV.add(keywordInfo);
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

    // 주어진 조건에 맞는 레코드를 찾아서 ArrayList를 반환한다.
    public ArrayList<KeywordInfo> searchKeywords(String chosungStr, String keywordStr, String nationCode) {
        String sqlQuery;
        ArrayList<KeywordInfo> retV = new ArrayList<KeywordInfo>();
        KeywordInfo keywordInfo;

        // chosungStr로 필드를 매칭시켜 일단 가져 온후,
        // Java로 keywordStr이 시작하는 matchStart를 찾아낸다.
        // matchLength는 keywordString의 총 길이를 설정

        try {
            if (nationCode.equals("KR")) {
                // For KR, rows saved under the code ko are searched as well.
                sqlQuery = "SELECT * FROM " + "keyword_information" + " WHERE " + "_chosung" + " LIKE ? AND " + "(" + "_nationcode" + " = ? OR " + "_nationcode" + " = '"
                        + "ko" + "')";
            } else {
                sqlQuery = "SELECT * FROM " + "keyword_information" + " WHERE " + "_chosung" + " LIKE ? AND " + "_nationcode" + " = ?";
            }

            // chosungStr is wrapped in % for a contains match, so any % or _ inside it also acts
            // as a LIKE wildcard.
            Cursor cursor = database.rawQuery(sqlQuery, new String[]{"%" + chosungStr + "%", nationCode});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getInt(0);
                    String keyword = cursor.getString(1);
                    String nation = cursor.getString(2);
                    String chosung = cursor.getString(3);

                    keywordInfo = new KeywordInfo(index, keyword, nation, chosung);
                    // keywordStr is not lowercased here, so it must already be lower case to match
                    // letters. For keyword "Hello" and keywordStr "ll", this gives matchStart 2
                    // and matchLength 2.
                    int keywordMatch = keywordInfo.keyword.toLowerCase(Locale.getDefault()).indexOf(keywordStr);
                    int chosungMatch = AppUtils.toInitialConsonants(keywordInfo.keyword).toLowerCase(Locale.getDefault()).indexOf(keywordStr);
                    // A match in the keyword itself takes precedence over a match in its initial
                    // consonants.
                    if (keywordMatch != -1) {
                        keywordInfo.matchStart = keywordMatch;
                        keywordInfo.matchLength = keywordStr.length();
                    } else if (chosungMatch != -1) {
                        keywordInfo.matchStart = chosungMatch;
                        keywordInfo.matchLength = keywordStr.length();
                    } else {
                        // In a do-while loop, continue jumps to the moveToNext test, so the loop
                        // goes on with the next row.
                        continue;
                    }

                    // Adding records to list
                    retV.add(keywordInfo);
                } while (cursor.moveToNext());
            } else {
                // 레코드를 찾지 못하면 null 반환
                retV = null;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            retV = null;
        }

        // Null when SQL finds no rows, but possibly an empty list when rows are found and none
        // contains keywordStr.
        return retV;
    }

    // 주어진 레코드들의 chosung 을 DB 에 update 한다.
    public void updateChosungs(ArrayList<KeywordInfo> infos) {
        // All updates share one transaction. endTransaction commits them only if the loop
        // finished; otherwise every change in the batch is rolled back.
        database.beginTransaction();

        try {
            for (int inx = 0; inx < infos.size(); inx++) {
                ContentValues values = new ContentValues();

                // The value is recomputed from each keyword, not taken from the passed object.
                String chosung = AppUtils.toInitialConsonants(infos.get(inx).keyword);
                values.put("_chosung", chosung);

                database.update("keyword_information", values, "_index=" + "'" + infos.get(inx).index + "'", null);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE keyword_information(_index INTEGER PRIMARY KEY, _keyword TEXT, _nationcode TEXT, _chosung TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 || oldVersion == 2) {
            try {
                db.beginTransaction();

                db.execSQL("ALTER TABLE keyword_information ADD COLUMN _chosung TEXT"); // chosung column 추가

                db.setTransactionSuccessful();

                AppState.chosungColumnAdded = true;
            } catch (IllegalStateException e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Overwrites keyword, nation code and initial consonants of the row with this index; nothing
     * changes when the index is absent.
     */
    public void updateKeyword(String index, String keyword, String nationCode, String chosung) {
        ContentValues values = new ContentValues();
        values.put("_keyword", keyword);
        values.put("_nationcode", nationCode);
        values.put("_chosung", chosung);

        database.update("keyword_information", values, "_index=?", new String[]{String.valueOf(index)});
    }
}
