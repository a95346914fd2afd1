/*
 * Stand-in for the camera SDK's device-password store (the key for encrypted pictures), kept in memory.
 */
package com.videogo.util;

import java.util.HashMap;
import java.util.Map;

public class DevPwdUtil {
	private static final Map<String, String> PASSWORDS = new HashMap<String, String>();

	public static void savePwd(String deviceId, String password) {
		PASSWORDS.put(deviceId, password);
	}
}
