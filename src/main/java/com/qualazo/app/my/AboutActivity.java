/*
 * Shows server-supplied HTML from GlobalData.GET_ABOUT_US in a WebView, with a back button that
 * finishes the activity. onCreate binds the views and the click handler, then getData posts the
 * user's securityword once. The handler keeps a progress dialog open for the request and, if
 * MyTools.checkReturnData approves the JSON, writes data.htmlContent into the WebView as UTF-8
 * HTML with zoom off.
 */
package com.qualazo.app.my;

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

public class AboutActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private WebView web_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_about);
		// The order matters: initClick and the later success callback rely on the fields that
		// initView assigns.
		initView();
		initClick();
		getData();
	}

	private void getData() {
		String schoolId = getIntent().getStringExtra("schoolId");

		
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// GlobalData.user is read without a check, so it must be set before this activity starts.
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_ABOUT_US, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The dialog is created when the request begins and dismissed in onFinish,
						// which the library calls after success or failure.
						dialog = new MyProgressBarDialog(self);
					};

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
							if (MyTools.checkReturnData(json, self)) {

								// A reply without a data object or an htmlContent string throws
								// here; the catch logs it, and the page stays blank.
								JSONObject data = json
										.getJSONObject("data");
								web_view.getSettings().setDefaultTextEncodingName("utf-8");
								web_view.getSettings().setSupportZoom(false);
								// A null base URL gives the loaded HTML no origin for resolving
								// relative paths.
								web_view.loadDataWithBaseURL(null, data.getString("htmlContent"), "text/html", "utf-8", null);
							
							}

						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// failure
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// This covers failures whose body could not be parsed as JSON; the
						// overload below gets failures with a JSON error body.
						MyTools.checkOnFailure(statusCode, throwable, self);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					};

				});
	}

	private void initView(){
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		web_view = (WebView) findViewById(R.id.web_view);
	}
	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
