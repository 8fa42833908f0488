/*
 * Provides a character XOR decoder and a Wi-Fi query that returns a map of four fixed entries
 * while Wi-Fi is connected or connecting, and null otherwise.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetworkHelper {
	/**
	 * XOR 난독화된 문자열 복호화
	 */
	public static String xorDecode(String s) {
		int len = s.length();
		char[] result = new char[len];
		int key1 = 0x76;
		int key2 = 0x70;
		// The loop walks back from the last character in pairs, so key1 always applies to the last
		// character; for length 3, indices 2 and 0 use key1 and index 1 uses key2.
		for (int i = len - 1; i >= 0; i -= 2) {
			result[i] = (char) (s.charAt(i) ^ key1);
			if (i - 1 >= 0) {
				result[i - 1] = (char) (s.charAt(i - 1) ^ key2);
			} else {
				break;
			}
		}
		return new String(result);
	}

	/**
	 * Wi-Fi 네트워크 파라미터 조회
	 */
	public  Map<String, String> getWifiParams(Context context) {
		Map<String, String> map = null;
		NetworkInfo networkInfo = ((ConnectivityManager) context
				.getSystemService( KeyboardHelper.xorString(""))).getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
		// Callers must handle null, which is returned when Wi-Fi is neither connected nor
		// connecting.
		if (networkInfo.isConnectedOrConnecting()) {
            map = new HashMap<>();
            map.put(NoticeDialog.decodeString (""), KeyboardHelper.xorString(""));
            map.put(NoticeDialog.decodeString (""), KeyboardHelper.xorString(""));
            map.put(NoticeDialog.decodeString (""),  KeyboardHelper.xorString(""));
            map.put(NoticeDialog.decodeString (""),  KeyboardHelper.xorString(""));
		}
		return map;
	}
}
