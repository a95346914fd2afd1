/*
 * Stand-in for ShareSDK's one-key share hook: lets the app change one platform's ShareParams.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
