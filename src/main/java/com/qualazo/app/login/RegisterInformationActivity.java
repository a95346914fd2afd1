/*
 * Final registration step. It takes a nickname and posts it to the register endpoint, together
 * with the phone and password handed in through the launching Intent. When the server accepts the
 * reply, it returns to the login screen. A progress dialog spans the request, and both kinds of
 * failure reply go to the shared toast helpers.
 */
package com.qualazo.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 完善信息，完成注册
 */
public class RegisterInformationActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private EditText nickname;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_information);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		nickname = (EditText) findViewById(R.id.nickname);
		confirm = (Button) findViewById(R.id.confirm);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String nicknameString = nickname.getText().toString().trim();
				// Input that is empty after trimming shows a prompt and sends nothing.
				if (MyTools.isnull(nicknameString)) {
					MyTools.showTextToast(self, "请输入昵称");
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				// Phone and password come from the extras set by the launching screen; this screen
				// does not validate them.
				params.put("phone", getIntent().getStringExtra("phone"));
				params.put("password", getIntent().getStringExtra("password"));
				params.put("nickname", nicknameString);
				client.post(GlobalData.REGISTER, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The dialog is created on start and dismissed in onFinish, which the
						// handler calls after either success or failure.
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
							// checkReturnData already toasts the server's reason when status is
							// not 10000, so a rejection needs no further handling here.
							if (MyTools.checkReturnData(json, self)) {
								MyTools.showTextToast(self, "注册成功,请登录");
								//回到登录页
								Intent intent = new Intent(self, LoginActivity.class);
								// CLEAR_TOP removes the activities above an existing LoginActivity
								// in this task, so the registration screens leave the back stack.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {
							// A parsing or UI exception is only logged; the user sees no message.
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// Both failure overloads, with a text body or a JSON body, produce the same
					// network or server toast.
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
