/*
 * Static helpers shared across the app, most of them reading or writing global state held in
 * AppState and DialogManager. They cover shutdown and tap throttling, string masking, device and
 * locale lookups, SharedPreferences counters and the home page, and byte handling built on
 * Base64Codec plus the shared DialogManager.lock. In that byte handling, mode 0 of encryptAesCbc
 * turns stored Base64 data back into readable bytes, and mode 1 produces output that is then
 * Base64-encoded. The largest path, loadItemsFromStorage, consumes AppState.encryptedItemData,
 * checks its hash, parses length-prefixed records and merges them with loginInfoDb rows into
 * AppState.accountItems. It then reports counts through PacketSender. saveAndResetItems writes
 * that list back and drops it, so AppState.loginInfoDb must be set before either runs;
 * getItemCount creates it when missing.
 */
package com.TelsaTo.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every member is static and the class keeps only the two tap timestamps below; all other state
 * lives in AppState and DialogManager.
 */
public class AppUtils {
	/**
	 * Tears the app down in a fixed order: it stops the title dialog, closes the server
	 * connection, finishes each tracked activity and clears its reference, and then kills the
	 * process, after which no further code runs.
	 */
	public static void exitApp() {
		if( DialogManager.titleDialog != null ) {
		    DialogManager.titleDialog.stop();
		    DialogManager.titleDialog = null;
		}

		ServerConnection.close();

		if( AppState.mainActivity != null ) {
			AppState.mainActivity.finish();
			AppState.mainActivity = null;
		}

		if( AppState.subActivity != null ) {
			AppState.subActivity.finish();
			AppState.subActivity = null;
		}
		
		if( AppState.extraActivity != null ) {
			AppState.extraActivity.finish();
			AppState.extraActivity = null;
		}

		// Killing the process resets every static, including the tap timestamps, so the next
		// launch starts from zero.
		android.os.Process.killProcess(android.os.Process.myPid());	
	}

	/**
	 * Vibrates for 500 ms and does nothing until AppState.appContext has been set.
	 */
	public static void vibrate2() {
		if(AppState.appContext != null) {
			Vibrator v = (Vibrator)AppState.appContext.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}
	}
	
	/**
	 * Kept apart from lastTapTime, so a success here never blocks tryAcquire or tryAcquireSlow,
	 * and the reverse also holds.
	 */
	private static long lastTapTimeAlt = 0L;

	/**
	 * Debounce gate: it returns true and records the time only when at least 500 ms have passed
	 * since the last success. For example, after a success at 1000 ms a call at 1300 returns false
	 * and a call at 1500 returns true.
	 */
	public static boolean tryAcquireSecondary() {
		if( android.os.SystemClock.elapsedRealtime() - lastTapTimeAlt < 500 ) {
			return( false );
		}
		// The stamp moves only on success, so rejected taps do not stretch the waiting window.
		lastTapTimeAlt = android.os.SystemClock.elapsedRealtime();	
		return( true );
	}

	/**
	 * Shared by tryAcquire and tryAcquireSlow, so a success of either restarts the window that
	 * both of them check.
	 */
	private static long lastTapTime = 0L;

	public static boolean tryAcquire() {
		if( android.os.SystemClock.elapsedRealtime() - lastTapTime < 500 ) {
			return( false );
		}
		lastTapTime = android.os.SystemClock.elapsedRealtime();	
		return( true );
	}

	/**
	 * Same gate with a 1000 ms window on the shared stamp. If tryAcquire succeeded at 0 ms, this
	 * returns false at 700 and true at 1000, while tryAcquire alone would already pass at 600.
	 */
	public static boolean tryAcquireSlow() {
		if( android.os.SystemClock.elapsedRealtime() - lastTapTime < 1000 ) {
			return( false );
		}
		lastTapTime = android.os.SystemClock.elapsedRealtime();	
		return( true );
	}
	
	/**
	 * Joins the two parts in order before Base64 decoding, so they must be two pieces of one
	 * Base64 text and need not be valid on their own. It returns null when either part is null or
	 * the lock yields null.
	 */
	public static byte[] decryptConcatenatedBytes(byte[] enc1, byte[] enc2) {
		if (enc1 == null || enc2 == null)
			return( null );

		byte[] b64 = null, B64 = new byte[enc1.length + enc2.length];
		System.arraycopy(enc1, 0, B64, 0, enc1.length);
		System.arraycopy(enc2, 0, B64, enc1.length, enc2.length);

		b64 = Base64Codec.decode(B64);
		B64 = null;

		B64 = DialogManager.lock.encryptAesCbc(0, b64);
		if (B64 == null)
			return( null );

		return( B64 );
	}

	/**
	 * Sets the lock's public key from ur and builds its session key from ds before encrypting
	 * under id 101 with ds as text. These calls change the shared lock state that the other
	 * helpers here also use.
	 */
	public static byte[] cryptWithData(byte[] ur,byte[] ds) {
		DialogManager.lock.setPublicKey(ur);
		DialogManager.lock.makeSessionKey256(ds);
		return Base64Codec.encode(DialogManager.lock.encryptAesCbcWithName(101, null, new String(ds)));
	}

	// two bytes per char, low byte first
	public static char[] bytesToChars(byte[] buf) {
		// Integer division drops a trailing odd byte, so 5 bytes give 2 chars; bytes {0x34, 0x12}
		// give char 0x1234.
		int type_len = (buf.length / 2);
		char[] type = new char[type_len];
		for (int i=0; i<type_len; i++)
			type[i] = (char)(((buf[i*2 + 1]&0xFF)*256) + (buf[i*2]&0xFF));
		return type;
	}

	/**
	 * Sets the lock's public key from ur, then Base64-encodes what the lock returns for id 101
	 * with a null name.
	 */
	public static byte[] decryptBytes(byte[] ur,byte[] ds) {
		DialogManager.lock.setPublicKey(ur);
		return Base64Codec.encode(DialogManager.lock.encryptAesCbc(101, null));
	}

	/**
	 * Copies l bytes from dat starting at s into ret starting at t. A null ret gets a fresh array
	 * of l + t bytes whose first t stay zero; for example, s=2, t=1, l=3 yields length 4 holding
	 * dat[2..4] at 1..3. Out-of-range indexes throw ArrayIndexOutOfBoundsException.
	 */
	public static byte[] copyBytes(byte[] dat,int s,byte[] ret,int t,int l) {
		if(ret==null) ret=new byte[l+t];
		for(int i=0;i<l;i++) ret[t+i]=dat[s+i];
		return ret;
	}

	/**
	 * An empty array has no nonzero byte and returns true.
	 */
	public static boolean isAllZero(byte[] data) {
		for( int i = 0; i < data.length; i++ ) {
			if( data[i] != 0 ) {
				return( false );
			}
		}
		return( true );
	}

	// true when the text has at least 4 characters and none of them occurs 3 times or more
	public static boolean hasNoTripleRepeat(String text) {
		int length = text.length();
		if( length < 4 ) {
			return( false );
		}

		// Works on one-char substrings, so a surrogate pair counts as two separate characters.
		String[] chars = new String[length];
		for( int i = 0; i < length; i++ ) {
			chars[i] = text.substring(i, i + 1);
		}

		// same counts the other positions holding the same character, so same >= 2 means three or
		// more occurrences. "abca" passes with a count of 1, while "abaca" fails because 'a'
		// reaches 2. The scan is quadratic in the length.
		for( int i = 0; i < length; i++ ) {
			int same = 0;
			for( int k = 0; k < length; k++ ) {
				if( i != k && chars[i].equals(chars[k]) ) {
					same++;
				}
			}
			if( same >= 2 ) {
				return( false );
			}
		}
		return( true );
	}
	
	/**
	 * Returns false both when the path is missing and when File.delete fails, so callers cannot
	 * tell these apart; a directory is removed only if it is empty.
	 */
	public static boolean deleteFile(String path) {		
		File file = new File(path);
		if( file.exists() ) {
			return (file.delete());
        }

		return( false );
    }

	// keeps the first and last character and masks every other character in between
	public static String maskAlternateChars(String text) {
		int length = text.length();
		// A single character becomes one bullet with nothing kept, two characters keep the first,
		// and an empty string falls through unchanged.
		if( length == 1 ) {
			return( "\u2022" );
		}
		if( length == 2 ) {
			return( text.substring(0, 1) + "\u2022" );
		}
		if( length > 2 ) {
			String head = text.substring(0, 1);
			String tail = text.substring(text.length() - 1, text.length());
			int middle_len = length - 2;
			String middle = "";
			boolean mask = true;
			// Middle positions alternate starting with a bullet: "abcdef" has a middle of 4,
			// giving "•c•e" and the result "a•c•ef".
			for( int i = 0; i < middle_len; i++ ) {
				if( mask ) {
					middle += "\u2022";
					mask = false;
				}
				else {
					middle += text.substring(i + 1, i + 2);
					mask = true;
				}
			}
			text = head + middle + tail;
		}
		return( text );
	}
	
	/**
	 * The result holds only asterisks, one for each character in the second half. Null or a string
	 * shorter than 2 gives "". For odd lengths the split point rounds up, so "abcde" splits after
	 * index 3 and gives "**", and "abcd" also gives "**".
	 */
	public static String maskSecondHalf(String data) {	
		String primary = "";
		
        if ((data == null ||  data.length() < 2) == true) return primary;
        
		int middle = 0;
       
		if( data.length() % 2 == 0 ) {
			middle = data.length() / 2;         	
		}
       	else {
        	middle = (data.length() / 2) + 1;
        }

		String first_half_ = data.substring(0,middle);
        String second_half_ = data.substring(middle,data.length());

        for( int i = 0; i < second_half_.length(); i++ ) {
			primary += "*";
		}
        
        return primary;		
    }

	/**
	 * Deletes every entry in the cache directory's parent, which is the app's data directory,
	 * including the cache directory itself. Entries named lib and files are kept.
	 */
	public static void clearAppCache(Context ctx) {
		File app_main_dir = ctx.getCacheDir();
		File file = new File(app_main_dir.getParent());
		if( file.exists() ) {
			String[] children = file.list();
			for (String child : children) {
				if( !child.equals("lib") && !child.equals("files") ) {
		 			deleteRecursively(new File(file, child));
		        }
		    }
		}
	}
	
    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. The first failed
     * child stops the walk and returns false, leaving the remaining entries in place.
     */
    public static boolean deleteRecursively(File dir) {
    	if( dir != null && dir.isDirectory() ) {
    		String[] children = dir.list();
    		for( int i = 0; i < children.length; i++ ) {
    			boolean success = deleteRecursively(new File(dir, children[i]));
    			if( !success ) {
    				return( false );
    			}
    		}
    	}

    	return( dir.delete() );
    }
	
    /**
     * Normalizes the SIM line number. Text longer than 11 characters has its first three replaced
     * by "0", so "+821012345678" becomes "01012345678". A '0' at index 3 is then removed, so
     * "0100345" becomes "010345". Null comes back when there is no number or on any exception,
     * such as a SecurityException without phone permission or a string too short for the
     * substrings.
     */
    public static String getPhoneNumber(Context context) {
    	String relational_expr = "";

    	try {
			TelephonyManager tpm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			relational_expr = (tpm != null) ? tpm.getLine1Number() : "";
		    if( relational_expr != null && relational_expr != "" ) {		        
		    	if( relational_expr.length() > 11 ) {
		    		relational_expr = "0" + relational_expr.substring(3);
		        }
		        
		        String sub_right_brack_id_1230 = relational_expr.substring(3,4);
		        if( sub_right_brack_id_1230.equals("0") ) {
		        	String p1 = relational_expr.substring(0,3);
		        	String p2 = relational_expr.substring(4);
		        	relational_expr = p1 + p2;
		        }
		        
		        return( relational_expr );
		    }
    	}
    	catch( Exception e ) {
    	}
    	
    	return( null );    	
    }	

	/**
	 * Returns the SIM country code as TelephonyManager reports it, which can be lower case or
	 * empty without a SIM; any exception yields "".
	 */
	public static String getSimCountryIso2(Context context) {
		try {
			TelephonyManager tpm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String country2 = tpm.getSimCountryIso();
			return( country2 );
		}
		catch( Exception e ) {
		}
		return( "" );
	}

	/**
	 * Upper-cases the SIM code and scans AppState.countryCodes. The last matching index wins, and
	 * no match falls back to index 0, so countryNames must line up index by index with
	 * countryCodes. Null is returned only when there is no SIM code.
	 */
	public static String getSimCountryName(Context context) {
		String country2 = getSimCountryIso2(context);
		if( country2 != null && !country2.equals("") ) {
			country2 = country2.toUpperCase();

			int index = 0;
			for( int i = 0; i < AppState.countryCodes.length; i++ ) {
				if( AppState.countryCodes[i].equals(country2) ) {
					index = i;
				}
			}

			return( AppState.countryNames[index] );
		}
		return( null );
	}

	/**
	 * Falls back to "en" for a null context, a null configuration or any exception.
	 */
	public static String getLocaleLanguage(Context context) {
		if( context != null ) {
			try {
				Configuration config = context.getResources().getConfiguration();
				if( config != null ) {
					return( config.locale.getLanguage() );
				}
			}
			catch(Exception e) {
			}
		}
		return( "en" );
	}

	/**
	 * A null context gives "", while a failure while reading the locale gives "EN".
	 */
	public static String getLocaleCountry(Context context) {
		if( context == null ) {
			return( "" );
		}
		try {
			Configuration config = context.getResources().getConfiguration();
			return( config.locale.getCountry() );
		}
		catch(Exception e) {
			return( "EN" );
		}
	}

	/**
	 * Prefers the SIM country and only then the locale country, whose fallbacks can be "" or "EN".
	 */
	public static String getCountryUpper(Context context) {
		String country = getSimCountryIso2(context);
		if( country != null && !country.equals("") ) {
			return( country.toUpperCase() );
		}
		return( getLocaleCountry(context) );
	}

	/**
	 * Like getSimCountryName but never null, because the locale supplies a code when no SIM does.
	 * The second upper-casing makes a lower-case fallback still match, and an unmatched code maps
	 * to countryNames[0].
	 */
	public static String getCountryName(Context context) {
		String upper = getCountryUpper(context);
		String country2 = upper.toUpperCase();

		int index = 0;
		for( int i = 0; i < AppState.countryCodes.length; i++ ) {
			if( AppState.countryCodes[i].equals(country2) ) {
				index = i;
			}
		}

		return( AppState.countryNames[index] );
	}

	public static String getDeviceModel(Context context) {
		return( Build.MODEL );
	}

	public static String getOsVersion(Context context) {
		return( Build.VERSION.RELEASE );
	}

	// model and Android version, e.g. "Pixel 7/14"
	public static String getDeviceInfo(Context context) {
		return( getDeviceModel(context) + "/" + getOsVersion(context) );
	}

	// the address as the server keeps it: trimmed and in lower case
	public static String normalizeEmail(String email) {
		if( email == null ) {
			return( "" );
		}
		// Locale.US keeps lower-casing independent of the device language, so for example a
		// Turkish locale does not turn 'I' into a dotless 'ı'.
		return( email.trim().toLowerCase(java.util.Locale.US) );
	}

	/**
	 * Checks Wi-Fi first and mobile data second, and treats CONNECTING the same as CONNECTED. A
	 * NullPointerException from a missing service or network info ends in false.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
		    ConnectivityManager connectivityManager =
		    	(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiState =
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if( wifiState.getState() == NetworkInfo.State.CONNECTED ||
				wifiState.getState() == NetworkInfo.State.CONNECTING )
			{
				return( true );
			}

			NetworkInfo packetState =
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if( packetState.getState() == NetworkInfo.State.CONNECTED ||
				packetState.getState() == NetworkInfo.State.CONNECTING )
			{
				return( true );
			}
		}
		catch( NullPointerException e ) {
		}
		return( false );
	}

	/**
	 * The first call seeds "999999999" and commits it synchronously, so the read below already
	 * sees it; after that the stored string is returned. Null comes only from a null context.
	 */
	public static String getLogoutTime(Context context) {
		if( context == null ) {
			return( null );
		}

		String logout_time = context.getSharedPreferences("logout_time", Context.MODE_PRIVATE).getString("logout_time", null);
		if( logout_time == null ) {
			Editor editor = context.getSharedPreferences("logout_time", Context.MODE_PRIVATE).edit();
			editor.putString("logout_time", "999999999");
			editor.commit();
		}

		logout_time = context.getSharedPreferences("logout_time", Context.MODE_PRIVATE).getString("logout_time", "999999999");

		return( logout_time );
	}

	/**
	 * Takes the first account of the checked type, stopping at it, and returns null when the
	 * device has none.
	 */
	public static String getGoogleAccountName(Context context) {
		String accountid = null;
		Account[] accounts = AccountManager.get(context).getAccounts();

		for( int i = 0; i < accounts.length; i++ )
		{
			if( accounts[i].type.equals("com.google") )
			{
				accountid = accounts[i].name;
				break;
			}	
		}

		return( accountid );
	}

	/**
	 * While the review_check flag is unset, each call increments review_count. The call that
	 * brings the count to 15 sets the flag and returns true, so fourteen earlier calls make the
	 * fifteenth return true once, and every later call returns false. The flag is written through
	 * AppState.appContext, which must therefore be set by then.
	 */
	public static boolean checkReviewPrompt(Context context) {
		boolean ret = false;

		if (context == null) {
			return (ret);
		}

		ret = context.getSharedPreferences("review_check", Context.MODE_PRIVATE).getBoolean("review_check", false);
		if (ret) {
			return (false);
		}

		int review_count = context.getSharedPreferences("review_count", Context.MODE_PRIVATE).getInt("review_count", 0);

		Editor editor = context.getSharedPreferences("review_count", Context.MODE_PRIVATE).edit();
		editor.putInt("review_count", review_count + 1);
		editor.commit();

		review_count = context.getSharedPreferences("review_count", Context.MODE_PRIVATE).getInt("review_count", 0);

		if (review_count < 15)
		{
			ret = false;
		} else {
			editor = AppState.appContext.getSharedPreferences("review_check", Context.MODE_PRIVATE).edit();
			editor.putBoolean("review_check", true);
			editor.commit();

			ret = true;
		}

		return (ret);
	}

	/**
	 * Returns false when invite_check is set or when invite_count has reached invite_limit_count;
	 * both counters default to 0, so with no limit stored this is always false. Otherwise each
	 * call bumps app_use_count and returns true once it reaches app_use_limit_count, and it keeps
	 * returning true on later calls. With a use limit of 3, calls 1 and 2 return false and calls 3
	 * and 4 return true.
	 */
	public static boolean shouldShowInvite(Context context)
	{
		boolean ret = false;

		if( context == null ) {
			return( false );
		}

		ret = context.getSharedPreferences("invite_check", Context.MODE_PRIVATE).getBoolean("invite_check", false);
		if( ret ) {
			return( false );
		}
		
		int invite_count = context.getSharedPreferences("invite_count", Context.MODE_PRIVATE).getInt("invite_count", 0);
		int limit_count = context.getSharedPreferences("invite_limit_count", Context.MODE_PRIVATE).getInt("invite_limit_count", 0);
		if( invite_count >= limit_count ) {
			return( false );
		}
		else { // check app use count
			int app_use_count = context.getSharedPreferences("app_use_count", Context.MODE_PRIVATE).getInt("app_use_count", 0);
			Editor editor = context.getSharedPreferences("app_use_count", Context.MODE_PRIVATE).edit();
			editor.putInt("app_use_count", app_use_count + 1);
			editor.commit();
			
			app_use_count = context.getSharedPreferences("app_use_count", Context.MODE_PRIVATE).getInt("app_use_count", 0);
			int app_use_limit_count = context.getSharedPreferences("app_use_limit_count", Context.MODE_PRIVATE).getInt("app_use_limit_count", 0);
			if( app_use_count < app_use_limit_count ) {
				return( false );
			}
		}

		return( true );
	}

	/**
	 * Same join, decode and mode 0 steps as decryptConcatenatedBytes, but the bytes become a
	 * String in the platform default charset.
	 */
	public static String decryptConcatenated(byte[] enc1, byte[] enc2) {
		if (enc1 == null || enc2 == null)
			return( null );

		byte[] b64 = null;
		byte[] B64 = new byte[enc1.length + enc2.length];

		System.arraycopy(enc1, 0, B64, 0, enc1.length);

		System.arraycopy(enc2, 0, B64, enc1.length, enc2.length);

		b64 = Base64Codec.decode(B64);
		B64 = null;

		byte[] dec = DialogManager.lock.encryptAesCbc(0, b64);
		if (dec == null)
			return( null );

		return( new String(dec) );
	}

	/**
	 * Base64-decodes the text's bytes and runs lock mode 0, the same step the reading helpers use,
	 * returning the bytes as a String or null.
	 */
	public static String encryptToString(String plain) {
		if (plain == null)
			return( null );

		byte[] b64 = Base64Codec.decode(plain.getBytes());

		byte[] data = DialogManager.lock.encryptAesCbc(0, b64);
		if (data == null)
			return( null );

		String encoded = new String(data);
		return( encoded );
	}

	/**
	 * Same steps as encryptToString, returning the raw bytes.
	 */
	public static byte[] encryptToBytes(String plain) {
		if (plain == null)
			return( null );

		byte[] b64 = Base64Codec.decode(plain.getBytes());

		byte[] data = DialogManager.lock.encryptAesCbc(0, b64);
		if (data == null)
			return( null );

		return( data );
	}

	/**
	 * Runs mode 1 on the string's default-charset bytes and returns the Base64 text. Null or empty
	 * input, or a null from the lock, gives null.
	 */
	public static String cipherString(String plain) {
		String result = null;

		if (plain != null && !plain.equals("")) {
			byte[] data = DialogManager.lock.encryptAesCbc(1, plain.getBytes());
			if (data != null)
				result = new String(Base64Codec.encode(data));
		}

		return( result );
	}

	/**
	 * Byte-array form of cipherString: it runs mode 1 on the bytes and returns the Base64 text, or
	 * null for null input or a null from the lock.
	 */
	public static String cipherBytes(byte[] plain) {
		String result = null;

		if (plain != null && !plain.equals("")) {
			byte[] data = DialogManager.lock.encryptAesCbc(1, plain);
			if (data != null)
				result = new String(Base64Codec.encode(data));
		}

		return( result );
	}

	/**
	 * Replaces every login row with the current AppState.accountItems and then clears the list and
	 * sets it to null, so readers must cope with null until the next load. The size is read before
	 * deleteAll, so a null list throws while the table is still untouched.
	 */
	public static void saveAndResetItems() {
		AccountInfo pAccountInfo;

		int count = AppState.accountItems.size();

		AppState.loginInfoDb.deleteAll();

		for (int i=0; i<AppState.accountItems.size(); i++)
		{
			pAccountInfo = AppState.accountItems.get(i);

			AppState.loginInfoDb.insertWithDates("", pAccountInfo.registDate, pAccountInfo.visitCount,
					pAccountInfo.idDisplay, pAccountInfo.idHash, pAccountInfo.id, pAccountInfo.pw, pAccountInfo.domain, pAccountInfo.title, pAccountInfo.url, pAccountInfo.logoUrl,
					pAccountInfo.domain, pAccountInfo.mail, null, pAccountInfo.pwLv);
		}

		if (AppState.accountItems != null) {
			AppState.accountItems.clear();
			AppState.accountItems = null;
		}
	}

	/**
	 * API 24 and later needs the flag form of Html.fromHtml; older versions take the
	 * single-argument call.
	 */
	public static Spanned boldHtml(CharSequence content) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
			return Html.fromHtml("<b>" + content + "</b>", Html.FROM_HTML_MODE_LEGACY);
		} else {
			//noinspection deprecation
			return Html.fromHtml("<b>" + content + "</b>");
		}
	}

	/**
	 * Only on devices whose Build.MANUFACTURER equals the checked value is name or flag chosen;
	 * every other device gets original. With both empty, original comes back; equal normalized
	 * forms return name; otherwise a non-empty normalized flag wins over name. The normalized
	 * values are also left in EmailValidator's static fields.
	 */
	public static String resolveSamsungName(String original, String name, String flag) {

		String temp = android.os.Build.MANUFACTURER;

		if( temp != null ) {
			if( temp.equals("samsung") ) {
				if( name.equals("") && flag.equals("") ) {
					return( original );
				}
				else {
					EmailValidator.normalizedName = ActivityNavigator.normalize(name);
					EmailValidator.normalizedFlag = ActivityNavigator.normalize(flag);

					if( EmailValidator.normalizedName.equals(EmailValidator.normalizedFlag) ) {
						return( name );
					}
					else {
						if( EmailValidator.normalizedFlag != null && !EmailValidator.normalizedFlag.equals("") ) {
							return( EmailValidator.normalizedFlag );
						}
						else {
							return( name );
						}
					}
				}
			}
		}
		return( original );
	}

	public static void saveHomeUrl(Context ctx, String anchor, String name) {

		boolean v = false;
		Editor editor;

		// The scan runs over the whole list without stopping at the first match; one match is
		// enough.
		for( int i = 0; i < AppState.accountList.size(); i++ ) {
			String temp = ActivityNavigator.normalize(AppState.accountList.get(i).url);
			if( temp.equals(anchor) ) {
				v = true;
			}
		}

		// A known site saves anchor, or a fixed host when anchor contains the checked substring;
		// an unknown one saves name instead.
		if( v ) {
			int nt_value = anchor.indexOf("interpark");
			if( nt_value != -1 ) {
				editor = ctx.getSharedPreferences("StateHomeUrl", Context.MODE_PRIVATE).edit();
				editor.putString("StateHomeUrl", "m.interpark.com");
				editor.commit();
			}
			else {
				editor = ctx.getSharedPreferences("StateHomeUrl", Context.MODE_PRIVATE).edit();
				editor.putString("StateHomeUrl", anchor);
				editor.commit();
			}
		}
		else {
			editor = ctx.getSharedPreferences("StateHomeUrl", Context.MODE_PRIVATE).edit();
			editor.putString("StateHomeUrl", name);
			editor.commit();
		}
	}

	/**
	 * Returns the saved home URL, or when none is stored a default chosen by locale: one page for
	 * Korean, another for every other language.
	 */
	public static String getHomeUrl(Context ctx) {

		String url = ctx.getSharedPreferences("StateHomeUrl", Context.MODE_PRIVATE).getString("StateHomeUrl", "");
		if( url == null || url.equals("") ) {
			if( getLocaleLanguage(ctx) != null && getLocaleLanguage(ctx).equals("ko") ) {
				url = "http://m.naver.com";
			}
			else {
				url = "http://www.google.com";
			}
		}
		return( url );
	}

	public static String getFirstDomainLabel(String name) {
		String first = "";
		
		int idx = name.indexOf("");
		if (idx != -1) {
			first = name.substring(idx + 1,name.length());
		}
		else {
			first = name;
		}
		
		// Everything from the first dot on is cut, so a remainder of "mail.example.com" becomes
		// "mail"; without a dot it is kept whole.
		idx = first.indexOf(".");
		
		if( idx != -1 ) {
			first = first.substring(0,idx);
		}
		
		return( first );
	}

	public static String stripPrefix(String name) {
		String first = "";

		int idx = name.indexOf("");
		if (idx != -1) {
			first = name.substring(idx + 1,name.length());
		}
		else {
			first = name;
		}

		return( first );
	}

	/**
	 * On API 21 and later the window must draw system bar backgrounds and drop the translucent
	 * status flag before setStatusBarColor takes effect; older versions fall back to
	 * StatusBarTinter. A color string that Color.parseColor rejects throws
	 * IllegalArgumentException, which is swallowed, so the bar keeps its old color.
	 */
	public static void setStatusBarColor(Activity activity,String hex_color) {
		try {
			if( Build.VERSION.SDK_INT >= 21 ) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(Color.parseColor(hex_color));
			}
			else {
				StatusBarTinter tint = new StatusBarTinter(activity);
				tint.setTintEnabled(true);
				tint.setTintColor(Color.parseColor(hex_color));
			}
		}
		catch(Exception e) {
		}
	}

	public static String toInitialConsonants(String user_exp) {
		String[] splitFirst = {"ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ",
				"ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};
		String change = "";
		int Uniocode = 0;

		// Only precomposed syllables U+AC00 to U+D7A3 are mapped, and the highest one gives index
		// 11171 / 588 = 18, the last table entry. "한a" becomes "ㅎa" because U+D55C - U+AC00 =
		// 10588 and 10588 / 588 = 18; all other characters are copied.
		for (int i = 0; i < user_exp.length(); i++) {
			char chars = user_exp.charAt(i);

			if ((chars >= 0xAC00 && chars <= 0xD7A3) == true) {
				Uniocode  = chars - 0xAC00;
				int andndx = Uniocode / (21*28);
				// A Hangul syllable index divided by 588, which is 21 × 28, gives its initial
				// consonant. For example, U+AC00 + 588 maps to the second entry.
				change += splitFirst[andndx];
			}
			else {
				change += user_exp.charAt(i);
			}
		}
		return( change );
	}

	/**
	 * Returns 100 after merging into AppState.accountItems. It returns -1 when the data does not
	 * decode, the hash does not match or the 7-byte header does not parse; in that last case
	 * message 139/7102 is posted first.
	 */
	public static int loadItemsFromStorage() { // base64-encoded item data followed by a 32-byte hash
		byte[] cipherText = null;

		try {
			cipherText = Base64Codec.decode(AppState.encryptedItemData.getBytes());
		}
		catch (Exception e) {
		}
		// The stored text is cleared even on failure, so a second call without new data throws on
		// getBytes inside the try and returns -1.
		AppState.encryptedItemData = "";
		AppState.encryptedItemData = null;
		if (cipherText == null) {
			return (-1);
		}
		// check hash value
		byte[] encData = new byte[cipherText.length - 32];
		byte[] storedHash = new byte[32];

		System.arraycopy(cipherText, 0, encData, 0, cipherText.length - 32);
		System.arraycopy(cipherText, cipherText.length - 32, storedHash, 0, 32);

		byte[] combined = DialogManager.lock.encryptAesCbc(0, encData);

		// The hash covers the mode 0 output, so the trailing 32 bytes are checked against the
		// readable layout parsed below, not the stored form.
		byte[] computed_hash = DialogManager.lock.idToSha256(combined);

		// On a mismatch nothing in AppState has been changed yet.
		if (Arrays.equals(computed_hash, storedHash) == false) {
			return (-1);
		}

		// x counts the bytes consumed in the secure-half section and starts at 7 to include that
		// section's own length header.
		int x = 7;
		ArrayList<AccountInfo> infos = null;
		int offset = 0;
		int data_len = 0;

		// get itemlist document
		boolean header_valid = true;
		try {
			// The first 7 bytes are a space-padded decimal length of the item list that follows,
			// so "    123" means the list fills bytes 7 to 129.
			data_len = Integer.parseInt(new String(combined, 0, 7).trim());
		}
		catch (Exception e) {
			header_valid = false;
		}

		if (header_valid) {
			infos = new ArrayList<AccountInfo>();
			offset = 7;

			int j = 0;
			// Each field is a 6-byte padded decimal length followed by that many bytes, in the
			// order pin, label, key, password, code, account, memo, site id, site name and sync
			// number, then optional group and type. Any parse or range error breaks out of the
			// loop and keeps the records read so far.
			while (data_len + 7 > offset) {
				try {
					int pin_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;

					int action;
					if (pin_len != 0) {
						byte[] pin_data = new byte[pin_len];
						System.arraycopy(combined, offset, pin_data, 0, pin_len);
						offset += pin_len;
						// Only the character at index 1 of the pin field is used, as the action;
						// an empty pin field gives action 0.
						action = Integer.parseInt(new String(pin_data, 1, 1, "UTF-8").trim());
					}
					else {
						action = 0;
					}

					int label_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					String label = new String(combined, offset, label_len, "UTF-8").trim();
					offset += label_len;

					int key_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					byte[] cipher_key = new byte[key_len];
					System.arraycopy(combined, offset, cipher_key, 0, key_len);
					offset += key_len;

					int pass_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					byte[] cipher_pass = new byte[pass_len];
					System.arraycopy(combined, offset, cipher_pass, 0, pass_len);
					offset += pass_len;

					int code_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					byte[] cipher_code = new byte[code_len];
					System.arraycopy(combined, offset, cipher_code, 0, code_len);
					offset += code_len;

					int account_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					String account = new String(combined, offset, account_len, "UTF-8").trim();
					offset += account_len;

					int memo_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					String memo = new String(combined, offset, memo_len, "UTF-8").trim();
					offset += memo_len;

					int site_id_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					String site_id = new String(combined, offset, site_id_len, "UTF-8").trim();
					offset += site_id_len;

					int site_name_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					String site_name = new String(combined, offset, site_name_len, "UTF-8").trim();
					offset += site_name_len;

					int sync_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
					offset += 6;
					String sync_number = new String(combined, offset, sync_len, "UTF-8").trim();
					offset += sync_len;

					int group_code;
					int type_code;
					// The group and type fields are read only while bytes remain, and a
					// non-numeric value leaves its code at 0.
					if (offset < combined.length) { // read extended data
						int group_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
						offset += 6;
						String group_str = new String(combined, offset, group_len, "UTF-8").trim();
						group_code = 0;
						try {
							group_code = Integer.parseInt(group_str);
						} catch (Exception e) {
						}
						offset += group_len;

						int type_len = Integer.parseInt(new String(combined, offset, 6, "UTF-8").trim());
						offset += 6;
						String type_str = new String(combined, offset, type_len, "UTF-8").trim();
						type_code = 0;
						try {
							type_code = Integer.parseInt(type_str);
						} catch (Exception e) {
						}
						offset += type_len;
					} else { // no extended data, both codes are zero
						group_code = 0;
						type_code = 0;
					}

					infos.add(new AccountInfo(j, "", group_code, type_code, label, cipher_key, cipher_pass, cipher_code,
							site_id, site_name, account, memo, null, sync_number, null, action));

					j++;
				} catch (Exception e) {
					break;
				}
			}
		}

		// secure half data stored after the item list
		try {
			if (AppState.secuHalfDataHelper == null)
				AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);

			// A secure-half section exists only when bytes follow the 7-byte header and the item
			// list. Its own 7-byte length includes that header, so a value of 7 means no entries.
			if (data_len + 7 != combined.length) {
				int idct_len = Integer.parseInt(new String(combined, offset, 7, "UTF-8").trim());
				int pos = offset + 7;

				String synced_item = "";
				int counter = 0;
				// Each entry adds 36 header bytes plus its six field lengths to x: 6 at the name
				// and 30 more with the lengths below. The loop stops once x reaches idct_len.
				while (idct_len > x) {
					int name_len = Integer.parseInt(new String(combined, pos, 6, "UTF-8").trim());
					pos += 6;
					x += 6;
					String item_name = new String(combined, pos, name_len, "UTF-8").trim();
					pos += name_len;

					int key_len = Integer.parseInt(new String(combined, pos, 6, "UTF-8").trim());
					pos += 6;
					String item_key = new String(combined, pos, key_len, "UTF-8").trim();
					pos += key_len;

					int half_len = Integer.parseInt(new String(combined, pos, 6, "UTF-8").trim());
					pos += 6;
					byte[] half_data = new byte[half_len];
					System.arraycopy(combined, pos, half_data, 0, half_len);
					pos += half_len;

					int first_len = Integer.parseInt(new String(combined, pos, 6, "UTF-8").trim());
					pos += 6;
					String first_value = new String(combined, pos, first_len, "UTF-8").trim();
					pos += first_len;

					int second_len = Integer.parseInt(new String(combined, pos, 6, "UTF-8").trim());
					pos += 6;
					String second_value = new String(combined, pos, second_len, "UTF-8").trim();
					pos += second_len;

					int third_len = Integer.parseInt(new String(combined, pos, 6, "UTF-8").trim());
					pos += 6;
					String third_value = new String(combined, pos, third_len, "UTF-8").trim();
					pos += third_len;

					x = x + name_len + 6 + key_len + 6 + half_len + 6 + first_len
							+ 6 + second_len + 6 + third_len;

					// Each entry is stored before the next one is parsed, so a failure midway
					// keeps the earlier inserts and skips the report. Any exception here leaves
					// the item list result unaffected.
					AppState.secuHalfDataHelper.insertRecord(item_key, item_name, half_data, first_value, second_value, third_value);

					synced_item += item_name + ";";

					counter++;
				}

				if (counter != 0) {
					// Reports the number of entries and their names joined with ';', for example
					// "a;b;".
					PacketSender.reportHalfDataSync("1", counter, synced_item);
				}
			}
		} catch (Exception e) {
		}

		if (infos == null) {
			CertTranHandler.getInstance().postMessage(139, 7102);
			return (-1);
		}

		AppState.accountItems = new ArrayList<AccountInfo>();

		// Database items with passwords come first. Each stored item then either replaces the
		// entry with the same idHash contents and domain, under the sync rule below, or is
		// appended.
		ArrayList<AccountInfo> dbksk = AppState.loginInfoDb.loadWithPassword();
		if (dbksk == null)
			AppState.accountItems.addAll(infos);
		else {
			AppState.accountItems.addAll(dbksk);
			for (int i = 0; i < infos.size(); i++) {
				boolean exist = false;

				for (int j = 0; j < AppState.accountItems.size(); j++) {
					if (Arrays.equals(infos.get(i).idHash, AppState.accountItems.get(j).idHash)) {
						if (infos.get(i).domain.equals(AppState.accountItems.get(j).domain)) {
							int sync_even;
							if (AppState.accountItems.get(j).mail != null && !AppState.accountItems.get(j).mail.equals(""))
								sync_even = Integer.parseInt(AppState.accountItems.get(j).mail);
							else
								sync_even = -1;

							// When an item matches on both key and site id, the version from
							// storage wins unless the existing entry has a strictly higher sync
							// number. A null or empty sync number on the existing entry counts as -1,
							// so it is always replaced. A non-numeric sync number on either side throws.
							if (sync_even <= Integer.parseInt(infos.get(i).mail)) {
								AppState.accountItems.set(j, infos.get(i));
							}

							exist = true;
						}
					}
				}

				if (exist == false) {
					AppState.accountItems.add(infos.get(i));
				}
			}
		}

		// Rows without passwords are added only when no entry shares their domain; this check
		// matches on domain alone, unlike the merge above.
		ArrayList<AccountInfo> temp = AppState.loginInfoDb.loadWithoutPassword();
		if (temp != null) {
			if (temp.size() > 0) {
				for (int i = 0; i < temp.size(); i++) {
					boolean exist = false;
					for (int j = 0; j < AppState.accountItems.size(); j++) {
						if (temp.get(i).domain.equals(AppState.accountItems.get(j).domain)) {
							exist = true;
						}
					}
					if (!exist) {
						// Local-only items get their registDate (group code) overwritten with their visitCount (type code)
						// before they are added.
						temp.get(i).registDate = temp.get(i).visitCount;

						AppState.accountItems.add(temp.get(i));
					}
				}
			}
		}

		// remove duplicate items
		int counter = AppState.accountItems.size();

		ArrayList<AccountInfo> distinct = new ArrayList<>();
		distinct.clear();

		for (int i = 0; i < AppState.accountItems.size(); i++) {
			boolean exist = false;
			for (int j = 0; j < distinct.size(); j++) {
				// Two items are duplicates when they share both idHash contents and domain. The
				// first one in list order is kept, so entries from the database and from merging
				// come before items loaded only locally.
				if ((Arrays.equals(AppState.accountItems.get(i).idHash, distinct.get(j).idHash)) && (AppState.accountItems.get(i).domain.equals(distinct.get(j).domain))) {
					exist = true;
				}
			}

			if (!exist) {
				distinct.add(AppState.accountItems.get(i));
			}
		}

		AppState.accountItems.clear();
		AppState.accountItems.addAll(distinct);

		// Joins each remaining item's non-empty mail value with ';' for the sync report.
		String synced_item = "";
		for (int i = 0; i < AppState.accountItems.size(); i++) {
			if (AppState.accountItems.get(i).mail != null) {
				if (!AppState.accountItems.get(i).mail.equals("")) {
					synced_item += AppState.accountItems.get(i).mail + ";";
				}
			}
		}

		PacketSender.reportItemSync("1", counter, synced_item);

		return( 100 );
	}

	/**
	 * Creates the helper lazily and keeps it in AppState, where saveAndResetItems and
	 * loadItemsFromStorage read it.
	 */
	public static int getItemCount(Context context) {
		if (AppState.loginInfoDb == null)
			AppState.loginInfoDb = new LoginInfoDbHelper(context);

		return( AppState.loginInfoDb.countWithPassword() );
	}

	public static int dpToPx(Context c, float dp) {
		Resources r = c.getResources();
		// The cast truncates: 10 dp at a density of 2.625 gives 26.25 and becomes 26.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				r.getDisplayMetrics()
		);
		return px;
	}

	/**
	 * Decodes each part and runs it through mode 0 separately, joins the two results and takes
	 * SHA-256 of the joined text's bytes. The Base64 of that hash must equal expected byte for
	 * byte; on success the joined text is returned, otherwise null.
	 */
	public static String verifyConcatenated(byte[] enc1, byte[] enc2, byte[] expected) {
		if (enc2 == null || expected == null)
			return( null );

		byte[] b64 = null, B64 = null;

		b64 = Base64Codec.decode(enc1);
		B64 = DialogManager.lock.encryptAesCbc(0, b64);
		if (B64 == null)
			return( null );

		// A copy of the first result, so B64 can be reused for the second part.
		byte[] bematCopy = new byte[B64.length];
		System.arraycopy(B64, 0, bematCopy, 0, bematCopy.length);

		b64 = Base64Codec.decode(enc2);
		B64 = DialogManager.lock.encryptAesCbc(0, b64);
		if (B64 == null) 
			return( null );

		byte[] buf2 = new byte[bematCopy.length + B64.length];
		System.arraycopy(bematCopy, 0, buf2, 0, bematCopy.length);
		System.arraycopy(B64, 0, buf2, bematCopy.length, B64.length);

		// compare the hash of the joined data with the expected value
		String buf2_string = new String(buf2);
		byte[] computed = DialogManager.lock.idToSha256(buf2_string.getBytes());
		if (Arrays.equals(Base64Codec.encode(computed), expected)) {
			return( new String(buf2) );
		}

		return( null );
	}

	/**
	 * Base64-decodes the data, runs mode 0 and returns the text in the default charset, or null
	 * when the lock yields null.
	 */
	public static String decryptToString(byte[] data) {
		byte[] b64 = null, ret = null;

		b64 = Base64Codec.decode(data);
		ret = DialogManager.lock.encryptAesCbc(0, b64);
		if (ret == null)
			return( null );

		String result = new String(ret);
		return( result );
	}

	/**
	 * The password a save or an overwrite sends, in the save screens' order: the secure keypad's
	 * encrypted input first, then the plain text kept while the field shows a masked copy, then the
	 * field's own text.
	 */
	public static String resolvePassword(String keypadCipherText, String plainText, String fieldText) {
		if (keypadCipherText != null && !keypadCipherText.equals(""))
			return new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(keypadCipherText));
		if (plainText != null && !plainText.equals(""))
			return plainText;
		return fieldText;
	}

	/**
	 * Runs mode 1 on the text and Base64-encodes the result, then splits that encoded text into
	 * two byte arrays in order. For an odd length the second half gets the extra byte, so 45 bytes
	 * split into 22 and 23. An encoded length of 2 or less gives null.
	 */
	public static ArrayList<byte[]> splitEncryptedHalves(String string) {
		if (string == null)
			return( null );

		byte[] temp = null, data_encoded = string.getBytes();

		temp = DialogManager.lock.encryptAesCbc(1, data_encoded);
		if (temp == null)
			return( null );


		byte[] data_decoded = Base64Codec.encode(temp);
		int data_length = data_decoded.length;
		if (data_length == 0 || data_length <= 2) {
			return( null );
		}

		byte[] ux1 = null, p1 = null;
		if (data_length % 2 == 0) {
			ux1 = new byte[data_length / 2];
			p1 = new byte[data_length / 2];

			System.arraycopy(data_decoded, 0, ux1, 0, ux1.length);
			System.arraycopy(data_decoded, ux1.length, p1, 0, p1.length);

			byte[] temp1 = Base64Codec.decode(data_decoded);
			byte[] ret1 = DialogManager.lock.encryptAesCbc(0, temp1);
			String exp1 = new String(ret1);

			byte[] t = new byte[data_length];
			System.arraycopy(ux1, 0, t, 0, ux1.length);
			System.arraycopy(p1, 0, t, ux1.length, p1.length);

			byte[] temp2 = Base64Codec.decode(t);
			byte[] ret2 = DialogManager.lock.encryptAesCbc(0, temp2);
			String exp2 = new String(ret2);
		}
		else {
			ux1 = new byte[data_length / 2];
			p1 = new byte[(data_length / 2) + 1];

			System.arraycopy(data_decoded, 0, ux1, 0, ux1.length);
			System.arraycopy(data_decoded, ux1.length, p1, 0, p1.length);

			byte[] temp1 = Base64Codec.decode(data_decoded);
			byte[] ret1 = DialogManager.lock.encryptAesCbc(0, temp1);
			String exp1 = new String(ret1);

			byte[] t = new byte[data_length];
			System.arraycopy(ux1, 0, t, 0, ux1.length);
			System.arraycopy(p1, 0, t, ux1.length, p1.length);

			byte[] temp2 = Base64Codec.decode(t);
			byte[] ret2 = DialogManager.lock.encryptAesCbc(0, temp2);
			String exp2 = new String(ret2);
		}

		ArrayList<byte[]> halves = new ArrayList<>();
		halves.add(ux1);
		halves.add(p1);

		return( halves );
	}

	/**
	 * Same split as splitEncryptedHalves, but for raw bytes: it runs mode 1, Base64-encodes and
	 * splits, with the extra byte going to the second half.
	 */
	public static ArrayList<byte[]> splitDecryptedHalves(byte[] buf1) {
		if (buf1 == null)
			return( null );

		byte[] temp = null, data_encoded = buf1;

		temp = DialogManager.lock.encryptAesCbc(1, data_encoded);
		if (temp == null)
			return( null );

		byte[] data_decoded = Base64Codec.encode(temp);

		int data_length = data_decoded.length;
		if (data_length == 0 || data_length <= 2) {
			return( null );
		}

		byte[] ux1 = null, p1 = null;
		if (data_length % 2 == 0) {
			ux1 = new byte[data_length / 2];
			p1 = new byte[data_length / 2];

			System.arraycopy(data_decoded, 0, ux1, 0, ux1.length);
			System.arraycopy(data_decoded, ux1.length, p1, 0, p1.length);

			byte[] temp1 = Base64Codec.decode(data_decoded);
			byte[] ret1 = DialogManager.lock.encryptAesCbc(0, temp1);
			String exp1 = new String(ret1);

			byte[] t = new byte[data_length];
			System.arraycopy(ux1, 0, t, 0, ux1.length);
			System.arraycopy(p1, 0, t, ux1.length, p1.length);

			byte[] temp2 = Base64Codec.decode(t);
			byte[] ret2 = DialogManager.lock.encryptAesCbc(0, temp2);
			String exp2 = new String(ret2);
		}
		else {
			ux1 = new byte[data_length / 2];
			p1 = new byte[(data_length / 2) + 1];

			System.arraycopy(data_decoded, 0, ux1, 0, ux1.length);
			System.arraycopy(data_decoded, ux1.length, p1, 0, p1.length);

			byte[] temp1 = Base64Codec.decode(data_decoded);
			byte[] ret1 = DialogManager.lock.encryptAesCbc(0, temp1);
			String exp1 = new String(ret1);

			byte[] t = new byte[data_length];
			System.arraycopy(ux1, 0, t, 0, ux1.length);
			System.arraycopy(p1, 0, t, ux1.length, p1.length);

			byte[] temp2 = Base64Codec.decode(t);
			byte[] ret2 = DialogManager.lock.encryptAesCbc(0, temp2);
			String exp2 = new String(ret2);
		}

		ArrayList<byte[]> halves = new ArrayList<>();
		halves.add(ux1);
		halves.add(p1);

		return( halves );
	}

	/**
	 * Splits the plain text first, with the first half taking the extra character for odd lengths,
	 * so "abcde" gives "abc" and "de". Each half is then run through mode 1 and Base64-encoded on
	 * its own. Null or a string shorter than 2 gives null.
	 */
	public static ArrayList<byte[]> splitAndEncrypt(String string) {
		if( string == null || string.length() < 2 )
			return( null );

		byte[] ret1 = null, ret2 = null;
		String ux1 = "", p1 = "";

		/* split */ for( int i=0; i<string.length(); i++ ) {
			if (string.length() % 2 == 0)
				ux1 = string.substring(0, (string.length() / 2));
			else
				ux1 = string.substring(0, (string.length() / 2) + 1);

			if (string.length() % 2 == 0)
				p1 = string.substring((string.length() / 2), string.length());
			else
				p1 = string.substring((string.length() / 2) + 1, string.length());

			break;
		}

		ret1 = DialogManager.lock.encryptAesCbc(1, ux1.getBytes());
		ret2 = DialogManager.lock.encryptAesCbc(1, p1.getBytes());

		ret1 = Base64Codec.encode(ret1);
		ret2 = Base64Codec.encode(ret2);

		ArrayList<byte[]> halves = new ArrayList<>();
		halves.add(ret1);
		halves.add(ret2);

		return( halves );
	}

	/**
	 * Save the Bitmap to the app data directory
	 * @param context context
	 * @param bmp bitmap which should be saved
	 * @param route directory path appended to the files directory
	 * @param label file name including extension
	 */
	public static void saveBitmapJpeg(Context context, Bitmap bmp, String route, String label) {
		// route is appended directly to the files path and label directly to that, so route needs
		// a separator at both ends: "/img/" plus "a.jpg" gives files/img/a.jpg.
		String path = context.getFilesDir().getPath().toString() + route;
		File dir = new File(path);
		if( !dir.exists() )	{
			dir.mkdirs();
		}	
		
		path += label;
		File file = new File(path);
		OutputStream out = null;

		try {
			// createNewFile returns false for an existing file, but FileOutputStream truncates it
			// anyway, so an existing image is overwritten. IOExceptions are only printed and never
			// reach the caller.
			file.createNewFile();
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
		finally {
			if( out != null ) {
				try{
					out.close();
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
	}
}
