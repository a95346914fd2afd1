/*
 * Static helpers used across screens. The reply check and the failure check both report through
 * showTextToast, which keeps one shared Toast so that a new message replaces the previous one.
 */
package com.qualazo.app.tools;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

/**
 * 公共工具方法
 */
public class MyTools {
	/**
	 * Holds the last toast shown so the next call can cancel it; it keeps the Context it was made
	 * with.
	 */
	private static Toast toast;

	/**
	 * 检查服务器返回的数据，status为10000时成功，否则提示服务器拒绝的原因
	 */
	public static boolean checkReturnData(JSONObject json, Context context) {
		String status = json.optString("status");
		// optString gives an empty string when status is missing, so such a reply fails. For
		// example, status 10001 with no msg toasts 操作失败(10001).
		if (status.equals("10000")) {
			return true;
		}
		String msg = json.optString("msg");
		showTextToast(context, msg.length() > 0 ? msg : "操作失败(" + status + ")");
		return false;
	}

	/**
	 * 通讯失败时提示用户
	 */
	public static void checkOnFailure(int statusCode, Throwable throwable, Context context) {
		log(statusCode + " " + throwable);
		// A status of 0 is treated as a lost connection; for example, 500 toasts 服务器异常(500).
		showTextToast(context, statusCode == 0 ? "网络连接失败，请检查网络" : "服务器异常(" + statusCode + ")");
	}

	/**
	 * 显示提示，新的提示替换还在显示的旧提示
	 */
	public static void showTextToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static boolean isnull(String s) {
		// Whitespace-only input counts as empty, so callers need not trim first.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 密码为6~20位字母或数字
	 */
	public static boolean isPass(String s) {
		// Accepts ASCII letters and digits only: abc12 (5 characters) fails and abc123 passes.
		return s.matches("[0-9A-Za-z]{6,20}");
	}

	public static boolean isMobileNo(String s) {
		// Requires 11 digits: a 1, then a digit from 3 to 9, then nine more.
		return s.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String s) {
		return s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 取前n个字符，不足n个时原样返回
	 */
	public static String left(String s, int n) {
		// If n is at or above the length, s itself is returned; for example, left("abcdef", 3)
		// gives abc.
		if (s == null || s.length() <= n) {
			return s;
		}
		return s.substring(0, n);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string instead of throwing.
			return "";
		}
	}

	/**
	 * 当前日期，如 2024年3月5日 星期二
	 */
	public static String getStringData() {
		return new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(new Date());
	}

	/**
	 * 把图片保存为分享时读取的本地图片
	 */
	public static void saveMyBitmap(Bitmap bmp) {
		try {
			// Writes to a fixed path on external storage and replaces the previous image; errors
			// are only logged, and the caller is not told.
			FileOutputStream out = new FileOutputStream("/sdcard/bbtongShareImageTemp.png");
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			log("saveMyBitmap " + e);
		}
	}

	public static void log(Object o) {
		// String.valueOf lets a null argument log as "null".
		Log.d("bbtong", String.valueOf(o));
	}
}
