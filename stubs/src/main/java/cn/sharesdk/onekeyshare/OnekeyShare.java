/*
 * Stand-in for ShareSDK's one-key share: show() builds each platform's ShareParams from what was set,
 * hands them to the customize callback, and keeps the result in lastShared (no share dialog here).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	/** What the last show() would have shared, one entry per platform, after the callback ran. */
	public static List<Platform.ShareParams> lastShared = new ArrayList<Platform.ShareParams>();

	private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "SinaWeibo", "QQ"};

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private ShareContentCustomizeCallback callback;

	/** Sign-in here never goes through a platform client: nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		List<Platform.ShareParams> shared = new ArrayList<Platform.ShareParams>();
		// Runs the callback for all four platforms, where ShareSDK runs it only for the one the
		// user picks.
		for (String name : PLATFORMS) {
			Platform.ShareParams params = new Platform.ShareParams();
			params.setTitle(title);
			params.setTitleUrl(titleUrl);
			params.setText(text);
			params.setImagePath(imagePath);
			params.setImageUrl(imageUrl);
			params.setUrl(url);
			if (callback != null) {
				callback.onShare(ShareSDK.getPlatform(context, name), params);
			}
			shared.add(params);
		}
		lastShared = shared;
	}
}
