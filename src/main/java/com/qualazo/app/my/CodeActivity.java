/*
 * Lets the user change a child's pick-up password (接送密码) after getting a verification code sent to
 * a phone number or email. Tapping get_verification checks the address, posts it to
 * GET_CHILDREN_CODE, and on success stores the returned code in verificationCode and starts a
 * 60-second TimeCount that locks the button. Tapping confirm runs the field checks in order,
 * compares the typed code with verificationCode, then posts the child id and old and new passwords
 * to SET_CHILDREN_PASSWORD. The two click handlers share state only through verificationCode and
 * the timer.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.ChildrenBean;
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
 * 修改接送密码
 */
public class CodeActivity extends Activity {
	/**
	 * Kept so the anonymous listeners and HTTP handlers can pass the activity as a Context, where
	 * `this` would refer to the inner class.
	 */
	private Activity self = this;
	
	private ImageButton back_btn;
	
	private EditText phoneoremail;
	private EditText verification;
	private Button get_verification;
	private EditText old_password;
	private EditText new_password;
	private EditText confirm_password;
	private Button confirm;
	
	/**
	 * Started only by a successful code request and cancelled in onDestroy; init creates it from
	 * onCreate, so it is non-null by the time onDestroy runs.
	 */
	private TimeCount time;
	/**
	 * Set only from the get-code response; the confirm handler checks the typed code against it
	 * before sending the password change.
	 */
	private String verificationCode = "";
	
	/**
	 * Child passed in the Intent extra "bean"; its id is sent as childrenId.
	 */
	private ChildrenBean bean;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_code);
		
		// init must run before click, because click attaches listeners to the views that init
		// looks up.
		init();
		
		click();
	}
	
	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer does not keep updating get_verification after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}

	private void init() {
		bean = (ChildrenBean) getIntent().getSerializableExtra("bean");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		phoneoremail = (EditText) findViewById(R.id.phoneoremail);
		verification = (EditText) findViewById(R.id.verification);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		get_verification = (Button) findViewById(R.id.get_verification);
		confirm = (Button) findViewById(R.id.confirm);
		// 60000 ms in total with a tick every 1000 ms, so the button stays locked for about a
		// minute.
		time = new TimeCount(60000, 1000);
	}
	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		get_verification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that leading or trailing spaces do not make the format checks fail.
				final String phoneoremailString = phoneoremail.getText().toString().trim();
				if(MyTools.isnull(phoneoremailString)){
					MyTools.showTextToast(self, "请输入手机号或邮箱号");
				}else{
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = new RequestParams();
					// The mobile-number check comes first and the email check runs only if it
					// fails; if both fail, a toast is shown and no request is made. The key,
					// "phone" or "email", tells the server which kind of address was sent.
					if(! MyTools.isMobileNo(phoneoremailString)){
						if(! MyTools.isEmail(phoneoremailString)){
							MyTools.showTextToast(self, "手机号码或邮箱格式不正确");
							return ;
						}else{
							params.put("email", phoneoremailString);
						}
					}else{
						params.put("phone", phoneoremailString);
					}
					
					// The logged-in user's securityword from GlobalData goes with each request in
					// these screens.
					params.put("securityword", GlobalData.user.getSecurityword());
					client.post(GlobalData.GET_CHILDREN_CODE, params, new JsonHttpResponseHandler() {
						private MyProgressBarDialog dialog;
						@Override
						public void onStart() {
							// Created in onStart and dismissed in onFinish, which runs after
							// either success or failure; the null check there covers an onFinish
							// with no dialog.
							dialog = new MyProgressBarDialog(self);
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								String status = response.getString("status");
								
								// Status "10003" gets its own message before the generic
								// checkReturnData; only when checkReturnData returns true is the
								// code stored and the countdown started.
								if(status.equals("10003")){
									MyTools.showTextToast(self, "手机或邮箱不存在");
								}else if(MyTools.checkReturnData(response, self)){
									verificationCode = response.getString("verificationCode");
									time.start();
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFinish() {
							if(dialog != null){
								dialog.dismiss();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// Both failure overloads, one for a plain-text body and one for a JSON
							// body, go to the same shared handler.
							MyTools.checkOnFailure(statusCode,throwable,self);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							MyTools.checkOnFailure(statusCode,throwable,self);
						}
					});
				}
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneoremailData = phoneoremail.getText().toString().trim();
				final String verificationData = verification.getText().toString().trim();
				final String old_passwordData = old_password.getText().toString().trim();
				final String new_passwordData = new_password.getText().toString().trim();
				final String confirm_passwordData = confirm_password.getText().toString().trim();
				
				// Checks run in this order, and the first one that fails shows its message and
				// stops the click; the new password must pass isPass before the confirmation field
				// is even looked at.
				if(MyTools.isnull(phoneoremailData)){
					MyTools.showTextToast(self, "请输入手机号码或邮箱");
				}else if(MyTools.isnull(verificationData)){
					MyTools.showTextToast(self, "请输入验证码");
				}else if(MyTools.isnull(old_passwordData)){
					MyTools.showTextToast(self, "请输入原接送密码");
				}else if(MyTools.isnull(new_passwordData)){
					MyTools.showTextToast(self, "请输入新的接送密码");
				}else if(! MyTools.isPass(new_passwordData)){
					MyTools.showTextToast(self, "密码长度应为6~20个数字或者字母");
				}else if(MyTools.isnull(confirm_passwordData)){
					MyTools.showTextToast(self, "请再次输入新的接送密码");
				}else if(! new_passwordData.equals(confirm_passwordData)){
					MyTools.showTextToast(self, "密码不一致请重新确认");
				}else if(! verificationCode.equals(verificationData)){
					MyTools.showTextToast(self, "验证码错误");
				}else{
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("securityword", GlobalData.user.getSecurityword());
					params.put("childrenId", bean.getId());
					params.put("oldPassword", old_passwordData);
					params.put("newPassword", new_passwordData);
					// The request sends the child id and both passwords, but not the verification
					// code.
					client.post(GlobalData.SET_CHILDREN_PASSWORD, params, new JsonHttpResponseHandler() {
						private MyProgressBarDialog dialog;
						@Override
						public void onStart() {
							dialog = new MyProgressBarDialog(self);
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								MyTools.log(response);
								
								// These are two separate ifs: "10000" shows success and finishes,
								// "10005" reports a wrong old password, and any other status shows
								// nothing.
								if(response.getString("status").equals("10000")){
									MyTools.showTextToast(self, "接送密码修改成功");
									finish();
								}
								
								if(response.getString("status").equals("10005")){
									MyTools.showTextToast(self, "原接送密码错误");
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFinish() {
							if(dialog != null){
								dialog.dismiss();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							MyTools.checkOnFailure(statusCode,throwable,self);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							MyTools.checkOnFailure(statusCode,throwable,self);
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * A non-static inner class, so its callbacks can reach get_verification directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button's label, clickability and full opacity, so a new code can be
			// requested.
			get_verification.setText("获取验证码");
			get_verification.setClickable(true);
			get_verification.setAlpha(1.0f);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button disabled and half transparent. Integer division gives
			// whole seconds, so 42500 ms shows as "重获 (42)".
			get_verification.setClickable(false);
			get_verification.setText("重获 (" + millisUntilFinished / 1000 + ")");
			get_verification.setAlpha(0.5f);
		}
	}
}
