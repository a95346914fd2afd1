/*
 * Stand-in for the camera SDK's helpers: reads one value out of a URL.
 */
package com.videogo.util;

public class Utils {
	/** The text after startKey up to endKey (or the end), or null when startKey is absent. */
	public static String getUrlValue(String url, String startKey, String endKey) {
		int start = url.indexOf(startKey);
		if (start < 0) {
			return null;
		}
		start += startKey.length();
		int end = url.indexOf(endKey, start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}
}
