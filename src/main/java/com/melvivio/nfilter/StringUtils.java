/*
 * Null-safe helpers that treat null and "" alike as empty.
 */
package com.melvivio.nfilter;

public class StringUtils {

	public static String orEmpty(String text) {
		if( isNotEmpty(text) ) {
			return text;
		}
		return "";
	}
	
	public static boolean isNotEmpty(String text) {
		if(text != null && text.length() > 0) {
			return true;
		}
		
		return false;
	}
}
