/*
 * Stores login records in one SQLite table, ciphering text columns through AppUtils.cipherString
 * and cipherBytes on write and running AppUtils.encryptToString or encryptToBytes on read before
 * building AccountInfo objects. All instances share one static database handle, which the
 * constructor reopens. Every read method walks a SELECT * cursor by fixed column position, so the
 * table's column order is part of the contract. insertEntry, insertWithDates and updatePassword
 * refresh AppState.accountList through reloadSorted, which also rebuilds the mail list, the
 * domain-to-position map and the domain list in AppState. The domain hash column holds the Base64
 * text of DialogManager.lock.idToSha256 over the domain's bytes.
 */
package com.TelsaTo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.TelsaTo.inapp.Base64Encoder;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.SecureRecord;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * As a SQLiteOpenHelper, the first getWritableDatabase call creates the table through onCreate, or
 * migrates it through onUpgrade when the stored version is below dbVersion.
 */
public class LoginInfoDbHelper extends SQLiteOpenHelper{

	private static final String DBName = "login_information.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number; onUpgrade
	 * only has cases for old versions 1 through 6.
	 */
	private static final int dbVersion = 7;
	/**
	 * The raw SQL strings in the read methods spell the table name out instead of using this
	 * constant, so renaming the table means changing both.
	 */
	private static final String loginTable = "login_information";

	/**
	 * Column names. Several SQL strings below also write _domain, _id_hash, _domain_hash, _index,
	 * _regist_date and _visit_count out directly, so a rename must change those strings too.
	 */
	private static final String KEY_INDEX = "_index";
	private static final String KEY_CODE = "_code";
	private static final String KEY_ID_DISPLAY = "_id_display";
	private static final String KEY_ID_HASH = "_id_hash";
	private static final String KEY_ID = "_id";
	private static final String KEY_PW = "_pw";
	private static final String KEY_DOMAIN = "_domain";
	private static final String KEY_TITLE = "_title";
	private static final String KEY_URL = "_url";
	private static final String KEY_LOGO_URL = "_logo_url";
	private static final String KEY_FAVICON = "_favicon_key";
	/**
	 * This column is read back at cursor index 11, and the load and count methods split rows on
	 * whether its read-back value is null or empty.
	 */
	private static final String KEY_MAIL = "_pwidx";
	private static final String KEY_REGIST_DATE = "_regist_date";
	private static final String KEY_VISIT_COUNT = "_visit_count";
	private static final String KEY_PURPOSE = "_purpose";
	private static final String KEY_PASSWORD_LEVEL = "_pw_lv";
	private static final String KEY_DOMAIN_HASH = "_domain_hash";

	/**
	 * These sizes only build varchar(n) types in onCreate and onUpgrade; SQLite does not enforce
	 * the length, so longer cipher text is still stored.
	 */
	private static final int KEY_CODE_VALUE = 32;
	private static final int KEY_ID_VALUE = 50;
	private static final int KEY_PW_VALUE = 50;
	private static final int KEY_DOMAIN_VALUE = 50;
	private static final int KEY_TITLE_VALUE = 50;
	private static final int KEY_FAVICON_VALUE = 50;
	private static final int KEY_MAIL_VALUE = 50;
	private static final int KEY_DOMAIN_HASH_VALUE = 50;

	// Row counter, reset to 1 and incremented while rows are loaded
	public static int rowCount = 1;
	/**
	 * Static, so one handle serves every instance; whichever instance last ran the constructor or
	 * close decides whether it is open.
	 */
	private static SQLiteDatabase mDatabase = null;
	
	public LoginInfoDbHelper(Context context) 
	{
		super(context, DBName, null, dbVersion);
		// This close shuts and nulls a handle opened by any earlier instance before a fresh one is
		// opened, so from here on all instances use the newest handle.
		this.close();
		// Opening the writable database is what runs onCreate or onUpgrade; a failure to open
		// throws out of the constructor, which does not catch it.
		mDatabase = this.getWritableDatabase();
	}
	
	/**
	 * Returns every row ordered by LOWER(_domain), with the favicon slot of each result left null.
	 * rowCount ends one above the row count, so 3 rows leave it at 4.
	 */
	public ArrayList<AccountInfo> loadAll()
	{
		ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();		
		ArrayList<AccountInfo> tmpList = null;
		AccountInfo loginInfo = null;		
		Cursor cur = null;
		String sql;

		rowCount = 1;
		
		try
		{
			sql = "SELECT * FROM login_information Order by LOWER(_domain)";
			
			// The column indexes used below follow the onCreate order, from 0 for _index to 15 for
			// _pw_lv.
			cur = mDatabase.rawQuery(sql, null);
		
			if(cur.moveToFirst())
			{	
				do
				{
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					// Text columns other than code and purpose pass through
					// AppUtils.encryptToString or encryptToBytes on the way out. The write paths
					// apply the matching cipher calls, so the stored form and the in-memory form
					// differ. Any new column must follow the same pairing.
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					String _purpose = cur.getString(14);
					int _pwLv = cur.getInt(15);
					rowCount += 1;

					loginInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,null,_mail,_purpose,_pwLv);

					loadedList.add(loginInfo);
					
				}while(cur.moveToNext());			
			}
			else
			{
				// An empty table gives null, not an empty list, so callers must test for null
				// before iterating.
				loadedList = null;
			}
			
			cur.close();

			tmpList = loadedList;
		}
		catch(Exception e)
		{
			// An exception leaves tmpList null, so callers get the same null as for an empty
			// table.
			e.printStackTrace();
		}
			
		return tmpList;
	}

	/**
	 * Walks the rows like loadAll but keeps only rows whose mail column reads back non-null and
	 * non-empty, while rowCount still counts every row. It returns null for an empty table or on
	 * error, and an empty list when rows exist but none qualify.
	 */
	public ArrayList<AccountInfo> loadWithPassword()
	{
		ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();
		ArrayList<AccountInfo> tmpList = null;
		AccountInfo loginInfo = null;		
		Cursor cur = null;
		String sql;

		rowCount = 1;
		
		try
		{
			sql = "SELECT * FROM login_information Order by LOWER(_domain)";			
			cur = mDatabase.rawQuery(sql, null);
		
			if(cur.moveToFirst())
			{	
				do
				{
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					String _purpose = cur.getString(14);
					int _pwLv = cur.getInt(15);
					rowCount += 1;
					
					if(_mail != null && !_mail.equals(""))
					{
						loginInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,null,_mail,_purpose,_pwLv);
						loadedList.add(loginInfo);
					}
					else
					{
						// In a do-while, continue jumps to the moveToNext test, so the row is
						// skipped and the walk goes on.
						continue;
					}							
					
				}while(cur.moveToNext());			
			}
			else
			{
				loadedList = null;
			}
			
			cur.close();

			tmpList = loadedList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return tmpList;
	}
	
	/**
	 * Counts rows whose mail column reads back non-null and non-empty, by collecting SecureRecord
	 * objects and returning the list size. It returns 0 for an empty table or when the walk
	 * throws.
	 */
	public int countWithPassword()
	{
		ArrayList<SecureRecord> loadedList = new ArrayList<SecureRecord>();
		ArrayList<SecureRecord> tmpList = null;
		SecureRecord loginInfo = null;		
		Cursor cur = null;
		String sql;

		rowCount = 1;
		
		try
		{
			sql = "SELECT * FROM login_information Order by LOWER(_domain)";			
			cur = mDatabase.rawQuery(sql, null);
		
			if(cur.moveToFirst())
			{	
				do
				{
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					rowCount += 1;
					
					if(_mail != null && !_mail.equals(""))
					{
						// The registration date fills both date slots of SecureRecord; the records
						// are only counted, never returned.
						loginInfo = new SecureRecord(_index,_code,_registDate,_registDate,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_mail);
						loadedList.add(loginInfo);
					}
					else
					{
						continue;
					}							
					
				}while(cur.moveToNext());			
			}
			else
			{
				cur.close();
				return 0;
			}
			
			cur.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}

		tmpList = loadedList;
			
		return tmpList.size();
	}	

	
	/**
	 * Looks rows up by the stored domain hash, so domainHash must be in the same Base64 form the
	 * insert paths write. Unlike the load methods, it tests the raw stored mail column for null
	 * without passing it through AppUtils. It returns false when no row matches or on error.
	 */
	public boolean hasPassword(String domainHash)
	{
		boolean hasRegisted = false;
		String sql = null;
		
		try
		{
			sql = "SELECT * FROM login_information where _domain_hash = ?;";
			Cursor tmpCursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(domainHash) });
			
			if(tmpCursor.moveToFirst())
			{
				do
				{
					String tmpMail = tmpCursor.getString(11);
					
					if(tmpMail != null)
					{
						// One matching row with a non-null mail is enough; later rows never reset
						// the flag.
						hasRegisted = true;
					}
					else
					{
						continue;
					}					
				}while(tmpCursor.moveToNext());
				
				tmpCursor.close();
			}
			else
			{
				tmpCursor.close();
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return hasRegisted;
	}
	
	/**
	 * Both arguments go through the same cipher calls the insert paths use and are matched against
	 * _domain and _id_hash. They must therefore be the same domain text and id-hash bytes given
	 * when the row was written. Only the first matching row is returned, with its favicon; null
	 * means no match or an error.
	 */
	public AccountInfo findEntry(byte[] encryptedEmail, String encryptedDomain)
	{
		String sql = null;
		AccountInfo foundEntry = null;
		
		try
		{
			sql = "SELECT * FROM login_information where _domain = ? and _id_hash = ?;";
			Cursor tmpCursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(AppUtils.cipherString(encryptedDomain)), String.valueOf(AppUtils.cipherBytes(encryptedEmail)) });
			
			if(tmpCursor.moveToFirst())
			{
					int _index = tmpCursor.getInt(0);
					String _code = tmpCursor.getString(1);
					String _idDisplay = AppUtils.encryptToString(tmpCursor.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(tmpCursor.getString(3));
					byte[] _id = AppUtils.encryptToBytes(tmpCursor.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(tmpCursor.getString(5));
					String _domain = AppUtils.encryptToString(tmpCursor.getString(6));
					String _title = AppUtils.encryptToString(tmpCursor.getString(7));
					String _url = AppUtils.encryptToString(tmpCursor.getString(8));
					String _logoUrl = AppUtils.encryptToString(tmpCursor.getString(9));
					String _favicon = AppUtils.encryptToString(tmpCursor.getString(10));
					String _mail = AppUtils.encryptToString(tmpCursor.getString(11));
					int _registDate = tmpCursor.getInt(12);
					int _visitCount = tmpCursor.getInt(13);
					String _purpose = tmpCursor.getString(14);
					int _pwLv = tmpCursor.getInt(15);
					
					foundEntry = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_favicon,_mail,_purpose,_pwLv);
			}
			
			tmpCursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return foundEntry;		
	}
	

	// Returns the list position of the entry, or the list size when it is not found
	public int findPosition(int index)
	{
		// position equals i at every step. With indexes [7, 3, 9], index 3 gives 1 and index 5
		// gives 3, and a null list gives 0, so 0 alone does not mean a match at the head.
		int position = 0;

		if(AppState.accountList == null)
		{
			return position;
		}
		
		for(int i=0; i<AppState.accountList.size(); i++)
		{	
			if(AppState.accountList.get(i).index == index)
			{
				return position;
			}
			position++;
		}
		
		return position;
	}
	
	/**
	 * Rewrites every ciphered column, the level and the domain hash of the row whose _domain and
	 * _id_hash match oldDomain and oldEmail; code, purpose, registration date and visit count keep
	 * their stored values. Unlike updatePassword, it leaves AppState.accountList as it was. If the
	 * old values do not match, no row changes.
	 */
	public void updateEntry(String oldDomain, byte[] oldEmail, String idDisplay, byte[] idHash, String domain ,String title ,byte[] id ,byte[] password, String _url ,String favicon ,String mail, String _logoUrl, int pwLv)
	{	
		ContentValues newEntry = new ContentValues();
		
		// The digest is taken over the domain argument as passed, before cipherString, just as
		// the insert paths do, so the stored hashes stay comparable.
		String tmpKey = Base64Encoder.encode(DialogManager.lock.idToSha256(domain.getBytes()));	
		newEntry.put(KEY_DOMAIN_HASH, tmpKey);
		newEntry.put(KEY_DOMAIN,  AppUtils.cipherString(domain));
		newEntry.put(KEY_TITLE,   AppUtils.cipherString(title));
		newEntry.put(KEY_ID_DISPLAY, AppUtils.cipherString(idDisplay));
		newEntry.put(KEY_ID_HASH,   	AppUtils.cipherBytes(idHash));
		newEntry.put(KEY_ID,   	AppUtils.cipherBytes(id));
		newEntry.put(KEY_PW, AppUtils.cipherBytes(password));
		newEntry.put(KEY_URL,     AppUtils.cipherString(_url));
		newEntry.put(KEY_FAVICON, AppUtils.cipherString(favicon));
		newEntry.put(KEY_MAIL,       AppUtils.cipherString(mail));
		newEntry.put(KEY_LOGO_URL,       AppUtils.cipherString(_logoUrl));
		newEntry.put(KEY_PASSWORD_LEVEL, pwLv);
		
		// The old values are ciphered here because the where clause compares them against stored
		// cipher text, not plain text.
		mDatabase.update(loginTable, newEntry, KEY_DOMAIN+"=? AND " + KEY_ID_HASH +"=?", new String[] { String.valueOf(AppUtils.cipherString(oldDomain)), String.valueOf(AppUtils.cipherBytes(oldEmail)) });
	}
	
	/**
	 * Matches on _domain and _id, ciphered the same way as on insert, and changes only the
	 * password, mail and level columns. It then rebuilds AppState.accountList through
	 * AppState.loginInfoDb, which must already be set. That list becomes null when dekIsNull()
	 * returns 1.
	 */
	public void updatePassword(byte[] email, String domain, byte[] newPassword, String mail , int pwLv)
	{	
		ContentValues newEntry = new ContentValues();
		
		newEntry.put(KEY_PW, AppUtils.cipherBytes(newPassword));
		newEntry.put(KEY_MAIL, AppUtils.cipherString(mail));
		newEntry.put(KEY_PASSWORD_LEVEL, pwLv);
	
		mDatabase.update(loginTable, newEntry, KEY_DOMAIN+"=? AND " + KEY_ID+"=?", new String[] { String.valueOf(AppUtils.cipherString(domain)), String.valueOf(AppUtils.cipherBytes(email)) });
		AppState.accountList = AppState.loginInfoDb.reloadSorted();
	}
	
	/**
	 * Stores the given count as is, without adding to the old one; the in-memory lists keep the
	 * old count until they are reloaded.
	 */
	public void updateVisitCount(int index, int visitCount)
	{	
		ContentValues newEntry = new ContentValues();
		
		newEntry.put(KEY_VISIT_COUNT, visitCount);
		mDatabase.update(loginTable, newEntry, KEY_INDEX + "=" + index, null);
	}
	
	/**
	 * Uses the same Base64 idToSha256 recipe as the insert paths, over domain.getBytes().
	 * reloadSorted calls it with the read-back domain to fill rows whose hash column is empty.
	 */
	public void updateDomainHash(int index, String domain)
	{	
		ContentValues newEntry = new ContentValues();		
		String tmpKey = Base64Encoder.encode(DialogManager.lock.idToSha256(domain.getBytes()));
		
		newEntry.put(KEY_DOMAIN_HASH, tmpKey);

		// The index is quoted as text; SQLite applies the integer affinity of _index to the
		// literal, so '5' still matches row 5.
		mDatabase.update(loginTable,  newEntry,  KEY_INDEX  +"='"+ index +"'", null);

	}
	
	public void updatePasswordLevel(int index, int passwordCriticalLevel)
	{	
		ContentValues newEntry = new ContentValues();		
		newEntry.put(KEY_PASSWORD_LEVEL, passwordCriticalLevel);
		mDatabase.update(loginTable,  newEntry,  KEY_INDEX  + "=" + index, null);
	}
	
	/**
	 * Removes the row with this _index and returns the number of rows deleted, 0 when none
	 * matched. The AppState lists are not refreshed here.
	 */
	public int deleteEntry(int id, String Mail)
	{
		return mDatabase.delete(loginTable, KEY_INDEX  +"='"+ id +"'", null);
	}
	
	/**
	 * Closing nulls the shared static handle, so after any instance is closed no instance can
	 * reach the database until a new instance is constructed.
	 */
	@Override
	public void close() 
	{
		if(mDatabase != null)
		{
			mDatabase.close();
			mDatabase = null;
		}
		super.close();
	}	
	
	/**
	 * Empties the table but keeps its schema. Because _index is an INTEGER PRIMARY KEY without
	 * AUTOINCREMENT, later inserts can reuse low index values. The AppState lists keep their
	 * entries until reloadSorted runs.
	 */
	public void deleteAll()
	{
		mDatabase.execSQL("delete from " + loginTable+";");
	}
	
	/**
	 * Inserts a new row stamped with the current time and a visit count of zero, then rebuilds
	 * AppState.accountList through AppState.loginInfoDb. A null or empty title is replaced by the
	 * domain.
	 */
	public void insertEntry(String code ,int registDate, String idDisplay, byte[] idHash, byte[] id ,byte[] password, String domain ,String title ,String url ,String logoUrl ,String favicon ,String mailInfo, String purpose, int pwLv)
	{
		// set current Time.		
		Calendar cal = Calendar.getInstance();
		Long timestamp = cal.getTimeInMillis();
		// The milliseconds are cut to whole seconds before the int cast; 12,345,678 ms, for
		// example, gives 12,345.
		Integer registDateFormLong = (int) (timestamp/1000);
		
		ContentValues entry = new ContentValues();
		
		String tmpTitle = "";
		if(title == null || title.equals("")) 
		{
			tmpTitle = domain;
		}
		else 
		{
			tmpTitle = title;
		}
		
		entry.put(KEY_CODE, code);
		entry.put(KEY_ID_DISPLAY, AppUtils.cipherString(idDisplay));
		entry.put(KEY_ID_HASH, AppUtils.cipherBytes(idHash));
		entry.put(KEY_ID, AppUtils.cipherBytes(id));
		entry.put(KEY_PW, AppUtils.cipherBytes(password));
		entry.put(KEY_DOMAIN, AppUtils.cipherString(domain));
		entry.put(KEY_TITLE, AppUtils.cipherString(tmpTitle));
		entry.put(KEY_URL, AppUtils.cipherString(url));		
		entry.put(KEY_LOGO_URL, AppUtils.cipherString(logoUrl));
		entry.put(KEY_FAVICON, AppUtils.cipherString(favicon));		
		entry.put(KEY_MAIL, AppUtils.cipherString(mailInfo));
		entry.put(KEY_PURPOSE, purpose);
		
		entry.put(KEY_REGIST_DATE,registDateFormLong);
		entry.put(KEY_VISIT_COUNT,0);
		entry.put(KEY_PASSWORD_LEVEL,pwLv);
		// The hash is taken over domain.getBytes() in the platform default charset. A null domain
		// throws here, before the try, so the exception reaches the caller and nothing is
		// inserted.
		entry.put(KEY_DOMAIN_HASH,Base64Encoder.encode(DialogManager.lock.idToSha256(domain.getBytes())));
		
		try
		{
			// toString() on a missing value throws NullPointerException, which the general catch
			// absorbs. A null ciphered id or password therefore means no insert, while the reload
			// below still runs.
			String test1 = entry.get(KEY_ID).toString();
			String test2 = entry.get(KEY_PW).toString();
			
			if(test1 != null && test2 != null)
			{
				mDatabase.insert(loginTable, null, entry);
			}
		}
		catch(SQLiteConstraintException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		entry.clear();		

		// The reload runs whether or not the insert succeeded.
		AppState.accountList = AppState.loginInfoDb.reloadSorted();
	}

	/**
	 * Builds the same row as insertEntry, but stores the registration date and visit count exactly
	 * as given, and inserts without the id and password test. It also rebuilds
	 * AppState.accountList afterwards.
	 */
	public void insertWithDates(String code ,int registDate , int visitCount, String idDisplay, byte[] idHash, byte[] id ,byte[] password, String domain ,String title ,String url ,String logoUrl ,String favicon ,String mailInfo, String purpose, int pwLv )
	{
		ContentValues entry = new ContentValues();

		String tmpTitle = "";
		if(title == null || title.equals(""))
		{
			tmpTitle = domain;
		}
		else
		{
			tmpTitle = title;
		}
		
		entry.put(KEY_CODE, code);
		entry.put(KEY_ID_DISPLAY, AppUtils.cipherString(idDisplay));
		entry.put(KEY_ID_HASH, AppUtils.cipherBytes(idHash));
		entry.put(KEY_ID, AppUtils.cipherBytes(id));
		entry.put(KEY_PW, AppUtils.cipherBytes(password));
		entry.put(KEY_DOMAIN, AppUtils.cipherString(domain));
		entry.put(KEY_TITLE, AppUtils.cipherString(tmpTitle));
		entry.put(KEY_URL, AppUtils.cipherString(url));		
		entry.put(KEY_LOGO_URL, AppUtils.cipherString(logoUrl));
		entry.put(KEY_FAVICON, AppUtils.cipherString(favicon));		
		entry.put(KEY_MAIL, AppUtils.cipherString(mailInfo));
		entry.put(KEY_REGIST_DATE, registDate);
		entry.put(KEY_VISIT_COUNT, visitCount);
		entry.put(KEY_PURPOSE, purpose);
		entry.put(KEY_PASSWORD_LEVEL,pwLv);
		entry.put(KEY_DOMAIN_HASH,Base64Encoder.encode(DialogManager.lock.idToSha256(domain.getBytes())));
			
		try
		{
			mDatabase.insert(loginTable, null, entry);
		}
		catch(SQLiteConstraintException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		entry.clear();

		AppState.accountList = AppState.loginInfoDb.reloadSorted();
	}

	/**
	 * Inserts a row with the caller's date and a zero visit count, only when dekIsNull() does not
	 * return 1 and the ciphered title and url are non-null. It does not refresh
	 * AppState.accountList, so a caller that needs the new row in memory must call reloadSorted
	 * itself.
	 */
	public void insertChecked(String code ,int dates ,String idDisplay, byte[] idHash, byte[] id ,byte[] password, String domain ,String title ,String url ,String logoUrl ,String favicon ,String mailInfo, String purpose, int pwLv)
	{
		int isLogin = DialogManager.lock.dekIsNull();
		
		if(isLogin == 1)
		{
			return;
		}
		
		ContentValues entry = new ContentValues();
		
		String tmpTitle = "";
		if(title == null || title.equals(""))
		{
			tmpTitle = domain;
		}
		else
		{
			tmpTitle = title;
		}
			
		entry.put(KEY_CODE, code);
		entry.put(KEY_ID_DISPLAY,  AppUtils.cipherString(idDisplay));
		entry.put(KEY_ID_HASH,   AppUtils.cipherBytes(idHash));
		entry.put(KEY_ID,   AppUtils.cipherBytes(id));
		entry.put(KEY_PW, AppUtils.cipherBytes(password));
		entry.put(KEY_DOMAIN,  AppUtils.cipherString(domain));
		entry.put(KEY_TITLE,  AppUtils.cipherString(tmpTitle));
		entry.put(KEY_URL,    AppUtils.cipherString(url));
		entry.put(KEY_LOGO_URL,       AppUtils.cipherString(logoUrl));
		entry.put(KEY_FAVICON,AppUtils.cipherString(favicon));
		entry.put(KEY_MAIL,       AppUtils.cipherString(mailInfo));
		entry.put(KEY_PURPOSE, purpose);
		
		entry.put(KEY_REGIST_DATE, dates);
		// A new row starts with a visit count of zero.
		entry.put(KEY_VISIT_COUNT, 0);
		entry.put(KEY_PASSWORD_LEVEL, pwLv);
		entry.put(KEY_DOMAIN_HASH, Base64Encoder.encode(DialogManager.lock.idToSha256(domain.getBytes())));
		
		String checkTitle = AppUtils.cipherString(tmpTitle);
		String checkUrl = AppUtils.cipherString(url);

		// A null from cipherString on either value ends the method with nothing written.
		if(checkTitle == null || checkUrl == null)
		{
			return;
		}		
		
		// The lock check runs again right before the write, and a return of 1 at this point also
		// leaves the table unchanged.
		if(DialogManager.lock.dekIsNull() == 1)
		{
			return;
		}
		
		try
		{
			mDatabase.insert(loginTable, null, entry);
		}
		catch(SQLiteConstraintException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		entry.clear();
	}
	
	/**
	 * This column order fixes the cursor indexes used everywhere else: 0 _index, 11 _pwidx, 14
	 * _purpose, 15 _pw_lv, 16 _domain_hash. New columns must go at the end so existing indexes
	 * stay valid.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL("CREATE TABLE " + loginTable + "(" 
					+ KEY_INDEX +" INTEGER PRIMARY KEY, " 
					+ KEY_CODE +" varchar(" + KEY_CODE_VALUE + "), " 
					+ KEY_ID_DISPLAY +" TEXT, " 
					+ KEY_ID_HASH +" TEXT, " 
					+ KEY_ID +" varchar(" + KEY_ID_VALUE + "), "
					+ KEY_PW + " varchar(" + KEY_PW_VALUE + "), " 
					+ KEY_DOMAIN +" varchar(" + KEY_DOMAIN_VALUE + "), " 
					+ KEY_TITLE +" varchar(" +KEY_TITLE_VALUE+ "), " 
					+ KEY_URL +" TEXT, " 
					+ KEY_LOGO_URL +" TEXT, "
					+ KEY_FAVICON +" varchar(" + KEY_FAVICON_VALUE + "), " 
					+ KEY_MAIL +" varchar(" + KEY_MAIL_VALUE + "), "
					+ KEY_REGIST_DATE +" INTEGER, " 
					+ KEY_VISIT_COUNT +" INTEGER, "
					+ KEY_PURPOSE + " TEXT, "
					+ KEY_PASSWORD_LEVEL + " INTEGER, "
					+ KEY_DOMAIN_HASH +" varchar(" + KEY_DOMAIN_HASH_VALUE + "));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Each case breaks, so one block runs, and cases 1 to 4 share the first. ALTER TABLE ADD
		// COLUMN appends each column at the end, in the order given here, which is the order
		// onCreate uses for these columns. An old version of 5, for example, adds _pw_lv and then
		// _domain_hash.
		switch(oldVersion)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				try
				{
					db.beginTransaction();
	
					db.execSQL("ALTER TABLE " + loginTable + " ADD COLUMN " + KEY_PURPOSE +" TEXT");
					db.execSQL("ALTER TABLE " + loginTable + " ADD COLUMN " + KEY_PASSWORD_LEVEL +" INTEGER");
					db.execSQL("ALTER TABLE " + loginTable + " ADD COLUMN " + KEY_DOMAIN_HASH +" varchar("+KEY_DOMAIN_HASH_VALUE + ")");
					
					db.setTransactionSuccessful();
				}
				catch(IllegalStateException ex)
				{
				}
				finally
			    {
			    	// Without setTransactionSuccessful, endTransaction rolls back every column in
			    	// the block. Only IllegalStateException is swallowed; any other exception
			    	// propagates after the rollback.
			    	db.endTransaction();
			    }	
			    break;
			    
			case 5:
				try
				{
					db.beginTransaction();
						
					db.execSQL("ALTER TABLE " + loginTable + " ADD COLUMN " + KEY_PASSWORD_LEVEL +" INTEGER");
					db.execSQL("ALTER TABLE " + loginTable + " ADD COLUMN " + KEY_DOMAIN_HASH +" varchar("+KEY_DOMAIN_HASH_VALUE + ")");					
					db.setTransactionSuccessful();
				}
				catch(IllegalStateException ex)
				{
				}
				finally
			    {
			    	db.endTransaction();
			    }	
			    break;

			case 6:
				try
				{
					db.beginTransaction();
						
					db.execSQL("ALTER TABLE " + loginTable + " ADD COLUMN " + KEY_DOMAIN_HASH +" varchar("+KEY_DOMAIN_HASH_VALUE + ")");					
					db.setTransactionSuccessful();
				}
				catch(IllegalStateException ex)
				{
				}
				finally
			    {
			    	db.endTransaction();
			    }	
			    break;
			// An old version outside 1 to 6 gets no schema change.
			default:
				break;
		}
	}	
	
	
	/**
	 * Matches AppState.accountList entries whose domain equals searchString exactly or equals its
	 * upper-case form, so ab.com finds ab.com and AB.COM but not Ab.com. Each match is copied into
	 * a new AccountInfo. It returns null when nothing matches, when the list cannot be loaded, or
	 * on any exception, never an empty list.
	 */
	public ArrayList<AccountInfo> search(String searchString, boolean isSSL)
	{
		ArrayList<AccountInfo> list = null;
		
		try
		{	
			// Creates the shared helper and list on first use; building a helper here reopens the
			// static handle for every instance.
			if(AppState.loginInfoDb == null)
			{
				AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
			}
			
			if(AppState.accountList == null)
			{
				AppState.accountList = AppState.loginInfoDb.reloadSorted();
			}
			
			if(AppState.accountList == null)
			{
				return list;
			}
			
			int size = AppState.accountList.size();
			
			for(int i=0; i<size; i++)
			{
				AccountInfo info = AppState.accountList.get(i);
					
					if(searchString.equals(info.domain) || searchString.toUpperCase().equals(info.domain))
					{
						AccountInfo tmpInfo = new AccountInfo(info.index, info.code, info.registDate, info.visitCount, info.idDisplay, info.idHash, info.id, info.pw, info.domain, info.title, info.url, info.logoUrl, info.favicon, info.mail, info.purpose, info.pwLv);
						
						if(list == null)
						{
							list = new ArrayList<AccountInfo>();
						}
						
						list.add(tmpInfo);
					}
			}
		}
		catch(Exception e)
		{
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Compares the ciphered form of domain with _domain exactly, so case and spelling must match
	 * what was stored. It returns every match with its favicon, or null when none match or on
	 * error.
	 */
	public ArrayList<AccountInfo> loadByDomain(String domain)
	{
		ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();		
		ArrayList<AccountInfo> tmpList = null;
		AccountInfo loginInfo = null;		
		Cursor cur = null;
		String sql;
		
		try
		{
			sql = "SELECT * FROM login_information where _domain = ?;";
			
			cur = mDatabase.rawQuery(sql, new String[] { String.valueOf(AppUtils.cipherString(domain)) });
		
			if(cur.moveToFirst())
			{	
				do
				{
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					String _purpose = cur.getString(14);
					int _pwLv = cur.getInt(15);
	
					loginInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_favicon,_mail,_purpose,_pwLv); 
					loadedList.add(loginInfo);
					
				}while(cur.moveToNext());			
			}
			else
			{
				loadedList = null;
			}
			
			cur.close();

			tmpList = loadedList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return tmpList;
	}
	
/**
 * Runs ActivityNavigator.normalizeDomain on the argument before the same exact-match query as
 * loadByDomain, so only rows whose stored domain equals the normalized text are found.
 */
public ArrayList<AccountInfo> loadByNormalizedDomain(String domain)
{
	ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();		
	ArrayList<AccountInfo> tmpList = null;
	AccountInfo loginInfo = null;		
	Cursor cur = null;
	String sql;
	
	String normalizedDomain = ActivityNavigator.normalizeDomain(domain);
	
	try
	{
		sql = "SELECT * FROM login_information where _domain = ?;";
		
		cur = mDatabase.rawQuery(sql, new String[] { String.valueOf(AppUtils.cipherString(normalizedDomain)) });
	
		if(cur.moveToFirst())
		{	
			do
			{
				int _index = cur.getInt(0);
				String _code = cur.getString(1);
				String _idDisplay = AppUtils.encryptToString(cur.getString(2));
				byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
				byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
				byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
				String _domain = AppUtils.encryptToString(cur.getString(6));
				String _title = AppUtils.encryptToString(cur.getString(7));
				String _url = AppUtils.encryptToString(cur.getString(8));
				String _logoUrl = AppUtils.encryptToString(cur.getString(9));
				String _favicon = AppUtils.encryptToString(cur.getString(10));
				String _mail = AppUtils.encryptToString(cur.getString(11));
				int _registDate = cur.getInt(12);
				int _visitCount = cur.getInt(13);
				String _purpose = cur.getString(14);
				int _pwLv = cur.getInt(15);

				loginInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_favicon,_mail,_purpose,_pwLv); 
				loadedList.add(loginInfo);
				
			}while(cur.moveToNext());			
		}
		else
		{
			loadedList = null;
		}
		
		cur.close();

		tmpList = loadedList;
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
		
	return tmpList;
}
	
	/**
	 * _index is the primary key, so at most one row comes back. The result is null when no such
	 * row exists, and an empty list when the row exists but its mail column reads back null or
	 * empty.
	 */
	public ArrayList<AccountInfo> loadByIndex(int index)
	{
		ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();		
		ArrayList<AccountInfo> tmpList = null;
		AccountInfo loginInfo = null;		
		Cursor cur = null;
		String sql;
		
		try
		{
			sql = "SELECT * FROM login_information where _index = '"+ index +"';";
			
			cur = mDatabase.rawQuery(sql, null);
		
			if(cur.moveToFirst())
			{	
				do
				{
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					String _purpose = cur.getString(14);
					int _pwLv = cur.getInt(15);
	
					AccountInfo mloginInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_favicon,_mail,_purpose,_pwLv); 
					
					if(_mail != null && !_mail.equals(""))
					{
						loadedList.add(mloginInfo);
					}
					else
					{
						continue;
					}
					
				}while(cur.moveToNext());			
			}
			else
			{
				loadedList = null;
			}
			
			cur.close();

			tmpList = loadedList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return tmpList;
	}
	
	/**
	 * Rebuilds the in-memory view of the table: the returned list in AppState.sortOrder, plus
	 * AppState.mailAccountList, domainIndexMap and domainList. When dekIsNull() returns 1 it
	 * returns null before touching those collections, so they keep their earlier contents. It also
	 * returns null for an empty table, when no row survives the filter, or on error.
	 */
	public ArrayList<AccountInfo> reloadSorted()
	{
		int isLogin = DialogManager.lock.dekIsNull();
		
		if(isLogin == 1)
		{
			return null;
		}
		
		Cursor cursor = null;
		String queryStmt = null;
		String _url = null;
		String _code = null;
		String _domain = null;
		String _title = null;
		String _mail = null;
		String _logoUrl = null;
		byte[] _idHash = null;
		byte[] _id = null;
		byte[] _pw = null;
		String purpose = null;
		int pwLv = 0;
		String _domainHash = null;
		String _idDisplay = null;
		AccountInfo tmpInfo = null;
		ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();
		ArrayList<AccountInfo> tmpList = null;
		boolean emptyList = true;
		
		if(AppState.mailAccountList == null)
		{
			AppState.mailAccountList = new ArrayList<AccountInfo>();
		}
		// These collections are cleared rather than replaced, so any holder of a reference sees
		// them emptied and refilled.
		AppState.mailAccountList.clear();
		
		rowCount = 1;
		
		if(AppState.domainIndexMap == null)
		{
			AppState.domainIndexMap = new HashMap<String, ArrayList<Integer>>();
		}
		AppState.domainIndexMap.clear();
		
		if(AppState.domainList == null)
		{
			AppState.domainList = new ArrayList<String>();
		}
		AppState.domainList.clear();
		
		try
		{	
			// Each mode picks its ORDER BY. Any mode not listed, sortByName included, falls to
			// LOWER(_domain) ASC.
			if(AppState.sortOrder == AppState.sortByDateDesc)
			{
				queryStmt = "SELECT * FROM login_information Order by _regist_date DESC";
			}
			else if(AppState.sortOrder == AppState.sortByDateAsc)
			{
				queryStmt = "SELECT * FROM login_information Order by _regist_date ASC";
			}
			else if(AppState.sortOrder == AppState.sortByVisitDesc)
			{
				queryStmt = "SELECT * FROM login_information Order by _visit_count DESC";
			}
			else if(AppState.sortOrder == AppState.sortByVisitAsc)
			{
				queryStmt = "SELECT * FROM login_information Order by _visit_count ASC";
			}
			else if(AppState.sortOrder == AppState.sortByDomainDesc)
			{
				queryStmt = "SELECT * FROM login_information Order by LOWER(_domain) DESC";
			}
			else
			{
				queryStmt = "SELECT * FROM login_information Order by LOWER(_domain) ASC";
			}
			
			cursor = mDatabase.rawQuery(queryStmt, null);
		
			if(cursor.moveToFirst())
			{	
				do
				{
					int _index = cursor.getInt(0);
					_code = cursor.getString(1);
					_idDisplay = AppUtils.encryptToString(cursor.getString(2));
					_idHash = AppUtils.encryptToBytes(cursor.getString(3));
					_id = AppUtils.encryptToBytes(cursor.getString(4));
					_pw = AppUtils.encryptToBytes(cursor.getString(5));
					_domain = AppUtils.encryptToString(cursor.getString(6));					
					_title = AppUtils.encryptToString(cursor.getString(7));
					_url = AppUtils.encryptToString(cursor.getString(8));
					_logoUrl = AppUtils.encryptToString(cursor.getString(9));
					String _favicon = AppUtils.encryptToString(cursor.getString(10));
					_mail = AppUtils.encryptToString(cursor.getString(11));
					int _registDate = cursor.getInt(12);
					int _visitCount = cursor.getInt(13);
					purpose = cursor.getString(14);
					pwLv = cursor.getInt(15);
					// Only this method reads index 16, and it keeps the value raw because the
					// stored domain hash is not ciphered.
					_domainHash = cursor.getString(16);
					
					// rowCount grows only when a row's index is at most its current value. Indexes
					// read as 1, 2, 3 take it from 1 to 4, but 3, 2, 1 take it only to 2, so the
					// result depends on the sort order.
					if(_index <= rowCount)
					{
						rowCount += 1;
					}

					tmpInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_favicon,_mail,purpose,pwLv);

					// Rows enter the mail list before the null domain or title test below, so that
					// list can hold rows the returned list leaves out. A row with a mail value but
					// an empty hash column has its hash filled from its read-back domain.
					if(_mail != null)
					{
						AppState.mailAccountList.add(tmpInfo);
						
						if(_domainHash == null || _domainHash.equals(""))
						{
							updateDomainHash(_index, _domain);
						}
					}
					
					// Rows with a null domain or title are left out of the returned list. Every
					// other row reaches the add below, since its title is then non-null.
					if(_domain == null || _title == null)
					{
						continue;
					}
					
					if(	_title != null ||
						_id != null ||
						_pw != null ||
						_mail != null ||
						_domain != null ||
						_visitCount >= 0 ||
						_registDate >= 0 )
						{
							loadedList.add(tmpInfo);
							emptyList = false;
						}
				}while(cursor.moveToNext());
				
				// If every row was skipped, the result is null rather than an empty list, and the
				// domain map and domain list stay empty.
				if(emptyList == true)
				{
					loadedList = null;
					cursor.close();
					return loadedList;
				}
			}
			else
			{
				loadedList = null;
				cursor.close();
				return loadedList;
			}
			
			tmpList = loadedList;
			
			try
			{
				// The name modes re-sort with the collator, since the stored domains are enciphered
				// and SQL orders them by their cipher text. The other modes keep the SQL order.
				if(AppState.sortOrder == AppState.sortByName)
				{
					Collections.sort(tmpList, nameComparator);
				}
				else if(AppState.sortOrder == AppState.sortByDomainDesc)
				{
					Collections.sort(tmpList, Collections.reverseOrder(nameComparator));
				}
			}
			catch(Exception e)
			{
				Log.e("", "Collections.sort = " + e);
			}
			
			try
			{
				// The mail list is sorted by domain with the collator in every sort mode. If that
				// sort throws, the exception is dropped and the method goes on.
				if(AppState.mailAccountList != null && AppState.mailAccountList.size() > 0)
				{
					Collections.sort(AppState.mailAccountList, nameComparator);
				}
			}
			catch(Exception e)
			{
				
			}
			
			// Group list positions by domain
			for(int i=0; i<tmpList.size(); i++)
			{
				// Each domain maps to the positions of its entries in the returned list, and
				// domainList keeps domains in first-seen order. Positions 0 a.com with a url, 1
				// a.com with a url and 2 b.com without one give a.com to [0, 1], b.com to [2], and
				// domainList [a.com, b.com].
				String tmpUrl = tmpList.get(i).url;
				String tmpDomain = tmpList.get(i).domain;
				
				// An entry without a url always starts a new group. It replaces any earlier group
				// for that domain in the map and adds the domain to domainList again, so the list
				// can name a domain twice.
				if(tmpUrl == null || tmpUrl.equals(""))
				{
					ArrayList<Integer> tmpDomainIndex = new ArrayList<Integer>();
					tmpDomainIndex.add(i);					
					AppState.domainIndexMap.put(tmpDomain,tmpDomainIndex);
					AppState.domainList.add(tmpDomain);
				}				
				else
				{
					if(AppState.domainIndexMap.isEmpty())
					{
						ArrayList<Integer> tmpDomainIndex = new ArrayList<Integer>();
						tmpDomainIndex.add(i);
						AppState.domainIndexMap.put(tmpDomain,tmpDomainIndex);						
						AppState.domainList.add(tmpDomain);
					}
					else
					{	
						// When a domain already has positions, this one is appended to its
						// existing list, and the put stores that same list object again.
						if(AppState.domainIndexMap.get(tmpDomain) == null || AppState.domainIndexMap.get(tmpDomain).size() == 0)
						{
							ArrayList<Integer> tmpDomainIndex = new ArrayList<Integer>();
							tmpDomainIndex.add(i);
							AppState.domainIndexMap.put(tmpDomain,tmpDomainIndex);							
							AppState.domainList.add(tmpDomain);
						}
						else
						{
							ArrayList<Integer> tmpDomainIndex = AppState.domainIndexMap.get(tmpDomain);
							tmpDomainIndex.add(i);
							AppState.domainIndexMap.put(tmpDomain,tmpDomainIndex);
						}
					}
				}
			}
			
			cursor.close();
		}
		catch(Exception e)
		{
			tmpList = null;
			e.printStackTrace();
		}
		
		return tmpList;
	}
	
	/**
	 * Keeps the rows loadWithPassword drops: those whose mail column reads back null or empty. It
	 * returns null for an empty table or on error, and an empty list when every row has a mail
	 * value; rowCount counts every row.
	 */
	public ArrayList<AccountInfo> loadWithoutPassword()
	{
		ArrayList<AccountInfo> loadedList = new ArrayList<AccountInfo>();
		ArrayList<AccountInfo> tmpList = null;
		AccountInfo loginInfo = null;		
		Cursor cur = null;
		String sql;

		rowCount = 1;
		
		try
		{
			sql = "SELECT * FROM login_information Order by LOWER(_domain)";			
			cur = mDatabase.rawQuery(sql, null);
		
			if(cur.moveToFirst())
			{	
				do
				{
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					String _purpose = cur.getString(14);
					int _pwLv = cur.getInt(15);
					rowCount += 1;
					
					if(_mail == null || _mail.equals(""))
					{
						loginInfo = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,null,_mail,_purpose,_pwLv);
						loadedList.add(loginInfo);
					}
					else
					{
						continue;
					}							
					
				}while(cur.moveToNext());			
			}
			else
			{
				loadedList = null;
			}
			
			cur.close();

			tmpList = loadedList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return tmpList;
	}
	
	/**
	 * Keeps rows whose mail reads back non-null, empty strings included, and sorts them by domain
	 * with the collator. It returns null for an empty table or on error, and an empty list when no
	 * row has a mail value. If the sort throws, the list is still returned.
	 */
	public ArrayList<AccountInfo> loadSortedByDomain()
	{
		ArrayList<AccountInfo> list = null;
		ArrayList<AccountInfo> tmpList = new ArrayList<AccountInfo>();
		Cursor cur = null;
		String sql;
		AccountInfo info = null;
		
		try
		{
			sql = "SELECT * FROM login_information Order by LOWER(_domain) ASC";
			
			cur = mDatabase.rawQuery(sql, null);

			if(cur.moveToFirst())
			{
				do
				{	
					int _index = cur.getInt(0);
					String _code = cur.getString(1);
					String _idDisplay = AppUtils.encryptToString(cur.getString(2));
					byte[] _idHash = AppUtils.encryptToBytes(cur.getString(3));
					byte[] _id = AppUtils.encryptToBytes(cur.getString(4));
					byte[] _pw = AppUtils.encryptToBytes(cur.getString(5));
					String _domain = AppUtils.encryptToString(cur.getString(6));
					String _title = AppUtils.encryptToString(cur.getString(7));
					String _url = AppUtils.encryptToString(cur.getString(8));
					String _logoUrl = AppUtils.encryptToString(cur.getString(9));
					String _favicon = AppUtils.encryptToString(cur.getString(10));
					String _mail = AppUtils.encryptToString(cur.getString(11));
					int _registDate = cur.getInt(12);
					int _visitCount = cur.getInt(13);
					String _purpose = cur.getString(14);
					int _pwLv = cur.getInt(15);
				
					info = new AccountInfo(_index,_code,_registDate,_visitCount,_idDisplay,_idHash,_id,_pw,_domain,_title,_url,_logoUrl,_favicon,_mail,_purpose,_pwLv);

					if(_mail != null)
					{
						tmpList.add(info);
					}
				}while(cur.moveToNext());
				
				try
				{
					Collections.sort(tmpList,nameComparator);
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				tmpList = null;
			}
				
			cur.close();
			list = tmpList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("","here = "+e);
		}
			
		return list;
	}

	
	// Orders entries by domain using the locale collator.
   private static final Comparator<AccountInfo> nameComparator = new Comparator<AccountInfo>()
   {
      // Collator.getInstance uses the default locale, so domains are ordered by that locale's
      // rules rather than by raw character codes.
      private final Collator collator = Collator.getInstance();

	  @Override
	  public int compare(AccountInfo infoA, AccountInfo infoB) {
		return collator.compare(infoA.domain,infoB.domain);
	}
   };
   
   // Orders entries by the text form of the registration date.
   private static final Comparator<AccountInfo> dateComparator = new Comparator<AccountInfo>()
   {
      private final Collator collator = Collator.getInstance();

	@Override
	public int compare(AccountInfo infoA, AccountInfo infoB) {				
		// The dates are compared as decimal text, character by character, so 10 sorts before 9.
		return collator.compare(String.valueOf(infoA.registDate),String.valueOf(infoB.registDate));
	}
   };
   
   // Orders entries by the text form of the visit count.
   private static final Comparator<AccountInfo> countComparator = new Comparator<AccountInfo>()
   {
      private final Collator collator = Collator.getInstance();

	@Override
	public int compare(AccountInfo infoA, AccountInfo infoB) {
		// The counts are compared as text in the same way, so a visit count of 100 sorts before
		// 20.
		return collator.compare(String.valueOf(infoA.visitCount),String.valueOf(infoB.visitCount));
	}
  };
		
}
