/*
 * Stand-in for the Umeng update service: update() answers the listener, on the main thread, that
 * there is no newer version (status 1), so showUpdateDialog is never reached.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** The service's status for "no newer version" (0 = newer version, 3 = time-out). */
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener updateListener;

	/** The popup only follows a newer version, which this service never reports. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** Only called for a newer version, which this service never reports: nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
