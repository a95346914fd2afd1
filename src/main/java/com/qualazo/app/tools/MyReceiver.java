/*
 * Handles custom push messages. It parses the message text as an integer push type into the shared
 * GlobalData, and when the kindergarten home screen is in the foreground it rebroadcasts the raw
 * message to it.
 */
package com.qualazo.app.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualazo.app.kindergarten.KindergartenHomeActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush自定义消息: 消息内容为推送类型("1"为幼园通知)
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			try {
				GlobalData.pushMessageType = Integer.parseInt(message);
			} catch (NumberFormatException e) {
				// A non-numeric or null message leaves pushMessageType unchanged and sends
				// nothing.
				return;
			}
			// 幼园主页在前台时直接通知它显示小点，否则它在onResume里读pushMessageType
			if (KindergartenHomeActivity.isForeground) {
				Intent msgIntent = new Intent(KindergartenHomeActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(KindergartenHomeActivity.KEY_MESSAGE, message);
				context.sendBroadcast(msgIntent);
			}
		}
	}
}
