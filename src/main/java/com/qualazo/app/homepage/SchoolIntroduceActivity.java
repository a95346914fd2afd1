/*
 * Shows a school's introduction page and lets the user share it. getData reads the share image
 * URL, school name and school id from the Intent, then posts the id to GlobalData.GET_SCHOOL_JS.
 * It renders the returned htmlContent in a WebView and keeps the plain content text for sharing.
 * showShare then builds a OnekeyShare dialog whose link points to schoolShare.do with the school
 * id.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolIntroduceActivity extends Activity {

	private Activity self = this;
	private WebView web_view;
	private ImageButton back_btn;
	private LinearLayout share_btn;
	/**
	 * These hold the share inputs; shareContent stays null until the introduction request
	 * succeeds.
	 */
	private String shareImageURL, schoolName, schoolId, shareContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_introduce);
		initView();
		initClick();
		getData();
	}

	/** 网络获取数据 **/
	private void getData() {
		shareImageURL = getIntent().getStringExtra("shareImageURL"); // 分享图片
		schoolName = getIntent().getStringExtra("schoolName"); // 分享标题
		schoolId = getIntent().getStringExtra("schoolId"); // 分享链接
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient(); // 获取异步HTTPClient
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword()); 
		params.put("schoolId", schoolId); 
		MyTools.log(params);
		client.post(GlobalData.GET_SCHOOL_JS, params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(self);
			}
			
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(MyTools.checkReturnData(response, self)){
						JSONObject data = response.getJSONObject("data");
						// Read before the HTML, so shareContent is already set even if htmlContent
						// is missing and the next line throws.
						shareContent = data.getString("content");
						web_view.getSettings().setDefaultTextEncodingName("utf-8");
						web_view.getSettings().setSupportZoom(false); // 不支持缩放
						web_view.loadDataWithBaseURL(null, data.getString("htmlContent"), "text/html", "utf-8", null);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}  

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}

	/** 关联布局文件 **/
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		share_btn = (LinearLayout) findViewById(R.id.share_btn);
		web_view = (WebView) findViewById(R.id.web_view);
	}

	/** 点击事件 **/
	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
	}

	private void showShare() {
		// ShareSDK is initialised on each tap, before any OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		// Both a fixed local image path and the network image URL from the Intent are given;
		// SchoolHomeActivity chooses that URL, either GlobalData.APP_LOGO or a banner photo URL.
		oks.setImagePath("/sdcard/bbtongShareImageTemp.png"); // 本地分享图片
		oks.setImageUrl(shareImageURL); // 分享网络图片
		// The title link and the shared URL are the same schoolShare.do address, with the school
		// id appended as a query parameter.
		oks.setTitleUrl(GlobalData.COMMON_URL + "schoolShare.do?schoolId=" + schoolId); // 标题链接
		oks.setTitle(schoolName);
		// The general share text is shareContent passed to MyTools.left with a limit of 200.
		oks.setText(MyTools.left(shareContent, 200));
		oks.setUrl(GlobalData.COMMON_URL + "schoolShare.do?schoolId=" + schoolId); // 分享网址
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// WeChat and WeChat Moments are switched to a web-page share type. SinaWeibo
				// instead gets its text from MyTools.left with a limit of 140, followed by the
				// share URL.
				if("WechatMoments".equals(platform.getName())){
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if("Wechat".equals(platform.getName())){
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(MyTools.left(shareContent, 140) + GlobalData.COMMON_URL + "schoolShare.do?schoolId=" + schoolId);
				}
			}
		});
		
		oks.show(this);
	}
}
