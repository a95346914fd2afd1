/*
 * Keeps a process-wide, lazily created list of registered activities, so exit() can finish them
 * all at once and then empty the list.
 */
package com.qualazo.app.tools;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 保存打开过的Activity，退出时一起关闭
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing drops the references, so a later exit does not finish the same activities
		// again.
		activities.clear();
	}
}
