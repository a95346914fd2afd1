/*
 * Nickname editor. It fills the field from GlobalData.user and posts the trimmed new name with the
 * user's securityword to the set-user-message endpoint. The screen closes when the server accepts
 * the reply. A progress dialog covers the request, and failures are toasted while the screen stays
 * open.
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
 * 修改资料（昵称）
 */
public class ModifiedDataActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private EditText nickname;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_modified_data);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		nickname = (EditText) findViewById(R.id.nickname);
		save = (Button) findViewById(R.id.save);
		// The field is filled once in onCreate; a null nickname leaves the field empty.
		nickname.setText(GlobalData.user.getNickname());
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unchanged name is still sent, because nothing compares it with the old value.
				String nicknameString = nickname.getText().toString().trim();
				if (MyTools.isnull(nicknameString)) {
					MyTools.showTextToast(self, "请输入昵称");
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("securityword", GlobalData.user.getSecurityword());
				params.put("nickname", nicknameString);
				client.post(GlobalData.SET_USER_MSG, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The dialog is created when the request starts and dismissed in onFinish
						// after either outcome.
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
							// This class does not change GlobalData.user; the request updates only
							// the server's copy of the nickname.
							if (MyTools.checkReturnData(json, self)) {
								MyTools.showTextToast(self, "修改成功");
								finish();
							}
						} catch (Exception e) {
							// Exceptions while handling the reply are logged only.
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
