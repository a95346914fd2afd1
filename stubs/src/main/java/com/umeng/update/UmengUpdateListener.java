/*
 * Stand-in for the Umeng update listener: told the update status (0 newer version, 1 none, 3 time-out).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
