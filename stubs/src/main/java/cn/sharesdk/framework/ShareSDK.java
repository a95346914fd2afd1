/*
 * Stand-in for the ShareSDK sign-in and share service: hands out the platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	/** Nothing to load: this stand-in needs no app keys. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		return new Platform(context, name);
	}
}
