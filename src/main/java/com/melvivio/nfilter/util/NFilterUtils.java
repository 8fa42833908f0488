/*
 * Combines a lazily built singleton around a CryptoSession with static helpers for screen metrics,
 * device configuration and unit conversion. The private constructor asks the session for a
 * two-part key pair and passes both parts back to deriveKey. After that, the cipher-related
 * instance methods hand bytes to that session and convert to and from Base64 where strings are
 * involved. The session and key material are static fields, so every instance method uses the
 * state set up by the first getInstance call. The static helpers need only a Context or Activity
 * and do not read that state.
 */
package com.melvivio.nfilter.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.melvivio.nfilter.CryptoSession;
import com.melvivio.nfilter.NetworkHelper;
import com.melvivio.nfilter.ViewRecycler;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NFilterUtils {
	
	private static NFilterUtils instance;

    private static CryptoSession cipher;
    private static byte[] sessionKey;
    private static byte[] sessionIv;

	/**
	 * keys[0] becomes the key and keys[1] the IV, and deriveKey runs with them before getInstance
	 * stores and returns the instance.
	 */
	private NFilterUtils() {
		cipher = new CryptoSession();
		byte[][] keys = cipher.generateKeypair();
        sessionKey = keys[0];
        sessionIv = keys[1];
		cipher.deriveKey(sessionKey, sessionIv);
	}

    /**
     * Uses a fresh CryptoSession instead of the shared static one, so it does not depend on
     * getInstance having run.
     */
    public static byte[] stringToBytes(String data) {
        CryptoSession c = new CryptoSession();
        return c.decodeBase64(data);
    }

    public static String bytesToString(byte[] data) {
        CryptoSession c = new CryptoSession();
        return c.encodeBase64(data);
    }

	public byte[] encryptString(String string) {
		try {
			// On a NullPointerException, for example when string is null, the error is logged and
			// the bytes of the exception's text are returned instead of rethrowing.
			return cipher.decryptWithKey(string.getBytes());
		} catch (NullPointerException e) {
			Log.e(ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
            return e.toString().getBytes();
		}
	}

    public byte[] encodeBytes(byte[] in) {
        return cipher.decryptWithKeyMode4(in);
    }

    public byte[] decodeBytes(byte[] in) {
        return cipher.encryptWithKey(in);
    }

    /**
     * Runs decodeBytes, then Base64-encodes the result through bytesToString. decodeToStringStatic
     * makes the same two calls directly on the shared session.
     */
    public String decodeToString(byte[] in) {
        byte[] out = decodeBytes(in);
        return bytesToString(out);
    }

    /**
     * A null input gives an empty array. Otherwise the string is Base64-decoded and passed to
     * decryptWithKeyMode4, the same call that encodeBytes makes.
     */
    public byte[] hashToBytes(String str) {
        if (str == null) {
            return new byte[0];
        }
        byte[] d = cipher.decodeBase64(str);
        return cipher.decryptWithKeyMode4(d);

    }

    public byte[] transformBytes(byte[] in) {
        return cipher.encryptWithKeyMode4(in);
    }

    public int[] generateUnsignedValues(int count) {
        byte[] values = cipher.genPermutation(count);
        int[] unsigned = new int[count];
        // Masking with 0xff maps signed bytes to 0..255; for example, byte -1 becomes 255. If
        // genPermutation returns fewer than count bytes, the trailing entries stay 0. If it
        // returns more, the write throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; ++i) {
            unsigned[i] = (int) (values[i] & 0xff);
        }
        return unsigned;
    }

    public String decodeToStringStatic(byte[] in) {
        byte[] out = cipher.encryptWithKey(in);
        return cipher.encodeBase64(out);
    }
	
	public static synchronized NFilterUtils getInstance() {
		if (instance == null)
			instance = new NFilterUtils();
		return instance;
	}

    public String digestHex(String data) {
        try {
            MessageDigest hash = MessageDigest.getInstance(NetworkHelper.xorDecode(""));
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            hash.update(data.getBytes());
            byte[] result = hash.digest();
            StringBuffer hexStr = new StringBuffer();
            for (int i = 0; i < result.length; i++)
                hexStr.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            return hexStr.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * dp -> px 변환
	 */
	public static float dpToPx(float dp, Context context) {
		DisplayMetrics displayMetrics =
				context.getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale factor, so at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
		float px = dp * (displayMetrics.densityDpi / 160f);
		return px;
	}

	/**
	 * px -> dp 변환
	 */
	public static float pxToDp(float px, Context context) {
		DisplayMetrics displayMetrics =
				context.getResources().getDisplayMetrics();
		// This is the inverse of dpToPx, so at 320 dpi, 30 px becomes 30 / 2 = 15 dp.
		float dp = px / (displayMetrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * 화면 해상도(width, height)를 구한다.
	 * 결과값 배열 0번째 위치는 width값, 1번째 위치는 height값이다.
	 */
	public static int[] getDisplaySize(Context context) {
		int[] result = new int[2];
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(ViewRecycler.decodeString(""));
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			result[0] = outMetrics.widthPixels;
			result[1] = outMetrics.heightPixels;
			// A zero dimension is turned into a NullPointerException so it takes the same logging
			// path as a null service. The array still keeps any values already read, for example
			// {1080, 0}. Other exception types propagate to the caller.
			if (result[0] == 0 || result[1] == 0) {
				throw new NullPointerException();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(NetworkHelper.xorDecode(""), ViewRecycler.decodeString(""));
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 범위값을 기준으로 레벨로 변환한다.
	 */
	public static int mapRangeToLevel(int range) {
		// 7-10 gives 2, 11-14 gives 3, 15-20 gives 4, 21-29 gives 5, and 30 or more gives 6.
		// Anything below 7, including negatives, gives 0, so level 1 is never returned.
		if (range >= 7 && range <= 10)
		{
			return 2;
		} else if (range >= 11 && range <= 14)
		{
			return 3;
		} else if (range > 14 && range <= 20)
		{
			return 4;
		} else if (range > 20 && range <= 29)
		{
			return 5;
		} else if (range > 29)
		{
			return 6;
		}
		return 0;
	}

	/**
	 *  디바이스 화면의 statusbar height
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int _statusBarHeight = rectangle.top;
		// When the visible frame starts at the top, a dimension looked up by name is used instead,
		// scaled to 75 percent and truncated; for example, 63 px becomes 47. The second lookup
		// runs only if the first finds no resource, and if neither does, 0 is returned.
		if (_statusBarHeight == 0)
		{
			int resourceId =
				activity.getResources().getIdentifier(NetworkHelper.xorDecode(""),
						ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			if (resourceId > 0) {
				_statusBarHeight =
					(int)(((double)activity.getResources().getDimensionPixelSize(resourceId)) * 0.75);
			} else {
				resourceId =
					activity.getResources().getIdentifier(ViewRecycler.decodeString(""),NetworkHelper.xorDecode(""), ViewRecycler.decodeString(""));
				if (resourceId > 0) {
					_statusBarHeight =
						(int)(((double)activity.getResources().getDimensionPixelSize(resourceId)) * 0.75);
				}
			}
		}
		return _statusBarHeight;
	}

	/**
	 *  Context(Activity)로부터 디바이스 화면의 statusbar height
	 */
	public static int getStatusBarHeightFromContext(Context activity) {
		Rect rectangle = new Rect();
		// This follows the same steps as getStatusBarHeight, but a Context that is not an Activity
		// throws ClassCastException here.
		Window window = ((Activity)activity).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int _statusBarHeight = rectangle.top;
		if (_statusBarHeight == 0)
		{
			int resourceId =
				activity.getResources().getIdentifier(NetworkHelper.xorDecode(""),
						ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			if (resourceId > 0) {
				_statusBarHeight =
					(int)(((double)activity.getResources().getDimensionPixelSize(resourceId)) * 0.75);
			} else {
				resourceId =
					activity.getResources().getIdentifier(ViewRecycler.decodeString(""),NetworkHelper.xorDecode(""), ViewRecycler.decodeString(""));
				if (resourceId > 0) {
					_statusBarHeight =
						(int)(((double)activity.getResources().getDimensionPixelSize(resourceId)) * 0.75);
				}
			}
		}
		return _statusBarHeight;
	}

	/**
	 * <p>설정된 크기가 tablet 사이즈인지 검사한다.</p>
	 */
	public static boolean isTablet(Context context)
	{
		// The result is true only when the masked screen-size bits equal 4 or
		// SCREENLAYOUT_SIZE_LARGE, and every other size value gives false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public String getLanguage(Context context) {
		// This reads the deprecated primary locale field, so on multi-locale configurations only
		// the first locale's lowercase language code, such as "en", is returned.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

    public boolean isSameConfiguration(Context context) {
        Configuration config = context.getResources().getConfiguration();
        boolean carrier = false;
        try {
            // 리플렉션으로 읽은 두 필드 값을 비교한다.
            Class<? extends Configuration> configType = config.getClass();
            Field f1 = configType.getField(NetworkHelper.xorDecode(""));
            // The Class object is passed as the receiver, which Field.getInt ignores only for
            // static fields. An instance field here throws IllegalArgumentException, and like any
            // reflection failure, such as a missing field, that makes the method return false.
            int uiMode = f1.getInt(configType);
            Field f2 = configType.getField(ViewRecycler.decodeString(""));
            int uiMode2 = f2.getInt(config);
            if (uiMode == uiMode2) {
                carrier = true;
            }
        } catch (Exception ex) { }
        return carrier;
    }
}
