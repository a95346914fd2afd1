/*
 * Shows a school banner's HTML content: on creation it binds the back button and web view, then
 * posts the "bannerId" intent extra and the user's security word to the school banner endpoint. A
 * progress dialog is created when the request starts and dismissed when it finishes. A reply that
 * passes checkReturnData has its data field parsed into a BannerBean, whose HTML is loaded into
 * the web view. initView must run first so web_view is set when the callback fires.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description:学校Banner详情
 *
 */
public class SchoolBannerDetailActivity extends Activity{
	private Activity self = this;
	private ImageButton 			back_btn;
	private WebView  				web_view;
  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the home banner detail layout, so that layout must provide back_btn and web_view.
		setContentView(R.layout.activity_homepage_banner_detail);
		initView();
		initClick();
		getBannerDetails();
	}
	
	/**
	 * 获取banner_detail信息数据
	 */
	private void getBannerDetails(){
		String bannerId = getIntent().getStringExtra("bannerId");
		
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams rp = HttpUtils.getParams();
		// GlobalData.user must already be set; its security word is read without a null check.
		rp.put("securityword", GlobalData.user.getSecurityword());
		rp.put("bannerId", bannerId);
		MyTools.log(rp);

		client.post(GlobalData.GET_SCHOOL_BANNER, rp, new JsonHttpResponseHandler(){
			// Kept per request so onFinish dismisses the dialog onStart created; the null check
			// covers a finish with no dialog.
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(self);
			}
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only a reply accepted by checkReturnData is rendered; otherwise the web view
					// is left untouched.
					if (MyTools.checkReturnData(response , self)) {
						String data = response.getString("data");
						BannerBean bannerBean = new Gson().fromJson(data, BannerBean.class);
						web_view.getSettings().setDefaultTextEncodingName("utf-8"); //utf-8
						web_view.getSettings().setSupportZoom(false);
						// A null base URL loads the HTML string directly, decoded as UTF-8.
						web_view.loadDataWithBaseURL(null, bannerBean.getHtmlContent(), "text/html", "utf-8", null);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Text and JSON error bodies both go to the same shared failure handler.
				MyTools.checkOnFailure(statusCode, throwable , self);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable , self);
			}	
		});
	}
	
	private void initView(){
		back_btn        = (ImageButton) 		findViewById(R.id.back_btn);        
		web_view        = (WebView) 			findViewById(R.id.web_view);
	}
	
	private void initClick(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
