/*
 * Password reset in two steps that share state through fields. Pressing get_verification checks
 * the phone-or-email field, posts it as phone or email to GET_PASS_WORD_CODE, keeps the returned
 * verificationCode and userId, and starts a 60-second TimeCount that disables the button. Pressing
 * confirm validates the form in order and compares the typed code with the stored one. Only then
 * does it post userId and the new password to RESET_PASSWORD, closing the screen on success.
 * onDestroy cancels the countdown.
 */
package com.qualazo.app.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends Activity{
	private Activity self = this;

	private ImageButton back_btn;
	
	private EditText phoneoremail;
	
	private EditText verification;
	
	private EditText password;
	
	private EditText confirm_password;
	
	private Button get_verification,confirm;
	
	/**
	 * The countdown is created once in init and restarted by each successful code request.
	 * onDestroy calls cancel on it without a null check, so init must have run.
	 */
	private TimeCount time;
	
	/**
	 * Both are filled only by a successful code request; a later request overwrites them. Until
	 * then the typed code cannot match, and confirm stops with the wrong-code toast.
	 */
	private String verificationCode="",userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_forget_password);
		init();
		click();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels pending ticks so that onTick and onFinish do not touch the button after the
		// screen is destroyed.
		time.cancel();
		super.onDestroy();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		phoneoremail = (EditText) findViewById(R.id.phoneoremail);
		verification = (EditText) findViewById(R.id.verification);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		get_verification = (Button) findViewById(R.id.get_verification);
		confirm = (Button) findViewById(R.id.confirm);
		// Sixty seconds in total, ticking once per second.
		time = new TimeCount(60000, 1000);
	}
	
	private void click(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		get_verification.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String phoneoremailString = phoneoremail.getText().toString().trim();
				if(MyTools.isnull(phoneoremailString)){
					MyTools.showTextToast(self, "请输入手机号");
				}else{
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = new RequestParams();
					// The mobile format is tried before email, so input that passes both is sent
					// as phone. Input that passes neither shows a toast and returns before any
					// request is built.
					if(MyTools.isMobileNo(phoneoremailString)){
						params.put("phone", phoneoremailString);
					}else if(MyTools.isEmail(phoneoremailString)){
						params.put("email", phoneoremailString);
					}else{
						MyTools.showTextToast(self, "手机号码或邮箱格式不正确");
						return;
					}
					MyTools.log(params);
					client.post(GlobalData.GET_PASS_WORD_CODE, params,
							new JsonHttpResponseHandler() {
								private MyProgressBarDialog dialog;

								@Override
								public void onStart() {
									dialog = new MyProgressBarDialog(self);
								}

								@Override
								public void onFinish() {
									if (dialog != null)
										dialog.dismiss();
								}
								@Override
								public void onSuccess(final int statusCode,
										final Header[] headers, final JSONObject json) {
									try {
										// The code and userId are read from the top level of the
										// reply, not from a data field. The countdown starts only
										// after both are stored, so a reply missing either leaves
										// the button usable.
										if (MyTools.checkReturnData(json, self)) {
											verificationCode = json.getString("verificationCode");
											userId = json.getString("userId");
											time.start();
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(final int statusCode,
										final Header[] headers,
										final String responseString,
										final Throwable throwable) {
									MyTools.checkOnFailure(statusCode, throwable, self);

								}

								@Override
								public void onFailure(final int statusCode,
										final Header[] headers,
										final Throwable throwable,
										final JSONObject errorResponse) {
									MyTools.checkOnFailure(statusCode, throwable, self);

								}
							});
				}
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneoremailData = phoneoremail.getText().toString().trim();
				String verificationData = verification.getText().toString().trim();
				String passwordData = password.getText().toString().trim();
				String confirm_passwordData = confirm_password.getText().toString().trim();
				// The checks run in field order and stop at the first failure, so each press shows
				// at most one toast. Password format is checked before the confirmation field is
				// looked at.
				if(MyTools.isnull(phoneoremailData)){
					MyTools.showTextToast(self, "请输入手机号码或邮箱");
				}else if(MyTools.isnull(verificationData)){
					MyTools.showTextToast(self, "请输入验证码");
				}else if(MyTools.isnull(passwordData)){
					MyTools.showTextToast(self, "请输入新密码");
				}else if(!isPass(passwordData)){
					MyTools.showTextToast(self, "密码长度应为6~20个数字或者字母");
				}else if(MyTools.isnull(confirm_passwordData)){
					MyTools.showTextToast(self, "请输入确认密码");
				}else if(!passwordData.equals(confirm_passwordData)){
					MyTools.showTextToast(self, "密码不一致请重新确认");
				}else{
					// The typed code is compared exactly, after trimming, with the code kept from
					// the last successful request. The reset request is built only when they are
					// equal.
					if(!verificationCode.equals(verificationData)){
						MyTools.showTextToast(self, "验证码错误");
					}else{
						AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("userId", userId);
						params.put("password", passwordData);
						client.post(GlobalData.RESET_PASSWORD, params,
								new JsonHttpResponseHandler() {
									private MyProgressBarDialog dialog;

									@Override
									public void onStart() {
										dialog = new MyProgressBarDialog(self);
									}

									@Override
									public void onFinish() {
										if (dialog != null)
											dialog.dismiss();
									}
									@Override
									public void onSuccess(final int statusCode,
											final Header[] headers, final JSONObject json) {
										try {
											if (MyTools.checkReturnData(json, self)) {
												// On success the screen closes and returns to
												// whatever opened it, where the user signs in again
												// with the new password.
												MyTools.showTextToast(self, "密码修改成功,请重新登录");
												finish();
											}
										} catch (Exception e) {
											MyTools.log("err");
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(final int statusCode,
											final Header[] headers,
											final String responseString,
											final Throwable throwable) {
										MyTools.checkOnFailure(statusCode, throwable, self);

									}

									@Override
									public void onFailure(final int statusCode,
											final Header[] headers,
											final Throwable throwable,
											final JSONObject errorResponse) {
										MyTools.checkOnFailure(statusCode, throwable, self);

									}
								});
					}
				}
			}
		});
	}
	
	/*
     * 验证手机格式
     */
    public boolean isMobileNo(String no) {
        /*
    	移动：134、135、136、137、138、139、150、151、157(TD)、158、159、187、188
	    联通：130、131、132、152、155、156、185、186
	    电信：133、153、180、189、（1349卫通）
        */
        String str = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        // The whole input must match: one of the allowed three-digit prefixes followed by exactly
        // eight digits, 11 digits in all. Any extra character makes matches() fail.
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(no);
        return m.matches();
    }
    
    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else, because matches() tests the whole
     * string. For example, abc12 fails at length 5, abc123 passes, and abc 123 fails on the inner
     * space.
     */
    public static boolean isPass(String password) {
        String str = "[0-9A-Za-z]{6,20}";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(password);
        return m.matches();
    }
	
	/**
	 * Drives the get_verification button during the wait. Each tick disables it and shows the
	 * remaining seconds at half opacity, and onFinish restores its label, clickability and full
	 * opacity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_verification.setText("获取验证码");
			get_verification.setClickable(true);
			get_verification.setAlpha(1.0f);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_verification.setClickable(false);
			// Integer division floors the remaining time, so 45300 ms shows 45.
			get_verification.setText("重获 (" + millisUntilFinished / 1000 + ")");
			get_verification.setAlpha(0.5f);
		}

	}

}
