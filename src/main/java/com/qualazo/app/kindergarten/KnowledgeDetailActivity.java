/*
 * Shows one knowledge article and lets the user share it. onCreate binds views and click handlers,
 * then getData posts the knowledgeId from the launching intent, with the user's securityword, to
 * GlobalData.GET_KNOWLEDGE. An accepted reply fills the header views, renders htmlContent in the
 * WebView and keeps title and content for sharing. The share button's showShare builds a one-key
 * share from those stored fields and a share-page link made from COMMON_URL and the same
 * knowledgeId.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class KnowledgeDetailActivity extends Activity {

	private Activity self = this;
	private String knowledgeId;
	private TextView title, read_time, source, change_time;
	private WebView web_view;
	private ImageButton back_btn;
	private LinearLayout share_btn;
	/**
	 * shareImageURL comes from the launching intent, while shareTitle and shareContent are set
	 * only when getData's reply is accepted; showShare reads all three.
	 */
	private String shareImageURL, shareTitle, shareContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_knowledge_detail);
		initView();
		initClick();
		getData();
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// Both extras are put by the list screen when a row is tapped; knowledgeId is reused later
		// to build the share link.
		shareImageURL = getIntent().getStringExtra("shareImageURL");
		knowledgeId = getIntent().getStringExtra("knowledgeId");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("knowledgeId", knowledgeId);
		MyTools.log(params);
		client.post(GlobalData.GET_KNOWLEDGE, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The progress dialog lives only for this request; onFinish dismisses it
						// whether the reply succeeded or failed.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							// checkReturnData decides whether the reply is usable; when it returns
							// false none of the views below change.
							if (MyTools.checkReturnData(json, self)) {
								// Each getString here throws if its key is missing, which jumps to
								// the catch and leaves any later view unfilled.
								JSONObject data = json.getJSONObject("data");
								shareTitle = data.getString("title");
								shareContent = data.getString("content");
								title.setText(shareTitle);
								read_time.setText("阅读次数:"
										+ data.getString("readTime"));
								source.setText("来自:" + data.getString("source"));
								change_time.setText(data
										.getString("changeTime"));

								web_view.getSettings().setDefaultTextEncodingName(
										"utf-8");
								web_view.getSettings().setSupportZoom(false);
								// The HTML string is rendered directly from memory with a null
								// base URL and UTF-8, so the WebView fetches no page for the
								// article body.
								web_view.loadDataWithBaseURL(null, data.getString("htmlContent"),"text/html", "utf-8",null);
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		share_btn = (LinearLayout) findViewById(R.id.share_btn);

		title = (TextView) findViewById(R.id.title);
		read_time = (TextView) findViewById(R.id.read_time);
		source = (TextView) findViewById(R.id.source);
		change_time = (TextView) findViewById(R.id.change_time);
		web_view = (WebView) findViewById(R.id.web_view);

	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});

	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// Both a local image file and the remote shareImageURL are given; the list screen saves
		// the tapped row's bitmap before opening this screen.
		oks.setImagePath("/sdcard/bbtongShareImageTemp.png");
		oks.setImageUrl(shareImageURL);
		// Title link and page link are the same share page; for example knowledgeId 42 gives
		// COMMON_URL followed by knowledgeShare.do?knowledgeId=42.
		oks.setTitleUrl(GlobalData.COMMON_URL + "knowledgeShare.do?knowledgeId="+knowledgeId);
		// title标题
		oks.setTitle(shareTitle);
		// text是分享文本
		oks.setText(MyTools.left(shareContent, 200));
		// 分享链接
		oks.setUrl(GlobalData.COMMON_URL + "knowledgeShare.do?knowledgeId="+knowledgeId);

		// The callback runs for the platform the user picks and overrides the generic fields set
		// above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微信朋友圈
				if ("WechatMoments".equals(platform.getName())) {
					// WeChat Moments and WeChat friends both share a web page.
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				// 判断是否是微信好友
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}
				// 判断是否是新浪微博
				if ("SinaWeibo".equals(platform.getName())) {
					// For this platform the content is shortened with a limit of 140 instead of
					// 200, and the share link is appended directly after it with no separator.
					paramsToShare.setText(MyTools.left(shareContent, 140)
							+ GlobalData.COMMON_URL + "knowledgeShare.do?knowledgeId="
							+ knowledgeId);
				}

			}
		});
		oks.show(this);
	}

}
