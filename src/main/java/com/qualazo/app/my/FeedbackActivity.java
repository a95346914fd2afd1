/*
 * Feedback form. It posts the trimmed text with the current user's securityword to the feedback
 * endpoint, showing a progress dialog during the request. The screen closes once the server
 * accepts the feedback. A rejection or a transport error is toasted by the shared helpers and
 * leaves the form open with its text.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private EditText content;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		content = (EditText) findViewById(R.id.content);
		submit = (Button) findViewById(R.id.submit);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentString = content.getText().toString().trim();
				// An empty string counts as missing, so a blank form sends nothing.
				if (MyTools.isnull(contentString)) {
					MyTools.showTextToast(self, "请输入反馈内容");
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				// GlobalData.user is read at click time and must be non-null here; a guest sends
				// the default securityword from UserData.
				params.put("securityword", GlobalData.user.getSecurityword());
				params.put("content", contentString);
				client.post(GlobalData.ADD_FEED_BACK, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The dialog exists from onStart until onFinish; the null check in
						// onFinish guards against onStart never having run.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
						try {
							// finish runs only when status is 10000; otherwise checkReturnData has
							// already toasted the reason and the text stays for another try.
							if (MyTools.checkReturnData(json, self)) {
								MyTools.showTextToast(self, "提交成功");
								finish();
							}
						} catch (Exception e) {
							// Exceptions while handling the reply are logged only, so the user
							// gets no message.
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
		});
	}
}
