/*
 * Stand-in for ShareSDK's per-platform account store: the signed-in account of one platform, kept in
 * SharedPreferences like the real store; the account is made up from the platform's name.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualazo.app.tools.GlobalData;

public class PlatformDb {
	private final String platformName;
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		this.platformName = platformName;
		this.prefs = context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	public String getUserIcon() {
		return prefs.getString("userIcon", null);
	}

	void putAccount() {
		String key = platformName.toLowerCase();
		prefs.edit().putString("userId", key + "_10001")
				.putString("userName", platformName + "用户")
				.putString("userIcon", GlobalData.COMMON_URL + "image/" + key + ".png").commit();
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}
}
