/*
 * Fetches an HTML page from GlobalData.GET_AGREEMENT and shows it in a WebView, with a back button
 * that closes the screen. onCreate inflates the layout, looks up the views, wires the button, then
 * starts one asynchronous POST carrying the user's securityword. The response handler keeps a
 * progress dialog from onStart to onFinish and, when MyTools.checkReturnData accepts the reply,
 * renders the data.htmlContent string.
 */
package com.qualazo.app.login;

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

public class RegisterClauseActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private WebView web_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_register_clause);

		// initView must run first, because initClick and the success callback both use back_btn
		// and web_view, which stay null until findViewById has filled them.
		initView();
		initClick();
		getData();
	}

	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// This dereferences GlobalData.user, so a user must already be stored there when this
		// screen opens, or this line throws NullPointerException.
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_AGREEMENT, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					};

					@Override
					public void onFinish() {
						// The null check covers onFinish arriving without onStart having created
						// the dialog.
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {

								// getJSONObject and getString throw JSONException when data or
								// htmlContent is missing; the catch below only logs it, and the
								// WebView stays empty.
								JSONObject data = json
										.getJSONObject("data");
								web_view.getSettings().setDefaultTextEncodingName("utf-8");
								web_view.getSettings().setSupportZoom(false);
								// With a null base URL, relative links and images in the HTML have
								// nothing to resolve against.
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
						// Both failure overloads share this handler: the String one is used when
						// the error body is not JSON, the JSONObject one when it is.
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
