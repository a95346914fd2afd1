/*
 * Form screen that sends a child's name and a contact phone for the school whose id came in the
 * starting Intent. Submit checks both fields in order, prompting for the first empty one, and only
 * then posts them with the user's security word while a progress dialog covers the request. On a
 * reply the server accepts it shows a toast and closes; failures go to the shared failure handler
 * and leave the form open.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
 * Description:入学申请, 提交孩子姓名和联系电话
 *
 */
public class SchoolStudentDataActivity extends Activity {
	private Activity self = this;

	private ImageButton back_btn;
	private EditText name;
	private EditText phone;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_student_apply);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		submit = (TextView) findViewById(R.id.submit);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameString = name.getText().toString();
				String phoneString = phone.getText().toString();
				// Name is checked before phone, so only one prompt shows per tap; MyTools.isnull
				// decides what counts as empty.
				if (MyTools.isnull(nameString)) {
					MyTools.showTextToast(self, "请输入孩子姓名");
				} else if (MyTools.isnull(phoneString)) {
					MyTools.showTextToast(self, "请输入联系电话");
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					params.put("securityword", GlobalData.user.getSecurityword());
					// schoolId comes from the Intent that opened this screen, so the caller must
					// supply it under that key.
					params.put("schoolId", getIntent().getStringExtra("schoolId"));
					params.put("name", nameString);
					params.put("phone", phoneString);
					MyTools.log(params);

					client.post(GlobalData.ADD_RXSQ, params, new JsonHttpResponseHandler() {
						private MyProgressBarDialog dialog;

						@Override
						public void onStart() {
							// Dialog lifetime matches the request: created on start, dismissed in
							// onFinish.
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
								// Only a reply that passes checkReturnData closes the form;
								// otherwise the user stays on it.
								if (MyTools.checkReturnData(response, self)) {
									MyTools.showTextToast(self, "提交成功");
									finish();
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// Both failure variants share one handler, and the form stays open for
							// another try.
							MyTools.checkOnFailure(statusCode, throwable, self);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							MyTools.checkOnFailure(statusCode, throwable, self);
						}
					});
				}
			}
		});
	}
}
