/*
 * Stores records of several kinds in one SQLite table and turns them into the model objects the
 * rest of the app works with. insertRecord and updateRecord pass every value through the AppUtils
 * cipher helpers before writing. exportAll and reloadCache read rows back through encryptToString
 * and encryptToBytes; exportAll packs them into one length-prefixed byte array, and reloadCache
 * rebuilds the static lists in AppState. The decode methods parse a payload byte array into a
 * fully filled model object, and all of them share one header-and-length-prefix layout. Every
 * method uses the static connection opened by the constructor, so a helper must be constructed,
 * and not yet closed, before anything else is called.
 */
package com.TelsaTo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TelsaTo.model.AccountEntry;
import com.TelsaTo.model.AddressData;
import com.TelsaTo.model.BankAccountData;
import com.TelsaTo.model.BasicRecord;
import com.TelsaTo.model.CardEntry;
import com.TelsaTo.model.CompactRecord;
import com.TelsaTo.model.MemberEntry;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SecuHalfDataHelper extends SQLiteOpenHelper {
    /**
     * Static, so all instances share one connection: the newest constructor replaces it, and
     * close() on any instance sets it to null for every instance. No method checks it for null, so
     * any call made after close() and before the next construction fails with a
     * NullPointerException.
     */
    private static SQLiteDatabase database;

    public SecuHalfDataHelper(Context paramContext) {
        // The file name and version 1 go to SQLiteOpenHelper, which calls onCreate the first time
        // the file is opened and onUpgrade only when this version number is higher than the stored
        // one.
        super(paramContext, "secu_half_data_information.db", null, 1);
        // Runs before the new connection is fetched, so whatever connection an earlier instance
        // left in the static field is closed and cleared first. The super.close() inside finds
        // nothing open yet on this new helper.
        close();
        // On first use this creates the file and runs onCreate, so the table exists before any
        // other method can touch it.
        database = getWritableDatabase();
    }

    // Serializes all rows as 6-digit length-prefixed fields, preceded by a 7-digit total length.
    public byte[] exportAll() {
        // Holds the chunks in output order: for each row, six pairs of a length header followed by
        // that field's bytes. Meanwhile i adds up their sizes so the final array can be allocated
        // once.
        List<byte[]> localObject = new ArrayList();
        int i = 0;

        Cursor localCursor = null;

        try {
            // There is no WHERE clause, so rows of every type are exported, in whatever order
            // SQLite returns them.
            localCursor = this.database.rawQuery("SELECT * FROM secu_half_data_information", null);

            if (localCursor.moveToFirst()) {
                do {
                    // Columns are read by position and follow the CREATE TABLE order: 0 _index, 1
                    // type, 2 payload, 3 to 5 the display columns. Only the payload goes through
                    // encryptToBytes.
                    String str1 = AppUtils.encryptToString(localCursor.getString(0));
                    String str2 = AppUtils.encryptToString(localCursor.getString(1));
                    byte[] arrayOfByte = AppUtils.encryptToBytes(localCursor.getString(2));
                    String str3 = AppUtils.encryptToString(localCursor.getString(3));
                    String str4 = AppUtils.encryptToString(localCursor.getString(4));
                    String str5 = AppUtils.encryptToString(localCursor.getString(5));
                    // i adds exactly 6 for every header, so padNumber's output must encode to six
                    // bytes. Otherwise the declared total and the real array size drift apart and
                    // the copy loop fails.
                    localObject.add(ByteUtils.padNumber(str1.getBytes("UTF-8").length, 6).getBytes("UTF-8"));
                    localObject.add(str1.getBytes("UTF-8"));
                    // The first three fields are used without a null check. A null there raises an
                    // exception, and the catch below turns it into a null return.
                    i = i + 6 + str1.getBytes("UTF-8").length;
                    localObject.add(ByteUtils.padNumber(str2.getBytes("UTF-8").length, 6).getBytes("UTF-8"));
                    localObject.add(str2.getBytes("UTF-8"));
                    i = i + 6 + str2.getBytes("UTF-8").length;
                    localObject.add(ByteUtils.padNumber(arrayOfByte.length, 6).getBytes("UTF-8"));
                    localObject.add(arrayOfByte);
                    i = i + 6 + arrayOfByte.length;

                    // A null display value is written as a zero-length header with no bytes after
                    // it. A reader therefore gets an empty field and cannot tell null apart from
                    // an empty string.
                    if (str3 != null) {
                        localObject.add(ByteUtils.padNumber(str3.getBytes("UTF-8").length, 6).getBytes("UTF-8"));
                        i += 6;
                        localObject.add(str3.getBytes("UTF-8"));
                        i += str3.getBytes("UTF-8").length;
                    } else {
                        localObject.add(ByteUtils.padNumber(0L, 6).getBytes("UTF-8"));
                        i += 6;
                    }

                    if (str4 != null) {
                        localObject.add(ByteUtils.padNumber(str4.getBytes("UTF-8").length, 6).getBytes("UTF-8"));
                        i += 6;
                        localObject.add(str4.getBytes("UTF-8"));
                        i += str4.getBytes("UTF-8").length;
                    } else {
                        localObject.add(ByteUtils.padNumber(0L, 6).getBytes("UTF-8"));
                        i += 6;
                    }

                    if (str5 != null) {
                        localObject.add(ByteUtils.padNumber(str5.getBytes("UTF-8").length, 6).getBytes("UTF-8"));
                        i += 6;
                        localObject.add(str5.getBytes("UTF-8"));
                        i += str5.getBytes("UTF-8").length;
                    } else {
                        localObject.add(ByteUtils.padNumber(0L, 6).getBytes("UTF-8"));
                        i += 6;
                    }
                } while (localCursor.moveToNext());

                // The finally block closes the cursor as well, which also covers the exception
                // path and the null-returning branch below.
                localCursor.close();

                if (i == 0) {
                    return null;
                } else {
                    // Example: one row whose six fields are 3, 4, 10, 0, 2 and 0 bytes long gives
                    // i = 6*6 + 19 = 55. The array is then 62 bytes: the 7-byte total, which holds
                    // 55 and not 62, followed by the 55-byte body.
                    byte[] arrayOfByte = new byte[i + 7];
                    System.arraycopy(ByteUtils.padNumber(i, 7).getBytes("UTF-8"), 0, arrayOfByte, 0, 7);
                    int j = 7;

                    // Copying in list order reproduces the header-then-bytes sequence built above.
                    // When the loop finishes, j equals i + 7, the length of the array.
                    for (int k = 0; k < localObject.size(); k++) {
                        System.arraycopy(localObject.get(k), 0, arrayOfByte, j, ((byte[]) localObject.get(k)).length);
                        j += ((byte[]) localObject.get(k)).length;
                    }

                    return arrayOfByte;
                }
            } else {
                return null;
            }
        } catch (Exception localException) {
            // Any failure returns null, the same result as an empty table, so callers cannot tell
            // the two apart.
            localException.printStackTrace();
            return null;
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
    }

    @Override
    public void close() {
        // Sets the shared static field to null, not just this instance's view of it, so every
        // helper loses its connection until a new one is constructed.
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

        super.close();
    }

    // Record layout: 4-byte and 2-byte header, then fields each prefixed by a 6-digit length.
    public AddressData decodeFullRecord(String index, byte[] data) {
        try {
            String str21 = new String(data, 0, 4, "UTF-8").trim();
            String str22 = new String(data, 4, 2, "UTF-8").trim();
            // Each field's end offset is its parsed length plus its start offset, and the next
            // length header begins right at that end. Example: if bytes 6 to 11 hold the text
            // 000003, j = 15 and field 1 is bytes 12 to 14. If bytes 15 to 20 then read 2, k = 23
            // and field 2 is bytes 21 to 22.
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            int n = Integer.parseInt(new String(data, m, 6, "UTF-8").trim()) + (m + 6);
            String str4 = new String(data, m + 6, n - (m + 6), "UTF-8").trim();
            int i1 = Integer.parseInt(new String(data, n, 6, "UTF-8").trim()) + (n + 6);
            String str5 = new String(data, n + 6, i1 - (n + 6), "UTF-8").trim();
            int i2 = Integer.parseInt(new String(data, i1, 6, "UTF-8").trim()) + (i1 + 6);
            String str6 = new String(data, i1 + 6, i2 - (i1 + 6), "UTF-8").trim();
            int i3 = Integer.parseInt(new String(data, i2, 6, "UTF-8").trim()) + (i2 + 6);
            String str7 = new String(data, i2 + 6, i3 - (i2 + 6), "UTF-8").trim();
            int i4 = Integer.parseInt(new String(data, i3, 6, "UTF-8").trim()) + (i3 + 6);
            String str8 = new String(data, i3 + 6, i4 - (i3 + 6), "UTF-8").trim();
            int i5 = Integer.parseInt(new String(data, i4, 6, "UTF-8").trim()) + (i4 + 6);
            String str9 = new String(data, i4 + 6, i5 - (i4 + 6), "UTF-8").trim();
            int i6 = Integer.parseInt(new String(data, i5, 6, "UTF-8").trim()) + (i5 + 6);
            String str10 = new String(data, i5 + 6, i6 - (i5 + 6), "UTF-8").trim();
            int i7 = Integer.parseInt(new String(data, i6, 6, "UTF-8").trim()) + (i6 + 6);
            String str11 = new String(data, i6 + 6, i7 - (i6 + 6), "UTF-8").trim();
            int i8 = Integer.parseInt(new String(data, i7, 6, "UTF-8").trim()) + (i7 + 6);
            String str12 = new String(data, i7 + 6, i8 - (i7 + 6), "UTF-8").trim();
            int i9 = Integer.parseInt(new String(data, i8, 6, "UTF-8").trim()) + (i8 + 6);
            String str13 = new String(data, i8 + 6, i9 - (i8 + 6), "UTF-8").trim();
            int i10 = Integer.parseInt(new String(data, i9, 6, "UTF-8").trim()) + (i9 + 6);
            String str14 = new String(data, i9 + 6, i10 - (i9 + 6), "UTF-8").trim();
            int i11 = Integer.parseInt(new String(data, i10, 6, "UTF-8").trim()) + (i10 + 6);
            String str15 = new String(data, i10 + 6, i11 - (i10 + 6), "UTF-8").trim();
            int i12 = Integer.parseInt(new String(data, i11, 6, "UTF-8").trim()) + (i11 + 6);
            String str16 = new String(data, i11 + 6, i12 - (i11 + 6), "UTF-8").trim();
            int i13 = Integer.parseInt(new String(data, i12, 6, "UTF-8").trim()) + (i12 + 6);
            String str17 = new String(data, i12 + 6, i13 - (i12 + 6), "UTF-8").trim();
            int i14 = Integer.parseInt(new String(data, i13, 6, "UTF-8").trim()) + (i13 + 6);
            String str18 = new String(data, i13 + 6, i14 - (i13 + 6), "UTF-8").trim();
            int i15 = Integer.parseInt(new String(data, i14, 6, "UTF-8").trim()) + (i14 + 6);
            String str19 = new String(data, i14 + 6, i15 - (i14 + 6), "UTF-8").trim();
            int i16 = Integer.parseInt(new String(data, i15, 6, "UTF-8").trim()) + (i15 + 6);
            String str20 = new String(data, i15 + 6, i16 - (i15 + 6), "UTF-8").trim();
            int i17 = Integer.parseInt(new String(data, i16, 6, "UTF-8").trim()) + (i16 + 6);
            String str23 = new String(data, i16 + 6, i17 - (i16 + 6), "UTF-8").trim();
            int i18 = Integer.parseInt(new String(data, i17, 6, "UTF-8").trim()) + (i17 + 6);
            String str24 = new String(data, i17 + 6, i18 - (i17 + 6), "UTF-8").trim();
            int i19 = Integer.parseInt(new String(data, i18, 6, "UTF-8").trim()) + (i18 + 6);
            String str25 = new String(data, i18 + 6, i19 - (i18 + 6), "UTF-8").trim();
            // The two header strings go after the 23 fields in the constructor's argument list,
            // just before the null payload.
            return new AddressData(index, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, str15, str16, str17, str18, str19, str20, str23, str24, str25, str21, str22, null);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same layout as decodeFullRecord but reads 11 fields into a BankAccountData. The
     * header strings come after them and the payload is null. Any parse or range failure returns
     * null.
     */
    public BankAccountData decodeNarrowRecord(String index, byte[] data) {
        try {
            String str12 = new String(data, 0, 4, "UTF-8").trim();
            String str13 = new String(data, 4, 2, "UTF-8").trim();
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            int n = Integer.parseInt(new String(data, m, 6, "UTF-8").trim()) + (m + 6);
            String str4 = new String(data, m + 6, n - (m + 6), "UTF-8").trim();
            int i1 = Integer.parseInt(new String(data, n, 6, "UTF-8").trim()) + (n + 6);
            String str5 = new String(data, n + 6, i1 - (n + 6), "UTF-8").trim();
            int i2 = Integer.parseInt(new String(data, i1, 6, "UTF-8").trim()) + (i1 + 6);
            String str6 = new String(data, i1 + 6, i2 - (i1 + 6), "UTF-8").trim();
            int i3 = Integer.parseInt(new String(data, i2, 6, "UTF-8").trim()) + (i2 + 6);
            String str7 = new String(data, i2 + 6, i3 - (i2 + 6), "UTF-8").trim();
            int i4 = Integer.parseInt(new String(data, i3, 6, "UTF-8").trim()) + (i3 + 6);
            String str8 = new String(data, i3 + 6, i4 - (i3 + 6), "UTF-8").trim();
            int i5 = Integer.parseInt(new String(data, i4, 6, "UTF-8").trim()) + (i4 + 6);
            String str9 = new String(data, i4 + 6, i5 - (i4 + 6), "UTF-8").trim();
            int i6 = Integer.parseInt(new String(data, i5, 6, "UTF-8").trim()) + (i5 + 6);
            String str10 = new String(data, i5 + 6, i6 - (i5 + 6), "UTF-8").trim();
            int i7 = Integer.parseInt(new String(data, i6, 6, "UTF-8").trim()) + (i6 + 6);
            String str11 = new String(data, i6 + 6, i7 - (i6 + 6), "UTF-8").trim();
            return new BankAccountData(index, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, null);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same layout with 15 fields, building a CardEntry. The 4-byte and 2-byte header
     * strings are placed after the fields, followed by a null payload, and any failure returns
     * null.
     */
    public CardEntry decodeMediumRecord(String index, byte[] data) {
        try {
            String str16 = new String(data, 0, 4, "UTF-8").trim();
            String str17 = new String(data, 4, 2, "UTF-8").trim();
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            int n = Integer.parseInt(new String(data, m, 6, "UTF-8").trim()) + (m + 6);
            String str4 = new String(data, m + 6, n - (m + 6), "UTF-8").trim();
            int i1 = Integer.parseInt(new String(data, n, 6, "UTF-8").trim()) + (n + 6);
            String str5 = new String(data, n + 6, i1 - (n + 6), "UTF-8").trim();
            int i2 = Integer.parseInt(new String(data, i1, 6, "UTF-8").trim()) + (i1 + 6);
            String str6 = new String(data, i1 + 6, i2 - (i1 + 6), "UTF-8").trim();
            int i3 = Integer.parseInt(new String(data, i2, 6, "UTF-8").trim()) + (i2 + 6);
            String str7 = new String(data, i2 + 6, i3 - (i2 + 6), "UTF-8").trim();
            int i4 = Integer.parseInt(new String(data, i3, 6, "UTF-8").trim()) + (i3 + 6);
            String str8 = new String(data, i3 + 6, i4 - (i3 + 6), "UTF-8").trim();
            int i5 = Integer.parseInt(new String(data, i4, 6, "UTF-8").trim()) + (i4 + 6);
            String str9 = new String(data, i4 + 6, i5 - (i4 + 6), "UTF-8").trim();
            int i6 = Integer.parseInt(new String(data, i5, 6, "UTF-8").trim()) + (i5 + 6);
            String str10 = new String(data, i5 + 6, i6 - (i5 + 6), "UTF-8").trim();
            int i7 = Integer.parseInt(new String(data, i6, 6, "UTF-8").trim()) + (i6 + 6);
            String str11 = new String(data, i6 + 6, i7 - (i6 + 6), "UTF-8").trim();
            int i8 = Integer.parseInt(new String(data, i7, 6, "UTF-8").trim()) + (i7 + 6);
            String str12 = new String(data, i7 + 6, i8 - (i7 + 6), "UTF-8").trim();
            int i9 = Integer.parseInt(new String(data, i8, 6, "UTF-8").trim()) + (i8 + 6);
            String str13 = new String(data, i8 + 6, i9 - (i8 + 6), "UTF-8").trim();
            int i10 = Integer.parseInt(new String(data, i9, 6, "UTF-8").trim()) + (i9 + 6);
            String str14 = new String(data, i9 + 6, i10 - (i9 + 6), "UTF-8").trim();
            int i11 = Integer.parseInt(new String(data, i10, 6, "UTF-8").trim()) + (i10 + 6);
            String str15 = new String(data, i10 + 6, i11 - (i10 + 6), "UTF-8").trim();
            return new CardEntry(index, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, str15, str16, str17, null);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return null;
    }

    public void deleteRecord(String index) {
        // The key goes through cipherString before matching, just as insertRecord does with
        // _index. Callers must therefore pass the key in the same form they passed to
        // insertRecord.
        this.database.delete("secu_half_data_information", "_index=?", new String[]{String.valueOf(AppUtils.cipherString(index))});
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        // _index is the primary key, so each index can exist only once. Every column is declared
        // TEXT, including the payload column.
        paramSQLiteDatabase.execSQL("CREATE TABLE secu_half_data_information(_index TEXT PRIMARY KEY, _secu_half_data_type TEXT, _secu_half_data TEXT, _secu_display_data_1 TEXT, _secu_display_data_2 TEXT, _secu_display_data_3 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
    }

    /**
     * Uses the shared layout with 11 fields. The eleventh field goes before the two header strings
     * in the CompactRecord constructor, then a null payload, and any failure returns null.
     */
    public CompactRecord decodeCompactRecord(String index, byte[] data) {
        try {
            String str11 = new String(data, 0, 4, "UTF-8").trim();
            String str12 = new String(data, 4, 2, "UTF-8").trim();
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            int n = Integer.parseInt(new String(data, m, 6, "UTF-8").trim()) + (m + 6);
            String str4 = new String(data, m + 6, n - (m + 6), "UTF-8").trim();
            int i1 = Integer.parseInt(new String(data, n, 6, "UTF-8").trim()) + (n + 6);
            String str5 = new String(data, n + 6, i1 - (n + 6), "UTF-8").trim();
            int i2 = Integer.parseInt(new String(data, i1, 6, "UTF-8").trim()) + (i1 + 6);
            String str6 = new String(data, i1 + 6, i2 - (i1 + 6), "UTF-8").trim();
            int i3 = Integer.parseInt(new String(data, i2, 6, "UTF-8").trim()) + (i2 + 6);
            String str7 = new String(data, i2 + 6, i3 - (i2 + 6), "UTF-8").trim();
            int i4 = Integer.parseInt(new String(data, i3, 6, "UTF-8").trim()) + (i3 + 6);
            String str8 = new String(data, i3 + 6, i4 - (i3 + 6), "UTF-8").trim();
            int i5 = Integer.parseInt(new String(data, i4, 6, "UTF-8").trim()) + (i4 + 6);
            String str9 = new String(data, i4 + 6, i5 - (i4 + 6), "UTF-8").trim();
            int i6 = Integer.parseInt(new String(data, i5, 6, "UTF-8").trim()) + (i5 + 6);
            String str10 = new String(data, i5 + 6, i6 - (i5 + 6), "UTF-8").trim();
            int i7 = Integer.parseInt(new String(data, i6, 6, "UTF-8").trim()) + (i6 + 6);
            String str13 = new String(data, i6 + 6, i7 - (i6 + 6), "UTF-8").trim();
            return new CompactRecord(index, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str13, str11, str12, null);
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        }
    }

    /**
     * The argument order is type first and index second, while the column order runs the other
     * way. Every value goes through cipherString or cipherBytes before storage.
     */
    public void insertRecord(String type, String index, byte[] data, String display1, String display2, String display3) {
        ContentValues localContentValues = new ContentValues();
        // _index receives the index argument, not the first parameter; the Javadoc above explains
        // the reversed order.
        localContentValues.put("_index", AppUtils.cipherString(index));
        localContentValues.put("_secu_half_data_type", AppUtils.cipherString(type));
        localContentValues.put("_secu_half_data", AppUtils.cipherBytes(data));
        localContentValues.put("_secu_display_data_1", AppUtils.cipherString(display1));
        localContentValues.put("_secu_display_data_2", AppUtils.cipherString(display2));
        localContentValues.put("_secu_display_data_3", AppUtils.cipherString(display3));

        try {
            // SQLiteDatabase.insert catches SQL errors itself and returns -1, so a duplicate
            // _index normally produces no exception here. The -1 is dropped, and the caller is not
            // told that the row was not added.
            this.database.insert("secu_half_data_information", null, localContentValues);
        } catch (SQLiteConstraintException localSQLiteConstraintException) {
            localSQLiteConstraintException.printStackTrace();
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        // Safe to empty at this point, because insert has already used the values.
        localContentValues.clear();
    }

    // Clears the cached lists for the given type (or all when null) and refills them from the table.
    public int reloadCache(String type) {
        // A null type clears every list. A type that matches none of the AppState constants clears
        // nothing, but the query below still runs with it.
        if (type == null) {
            if (AppState.addressDataList != null) {
                AppState.addressDataList.clear();
            }

            if (AppState.cardEntryList != null) {
                AppState.cardEntryList.clear();
            }

            if (AppState.basicRecordList != null) {
                AppState.basicRecordList.clear();
            }

            if (AppState.compactRecordList != null) {
                AppState.compactRecordList.clear();
            }

            if (AppState.accountEntryList != null) {
                AppState.accountEntryList.clear();
            }

            if (AppState.bankAccountDataList != null) {
                AppState.bankAccountDataList.clear();
            }

            if (AppState.memberEntryList != null) {
                AppState.memberEntryList.clear();
            }
        } else if (type.equals(AppState.cardEntryType)) {
            if (AppState.cardEntryList != null) {
                AppState.cardEntryList.clear();
            }
        } else if (type.equals(AppState.basicRecordType)) {
            if (AppState.basicRecordList != null) {
                AppState.basicRecordList.clear();
            }
        } else if (type.equals(AppState.compactRecordType)) {
            if (AppState.compactRecordList != null) {
                AppState.compactRecordList.clear();
            }
        } else if (type.equals(AppState.addressDataType)) {
            if (AppState.addressDataList != null) {
                AppState.addressDataList.clear();
            }
        } else if (type.equals(AppState.accountEntryType)) {
            if (AppState.accountEntryList != null) {
                AppState.accountEntryList.clear();
            }
        } else if (type.equals(AppState.bankAccountDataType)) {
            if (AppState.bankAccountDataList != null) {
                AppState.bankAccountDataList.clear();
            }
        } else if (type.equals(AppState.memberEntryType)) {
            if (AppState.memberEntryList != null) {
                AppState.memberEntryList.clear();
            }
        }

        int i = 0;

        try {
            Cursor localCursor;

            // A null type selects every row. Any other type is matched against the stored form of
            // the type column.
            if (type == null) {
                localCursor = this.database.rawQuery("SELECT * FROM secu_half_data_information", null);
            } else {
                // The type is passed to the query through cipherString because it is stored in
                // that form. The values read back are passed through encryptToString before being
                // compared with the AppState type constants.
                localCursor = this.database.rawQuery("SELECT * FROM secu_half_data_information where _secu_half_data_type = ?;", new String[]{String.valueOf(AppUtils.cipherString(type))});
            }

            if (localCursor.moveToFirst()) {
                do {
                    String str1 = AppUtils.encryptToString(localCursor.getString(0));
                    String str2 = AppUtils.encryptToString(localCursor.getString(1));
                    byte[] arrayOfByte = AppUtils.encryptToBytes(localCursor.getString(2));
                    String str3 = AppUtils.encryptToString(localCursor.getString(3));
                    String str4 = AppUtils.encryptToString(localCursor.getString(4));
                    String str5 = AppUtils.encryptToString(localCursor.getString(5));

                    // Rows whose type reads back as null, or matches no known constant, are
                    // skipped and not counted.
                    if (str2 != null) {
                        if (str2.equals(AppState.cardEntryType)) {
                            // A card row becomes a summary object: the index goes first, display 1
                            // second, display 3 fourth, display 2 fifth, and the payload bytes
                            // last. All other fields are empty strings. This is the only type that
                            // uses display 3.
                            CardEntry localCardEntry4 = new CardEntry(str1, str3, "", str5, str4,
                                    "", "", "", "", "", "", "", "", "", "",
                                    "", "", "", arrayOfByte);

                            // Each list is created on the first row of its type, so a type with no
                            // rows leaves a null list null.
                            if (AppState.cardEntryList == null) {
                                AppState.cardEntryList = new ArrayList();
                            }

                            AppState.cardEntryList.add(localCardEntry4);
                            // i counts only the rows actually added to a list, which is the value
                            // returned.
                            i++;
                        } else if (str2.equals(AppState.basicRecordType)) {
                            // For basic records display 1 goes second and display 2 fourth. Unlike
                            // the decode methods, which pass null, the stored payload is kept.
                            BasicRecord localBasicRecord = new BasicRecord(str1, str3, "", str4, "", "", "", "", "", "", "", "", "", "", arrayOfByte);

                            if (AppState.basicRecordList == null) {
                                AppState.basicRecordList = new ArrayList();
                            }

                            AppState.basicRecordList.add(localBasicRecord);
                            i++;
                        } else if (str2.equals(AppState.compactRecordType)) {
                            // For compact records display 1 goes second and display 2 eighth;
                            // positions 3 to 7 are empty.
                            CompactRecord localCompactRecord = new CompactRecord(str1, str3, "", "", "", "", "", str4, "", "", "", "", "", "", arrayOfByte);

                            if (AppState.compactRecordList == null) {
                                AppState.compactRecordList = new ArrayList();
                            }

                            AppState.compactRecordList.add(localCompactRecord);
                            i++;
                        } else if (str2.equals(AppState.addressDataType)) {
                            // Address, account, bank-account and member summaries all put display
                            // 1 and display 2 right after the index and the payload last.
                            AddressData localAddressData = new AddressData(str1, str3, str4,
                                    "", "", "", "", "", "", "", "", "", "",
                                    "", "", "", "", "", "", "", "", "", "",
                                    "", "", "", arrayOfByte);

                            if (AppState.addressDataList == null) {
                                AppState.addressDataList = new ArrayList();
                            }

                            AppState.addressDataList.add(localAddressData);
                            i++;
                        } else if (str2.equals(AppState.accountEntryType)) {
                            AccountEntry localAccountEntry = new AccountEntry(str1, str3, str4, "", "", "", arrayOfByte);

                            if (AppState.accountEntryList == null) {
                                AppState.accountEntryList = new ArrayList();
                            }

                            AppState.accountEntryList.add(localAccountEntry);
                            i++;
                        } else if (str2.equals(AppState.bankAccountDataType)) {
                            BankAccountData localBankAccountData = new BankAccountData(str1, str3, str4, "", "", "", "", "", "", "", "", "", "", "", arrayOfByte);

                            if (AppState.bankAccountDataList == null) {
                                AppState.bankAccountDataList = new ArrayList();
                            }

                            AppState.bankAccountDataList.add(localBankAccountData);
                            i++;
                        } else if (str2.equals(AppState.memberEntryType)) {
                            MemberEntry localMemberEntry = new MemberEntry(str1, str3, str4, "", "", "", arrayOfByte);

                            if (AppState.memberEntryList == null) {
                                AppState.memberEntryList = new ArrayList();
                            }

                            AppState.memberEntryList.add(localMemberEntry);
                            i++;
                        }
                    }
                } while (localCursor.moveToNext());
            }

            // When the cursor has no rows, control skips the loop and returns 0.
            localCursor.close();
            return i;
        } catch (Exception localException) {
            // After a failure the count reached so far is returned. The lists keep the rows added
            // before it, so they can be partly filled.
            localException.printStackTrace();
        }

        return i;
    }

    /**
     * Reads 11 length-prefixed fields into a BasicRecord, followed by the two header strings and a
     * null payload. Any failure returns null.
     */
    public BasicRecord decodeBasicRecord(String index, byte[] data) {
        try {
            String str13 = new String(data, 0, 4, "UTF-8").trim();
            String str14 = new String(data, 4, 2, "UTF-8").trim();
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            int n = Integer.parseInt(new String(data, m, 6, "UTF-8").trim()) + (m + 6);
            String str4 = new String(data, m + 6, n - (m + 6), "UTF-8").trim();
            int i1 = Integer.parseInt(new String(data, n, 6, "UTF-8").trim()) + (n + 6);
            String str5 = new String(data, n + 6, i1 - (n + 6), "UTF-8").trim();
            int i2 = Integer.parseInt(new String(data, i1, 6, "UTF-8").trim()) + (i1 + 6);
            String str6 = new String(data, i1 + 6, i2 - (i1 + 6), "UTF-8").trim();
            int i3 = Integer.parseInt(new String(data, i2, 6, "UTF-8").trim()) + (i2 + 6);
            String str7 = new String(data, i2 + 6, i3 - (i2 + 6), "UTF-8").trim();
            int i4 = Integer.parseInt(new String(data, i3, 6, "UTF-8").trim()) + (i3 + 6);
            String str8 = new String(data, i3 + 6, i4 - (i3 + 6), "UTF-8").trim();
            int i5 = Integer.parseInt(new String(data, i4, 6, "UTF-8").trim()) + (i4 + 6);
            String str9 = new String(data, i4 + 6, i5 - (i4 + 6), "UTF-8").trim();
            int i6 = Integer.parseInt(new String(data, i5, 6, "UTF-8").trim()) + (i5 + 6);
            String str10 = new String(data, i5 + 6, i6 - (i5 + 6), "UTF-8").trim();
            int i7 = Integer.parseInt(new String(data, i6, 6, "UTF-8").trim()) + (i6 + 6);
            String str11 = new String(data, i6 + 6, i7 - (i6 + 6), "UTF-8").trim();
            return new BasicRecord(index, str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str13, str14, null);
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only three fields, so the smallest valid input is 24 bytes: the 6-byte header, then
     * three length headers all reading zero. The offsets then run j = 12, k = 18, m = 24. A
     * shorter array throws and gives null.
     */
    public MemberEntry decodeMinimalRecord(String index, byte[] data) {
        try {
            String str5 = new String(data, 0, 4, "UTF-8").trim();
            String str6 = new String(data, 4, 2, "UTF-8").trim();
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            return new MemberEntry(index, str1, str2, str3, str5, str6, null);
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same three-field layout as decodeMinimalRecord, but builds an AccountEntry, with
     * the header strings and a null payload after the fields.
     */
    public AccountEntry decodeSimpleRecord(String index, byte[] data) {
        try {
            String str5 = new String(data, 0, 4, "UTF-8").trim();
            String str6 = new String(data, 4, 2, "UTF-8").trim();
            int j = Integer.parseInt(new String(data, 6, 6, "UTF-8").trim()) + 12;
            String str1 = new String(data, 12, j - 12, "UTF-8").trim();
            int k = Integer.parseInt(new String(data, j, 6, "UTF-8").trim()) + (j + 6);
            String str2 = new String(data, j + 6, k - (j + 6), "UTF-8").trim();
            int m = Integer.parseInt(new String(data, k, 6, "UTF-8").trim()) + (k + 6);
            String str3 = new String(data, k + 6, m - (k + 6), "UTF-8").trim();
            return new AccountEntry(index, str1, str2, str3, str5, str6, null);
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        }
    }

    /**
     * index is the current index used to find the row, and newIndex is the index written
     * back, so an update can change the key. If the new index collides with an existing
     * row, the update throws, because no exception handling surrounds this call.
     */
    public void updateRecord(String type, String index, String newIndex, byte[] data, String display1, String display2, String display3) {
        ContentValues localContentValues = new ContentValues();
        // Every column is rewritten from the arguments. A caller that changes only the payload
        // must still pass the current type and display values, or those will be replaced.
        localContentValues.put("_index", AppUtils.cipherString(newIndex));
        localContentValues.put("_secu_half_data_type", AppUtils.cipherString(type));
        localContentValues.put("_secu_half_data", AppUtils.cipherBytes(data));
        localContentValues.put("_secu_display_data_1", AppUtils.cipherString(display1));
        localContentValues.put("_secu_display_data_2", AppUtils.cipherString(display2));
        localContentValues.put("_secu_display_data_3", AppUtils.cipherString(display3));
        // The old key is matched in its stored form, as deleteRecord does. The changed-row count
        // is dropped, so if no row matches, nothing changes and no row is inserted.
        this.database.update("secu_half_data_information", localContentValues, "_index=?", new String[]{String.valueOf(AppUtils.cipherString(index))});
    }
}
