/*
 * Lets the user change their password: three text fields are checked locally when reset is
 * clicked, and only input that passes every check is posted to GlobalData.SET_USER_PASSWORD. The
 * checks run in a fixed order, and the first one that fails shows a toast and stops. The reply's
 * status field decides the outcome: one code shows success and closes the screen, another reports
 * a wrong old password. Unlike the other screens here, the success path reads status itself and
 * does not call MyTools.checkReturnData.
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

public class ChangePasswordActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	/**
	 * The three fields are read as plain strings at click time; nothing is cached between clicks.
	 */
	private EditText old_password, new_password, confirm_password;
	private Button reset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_change_password);
		initView();
		initClick();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		reset = (Button) findViewById(R.id.reset);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String old_passwordString = old_password.getText().toString();
				String new_passwordString = new_password.getText().toString();
				String confirm_passwordData = confirm_password.getText()
						.toString();
				// Each branch stops at its toast, so the user sees one error at a time. For
				// example, an empty old password reports only that, even if the other fields are
				// also wrong.
				if (MyTools.isnull(old_passwordString)) {
					MyTools.showTextToast(self, "请输入您的原密码");
				} else if (!MyTools.isPass(old_passwordString)) {
					MyTools.showTextToast(self, "密码长度应为6~20个数字或者字母");
				} else if (MyTools.isnull(new_passwordString)) {
					MyTools.showTextToast(self, "请输入您的新密码");
				} else if (!MyTools.isPass(new_passwordString)) {
					MyTools.showTextToast(self, "密码长度应为6~20个数字或者字母");
				} else if (MyTools.isnull(confirm_passwordData)) {
					MyTools.showTextToast(self, "请输入确认密码");
				} else if (!new_passwordString.equals(confirm_passwordData)) {
					MyTools.showTextToast(self, "密码不一致请重新确认");
				} else if (old_passwordString.equals(new_passwordString)) {
					MyTools.showTextToast(self, "新密码不能与旧密码相同");
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					// This reads GlobalData.user unchecked, so a missing user throws here, after
					// validation but before anything is sent.
					params.put("securityword", GlobalData.user.getSecurityword());
					params.put("oldPassword", old_passwordString);
					params.put("newPassword", new_passwordString);
					
					// A new request is sent on every click that passes validation, whether or not
					// an earlier one is still in progress.
					client.post(GlobalData.SET_USER_PASSWORD, params,
							new JsonHttpResponseHandler() {
								private MyProgressBarDialog dialog;

								@Override
								public void onStart() {
									dialog = new MyProgressBarDialog(self);
								};

								@Override
								public void onFinish() {
									if (dialog != null) {
										dialog.dismiss();
									}
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject json) {
									try {
										MyTools.log(json);
										// getString throws JSONException when status is missing;
										// the catch below logs it, and the screen stays open with
										// no toast.
										String status = json
												.getString("status");
										// Status 10000 is success: the toast is shown and the
										// activity finishes. Status 10005 reports a wrong old
										// password, and any other status is ignored without
										// feedback.
										if(status.equals("10000")){
											MyTools.showTextToast(self, "修改成功");
											finish();
										}else if(status.equals("10005")){
											MyTools.showTextToast(self, "原密码错误");
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
									}
								}

								// failure

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									// This covers error bodies that are not JSON; the overload
									// below handles JSON error bodies.
									MyTools.checkOnFailure(statusCode, throwable, self);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									// The stack trace is printed before the shared failure
									// handling, so the cause is logged even if checkOnFailure
									// shows nothing.
									throwable.printStackTrace();
									MyTools.checkOnFailure(statusCode, throwable, self);
								}
								;

							});
				}
			}
		});

	}
}
