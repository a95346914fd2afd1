/*
 * Shows a school's honours page: it reads the school id from the launching Intent, posts it with
 * the user's security word to GlobalData.GET_SCHOOL_RY, and renders the returned HTML in a
 * WebView. The views are bound and the back button wired before the request starts, so the
 * response callbacks can use web_view. A progress dialog is created in onStart and dismissed in
 * onFinish.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolGloryActivity extends Activity {

	private Activity self = this;
	private WebView web_view;
	private ImageButton back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_glory);
		initView();
		initClick();
		getData();
	}

	/** 网络获取数据 **/
	private void getData() {
		// The id comes under the key schoolId, which SchoolHomeActivity sets when it opens this
		// screen.
		String schoolId = getIntent().getStringExtra("schoolId");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient(); // 获取异步HTTPClient
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword()); 
		params.put("schoolId", schoolId); 
		MyTools.log(params);
		client.post(GlobalData.GET_SCHOOL_RY, params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(self);
			}
			
			public void onFinish() {
				// dialog stays null unless onStart ran, so it is checked before dismissing.
				if (dialog != null) {
					dialog.dismiss();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The page is loaded only when MyTools.checkReturnData accepts the response; a
					// missing data object or htmlContent field throws a JSONException, which is
					// caught and logged, and the WebView stays empty.
					if(MyTools.checkReturnData(response, self)){
						JSONObject data = response.getJSONObject("data");
						web_view.getSettings().setDefaultTextEncodingName("utf-8");
						web_view.getSettings().setSupportZoom(false); // 不支持缩放
						// With a null base URL, the HTML string is loaded directly as UTF-8
						// text/html.
						web_view.loadDataWithBaseURL(null, data.getString("htmlContent"), "text/html", "utf-8", null);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads, for a plain-text or a JSON error body, go to the same
				// MyTools.checkOnFailure call.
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
	}
}
