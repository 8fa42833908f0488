/*
 * Stores device details (nation, phone number, vendor, guid, device id and e-mail) in a SQLite
 * table through one static writable connection. Every update method writes only the row whose
 * _index is 1, so the table serves as a single record. After each update, AppState.appInfoList is
 * refreshed through the helper held in AppState.appInfoDb. getAll also recomputes the static
 * nextIndex from the rows it reads. Upgrading from version 1 keeps the columns but deletes every
 * row.
 */
package com.TelsaTo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.model.AppInfo;
import com.TelsaTo.utility.AppState;

import java.util.ArrayList;

public class AppInfoDbHelper extends SQLiteOpenHelper // smartphone information
{
    private static SQLiteDatabase database;
    /**
     * Recomputed by getAll on each read; see the trace there.
     */
    public static int nextIndex = 1;

    public AppInfoDbHelper(Context context) {
        super(context, "app_information.db", null, 2);
        // Closes any connection left in the shared static field before opening a new one.
        this.close();
        database = this.getWritableDatabase();
    }

    /**
     * Removes every row. Because _index is not AUTOINCREMENT, the next insert into the emptied
     * table gets _index 1 again, which is the row the update methods target.
     */
    public void deleteAll() {
        String query = "delete from app_information;";
        database.execSQL(query);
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
     * No _index is given, so SQLite assigns it. Insert failures are swallowed and leave the table
     * unchanged.
     */
    public void insert(String nation, String phone_num, String vender, String guid, String email, String device_id) {
        ContentValues values = new ContentValues();
        values.put("_nation", nation);
        values.put("_phonenum", phone_num);
        values.put("_vender", vender);
        values.put("_guid", guid);
        values.put("_device_id", device_id);
        values.put("_email", email);

        try {
            database.insert("app_information", null, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
    }

    public void updateDeviceId(String deviceId) {
        ContentValues values = new ContentValues();
        values.put("_device_id", deviceId);

        try {
            // Targets only _index 1; if that row is absent, nothing is written and no error is
            // raised.
            database.update("app_information", values, "_index=1", null);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
        // Rereads the table into the shared list; AppState.appInfoDb must already hold a helper.
        AppState.appInfoList = AppState.appInfoDb.getAll();
    }

    public void updateEmail(String email) {
        ContentValues values = new ContentValues();
        values.put("_email", email);

        try {
            database.update("app_information", values, "_index=1", null);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
        AppState.appInfoList = AppState.appInfoDb.getAll();
    }

    public void updateNation(String nation) {
        ContentValues values = new ContentValues();
        values.put("_nation", nation);

        try {
            database.update("app_information", values, "_index=1", null);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
        AppState.appInfoList = AppState.appInfoDb.getAll();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE app_information(_index INTEGER PRIMARY KEY, _nation varchar(32), _phonenum varchar(32), _vender varchar(32) , _guid varchar(32),_device_id varchar(32),_email varchar(32))";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            try {
                db.beginTransaction();

                db.execSQL("delete from app_information");

                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updatePhoneNum(String phoneNum) {
        // A null or empty number is ignored, leaving both the row and the shared list as they
        // were.
        if (phoneNum != null && !phoneNum.equals("")) {
            ContentValues values = new ContentValues();
            values.put("_phonenum", phoneNum);

            try {
                database.update("app_information", values, "_index=1", null);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            values.clear();
            AppState.appInfoList = AppState.appInfoDb.getAll();
        }
    }

    public void updateVender(String vender) {
        ContentValues values = new ContentValues();
        values.put("_vender", vender);

        try {
            database.update("app_information", values, "_index=1", null);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
        AppState.appInfoList = AppState.appInfoDb.getAll();
    }

    /**
     * 저장된 단말기 정보를 모두 조회한다.
     */
    public ArrayList<AppInfo> getAll() {
        String selectQuery = "SELECT * FROM app_information";
        ArrayList<AppInfo> retV = new ArrayList<AppInfo>();
        AppInfo appInfo;
        // Reset before each read, then raised once for each row whose index is not above it. Rows
        // read as 1, 2, 3 give 4; rows read as 1, 5 stop at 2, because 5 is above the running
        // value.
        nextIndex = 1;

        try {
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getInt(0);
                    String nation = cursor.getString(1);
                    String phoneNum = cursor.getString(2);
                    String vender = cursor.getString(3);
                    String guid = cursor.getString(4);
                    String deviceId = cursor.getString(5);
                    String email = cursor.getString(6);

                    // Next index 를 계산한다.
                    if (index <= nextIndex) {
                        nextIndex++;
                    }

                    // Adding records to list
                    appInfo = new AppInfo(index, nation, phoneNum, vender, guid, deviceId, email);
                    retV.add(appInfo);
                } while (cursor.moveToNext());
            } else {
                // An empty table yields null rather than an empty list, and so does a failed
                // query.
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
