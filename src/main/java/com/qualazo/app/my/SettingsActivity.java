/*
 * Settings screen that links each row to an action: opening the profile, password, feedback and
 * about screens, switching JPush on or off, checking for updates through Umeng, sharing through
 * ShareSDK, and logging out. onCreate registers the activity with SysApplication, then init binds
 * the views and reads the current state, then click attaches the listeners, then checkUpdate(true)
 * runs a check without a dialog. init must run before click because the listeners are set on the
 * fields it fills. Logout clears the three third-party accounts, the autoLogin preference and
 * GlobalData.user before it starts LoginActivity.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.ChildrenBean;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.qualazo.app.tools.UserData;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

//设置页面
public class SettingsActivity extends Activity {

	/**
	 * Used inside the anonymous listeners, where this would refer to the listener and not the
	 * activity.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private RelativeLayout modified_data, change_password, feedback, about, push_btn, update, shareBtn;
	private ImageView push_icon_image;
	private Button cancel_login;
	private TextView versions;
	/**
	 * Replaced in init by the "cbean" intent extra; if the intent has no such extra,
	 * getSerializableExtra returns null and this field becomes null.
	 */
	private List<ChildrenBean> cbean = new ArrayList<ChildrenBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_settings);
		init();
		click();
		// With auto set to true, the result only updates the versions text and never opens the
		// update dialog.
		checkUpdate(true);
	}

	//初始化
	private void init() {
		cbean = (List<ChildrenBean>) getIntent().getSerializableExtra("cbean");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		modified_data = (RelativeLayout) findViewById(R.id.modified_data);
		change_password = (RelativeLayout) findViewById(R.id.change_password);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		about = (RelativeLayout) findViewById(R.id.about);
		push_btn = (RelativeLayout) findViewById(R.id.push_btn);
		update = (RelativeLayout) findViewById(R.id.update);
		shareBtn = (RelativeLayout) findViewById(R.id.shareBtn);
		push_icon_image = (ImageView) findViewById(R.id.push_icon_image);
		cancel_login = (Button) findViewById(R.id.cancel_login);
		versions = (TextView) findViewById(R.id.versions);
		// The icon shows the push state at the moment the screen opens; the push_btn listener
		// keeps it in sync afterwards.
		if (JPushInterface.isPushStopped(self)) {
			push_icon_image.setImageResource(R.drawable.push_off);
		} else {
			push_icon_image.setImageResource(R.drawable.push_on);
		}
		//判断用户权限
		if (GlobalData.user.getType().equals("2")) {
			// Users of type "2" cannot change their password here. getType() must not return null,
			// or the equals call throws.
			change_password.setVisibility(View.GONE);
		}

	}

	private void click() {
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//修改资料
		modified_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, ModifiedDataActivity.class);
				startActivity(intent);
			}
		});
		//修改密码
		change_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		//意见反馈
		feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, FeedbackActivity.class);
				startActivity(intent);
			}
		});
		//推送设置
		push_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is read from JPush on each click rather than cached, so the toggle and
				// the icon follow the real push state.
				if (JPushInterface.isPushStopped(self)) {
					JPushInterface.resumePush(self);
					push_icon_image.setImageResource(R.drawable.push_on);
				} else {
					JPushInterface.stopPush(self);
					push_icon_image.setImageResource(R.drawable.push_off);
				}
			}
		});
		//检查更新
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With auto set to false, a found update also opens the Umeng dialog.
				checkUpdate(false);
			}
		});
		//关于
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, AboutActivity.class);
				startActivity(intent);
			}
		});
		//退出当前账号
		cancel_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// initSDK runs before getPlatform so that the stored WeChat Moments, Sina Weibo
				// and QQ authorizations can be removed.
				ShareSDK.initSDK(self);
				Platform temppla = ShareSDK.getPlatform(self, WechatMoments.NAME);
				temppla.removeAccount();
				Platform weibopla = ShareSDK.getPlatform(self, SinaWeibo.NAME);
				weibopla.removeAccount();
				Platform qqpala = ShareSDK.getPlatform(self, QQ.NAME);
				qqpala.removeAccount();
				
				//清空本地存储的用户信息
				SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
				Editor editor = sp.edit();
				// The key is set to an empty string rather than removed. commit writes
				// synchronously, so the value is stored before LoginActivity starts.
				editor.putString("autoLogin", "");
				editor.commit();
				//清空用户缓存
				GlobalData.user = new UserData();
				//跳转到登陆页
				Intent intent = new Intent(self, LoginActivity.class);
				// This activity is not finished here; LoginActivity receives the "cancel" extra
				// with value 1.
				intent.putExtra("cancel", 1);
				startActivity(intent);
			}
		});
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();

			}
		});
	}

	//检查更新
	protected void checkUpdate(final Boolean auto) {
		// The automatic popup is turned off so the listener below decides whether to show the
		// dialog, based on auto.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only statuses 0, 1 and 3 are handled; any other status leaves the text unchanged
				// and shows nothing.
				switch (updateStatus) {
					case 0: // has update
						versions.setText(MyTools.getAppVersionName(self) + "有新版本");
						if (!auto) {
							UmengUpdateAgent.showUpdateDialog(self, updateInfo);
						}
						break;
					case 1: // has no update
						versions.setText(MyTools.getAppVersionName(self) + "当前最新版本");
						break;
					case 3: // time out
						MyTools.showTextToast(self, "网络超时");
						break;
				}
			}
		});
		// The listener is registered through a static setter before update is called, so each call
		// replaces the previous listener.
		UmengUpdateAgent.update(self);
	}
	//分享
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// The image and both links are built on GlobalData.COMMON_URL.
		oks.setImageUrl(GlobalData.COMMON_URL + "image/default.png");
		oks.setTitleUrl(GlobalData.COMMON_URL + "setting.jsp");
		oks.setTitle("BB通");
		// The body text goes through MyTools.left with 200; the Weibo branch below uses 140 and
		// appends the page link instead.
		oks.setText(MyTools.left("BB通是一款家园共育、实时交流手机平台的名称。其由手机端软件、幼儿园监控核心运营服务器集群组成，共同完成家长与园区的视频、信息的实时交流。幼儿园BB通的一切设计理念皆是为了更好实现增进交流，家园共育的目标，是园方与家长阳光的交流沟通窗口。", 200));
		oks.setUrl(GlobalData.COMMON_URL + "setting.jsp");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// Both WeChat targets share the content as a webpage, so the link is carried by
				// setUrl.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				// 改写二级分享界面回调，可以在回调里面修改想要修改的内容
				if ("SinaWeibo".equals(platform.getName())) {

					// For Sina Weibo, the text passed through MyTools.left with 140 is followed
					// directly by the setting.jsp link, replacing the default text.
					paramsToShare.setText(MyTools.left("BB通是一款家园共育、实时交流手机平台的名称。其由手机端软件、幼儿园监控核心运营服务器集群组成，共同完成家长与园区的视频、信息的实时交流。"
							+ "幼儿园BB通的一切设计理念皆是为了更好实现增进交流，家园共育的目标，是园方与家长阳光的交流沟通窗口。", 140) + GlobalData.COMMON_URL + "setting.jsp");
				}
			}
		});
		// The content callback is attached before show, so it applies to every platform the user
		// picks.
		oks.show(this);
	}
}
