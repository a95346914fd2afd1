/*
 * Collects a phone number, a verification code and a password twice, validates them locally, and
 * passes the phone number and password on to RegisterInformationActivity. Requesting a code posts
 * the phone number; when the reply passes checkReturnData, the returned code is kept in
 * verificationCode and a 60-second TimeCount starts, which disables the request button while it
 * runs. The register button compares the typed code with that stored value and requires
 * agreementType to be 1, which the checkbox image toggles.
 */
package com.qualazo.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	
	private EditText phone,password,verification,confirm_password;//输入框
	private TimeCount time;//倒数计时器对象
	private Button get_verification;//获取验证码按钮
	private Button confirm;//确定
	private ImageButton back_btn;//查看回退按钮
	private ImageView agreement_icon;//同意协议
	private TextView agreement_text;//条款
	
	private Activity self=this;
	/**
	 * Starts empty and is replaced by each successful code request. The countdown ending does not
	 * clear it, so an earlier code is still accepted afterwards.
	 */
	private String verificationCode="";//验证码
	/**
	 * 0 means the terms are not accepted and 1 means they are; only the checkbox listener changes
	 * it.
	 */
	private int agreementType=0;//协议状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);//把Activity对象放入缓冲池
		setContentView(R.layout.activity_login_register);//设置Activity的布局
		init();//拿到View对象
		click();//设置点击事件
	}
	
	@Override
	protected void onDestroy() {
		// time is created in init, which onCreate calls, so it is set by now; cancelling stops
		// onTick and onFinish from touching the button after the screen is gone.
		time.cancel();//停止计时器
		super.onDestroy();
	}
	//拿到View对象
	private void init(){
		back_btn=(ImageButton)findViewById(R.id.back_btn);
		phone=(EditText)findViewById(R.id.phone);
		verification=(EditText)findViewById(R.id.verification);
		password=(EditText)findViewById(R.id.password);
		confirm_password=(EditText)findViewById(R.id.confirm_password);
		get_verification=(Button)findViewById(R.id.get_verification);
		confirm=(Button)findViewById(R.id.confirm);
		// 60000 ms in total with a tick every 1000 ms, so the label counts down about 60 times
		// before onFinish restores the button.
		time=new TimeCount(60000,1000);
		agreement_icon=(ImageView)findViewById(R.id.agreement_icon);
		agreement_text=(TextView)findViewById(R.id.agreement_text);
	}
	
	//设置点击事件
	private void click(){
		//点击返回
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();//结束当前界面
			}
		});
		//点击获取验证码
		get_verification.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final String phoneString=phone.getText().toString().trim();//拿到输入框内容
				
				//判断是否输入合法
				if(MyTools.isnull(phoneString)){//是否为空
					MyTools.showTextToast(self, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
					return;
				}else if(!MyTools.isMobileNo(phoneString)){//用正则表达式判断是否为电话号码
					MyTools.showTextToast(self, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
					return;
				}

				AsyncHttpClient client=HttpUtils.getAsyncHttpClient();//获取AsyncHttpClient
				// A bare RequestParams is used here rather than HttpUtils.getParams, so only
				// "phone" is sent.
				RequestParams params=new RequestParams();//创建一个输入POST参数的params
				
				//添加POST参数
				params.put("phone", phoneString);
				
				//将POST参数输出到终端
				MyTools.log(params);
				
				//开始POST请求
				client.post(GlobalData.GET_VERIFICATION_CODE, params, new JsonHttpResponseHandler(){
					private MyProgressBarDialog dialog;//弹窗对象，这里为等待窗口
					@Override
					public void onStart() {
						dialog=new MyProgressBarDialog(self);//开始通讯，添加等待窗口
					}
					//通讯结束，关闭等待窗口
					@Override
					public void onFinish() {
						if(dialog!=null){
							dialog.dismiss();
						}
					}
					//通信成功，解析JSONObject
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
						try {
							MyTools.log(json);
							if(MyTools.checkReturnData(json,self)){//检查JSON数据
								// If the reply lacks "verificationCode", getString throws, the
								// catch block only logs, and the timer is not started.
								verificationCode=json.getString("verificationCode");
								// Calling start again restarts the countdown from 60 seconds.
								time.start();//开始调用计时器
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();//处理异常
						}	
					}
					//通讯失败，检查错误
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
					//通讯失败，检查错误
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
			}
		});
		//点击注册
		confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String phoneString=phone.getText().toString().trim();//拿到输入框内容
				String passString=password.getText().toString().trim();//拿到输入框内容
				String verificationString=verification.getText().toString().trim();//拿到输入框内容
				String confirm_passwordString=confirm_password.getText().toString().trim();//拿到输入框内容
				
				//判断是否输入合法
				if(MyTools.isnull(phoneString)){//是否为空
					MyTools.showTextToast(self, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
					return;
				}else if(!MyTools.isMobileNo(phoneString)){//用正则表达式判断是否为电话号码
					MyTools.showTextToast(self, "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
					return;
				}else if(MyTools.isnull(passString)){//是否为空
					MyTools.showTextToast(self, "\u8bf7\u8f93\u5165\u5bc6\u7801");
					return;
				}else if(!MyTools.isPass(passString)){//判断密码长度
					MyTools.showTextToast(self, "\u5bc6\u7801\u957f\u5ea6\u5e94\u4e3a6~20\u4e2a\u6570\u5b57\u6216\u8005\u5b57\u6bcd");
					return;
				}else if(MyTools.isnull(confirm_passwordString)){//确认密码，是否为空
					MyTools.showTextToast(self, "\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801");
					return;
				}else if(!passString.equals(confirm_passwordString)){//用来判断两次输入密码是否一样
					MyTools.showTextToast(self, "\u5bc6\u7801\u4e0d\u4e00\u81f4\u8bf7\u91cd\u65b0\u786e\u8ba4");
					return;
				}else if(MyTools.isnull(verificationString)){//验证码是否为空
					MyTools.showTextToast(self, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
					return;
				}else if(!verificationCode.equals(verificationString)){//验证码是否正确
					MyTools.showTextToast(self, "\u9a8c\u8bc1\u7801\u9519\u8bef");
					return;
				}else if(agreementType==0){//是否阅读条款
					MyTools.showTextToast(self, "\u8bf7\u67e5\u770b\u5e76\u540c\u610f\u6ce8\u518c\u670d\u52a1\u6761\u6b3e");
					return;
				}
				
				//调用完善信息界面
				Intent intent=new Intent(self,RegisterInformationActivity.class);
				intent.putExtra("phone", phoneString);
				intent.putExtra("password", passString);
				startActivity(intent);
			}
		});
		//点击同意协议
		agreement_icon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap flips between the two states and swaps the image to match, so the image
				// always shows the current agreementType.
				if(agreementType==0){
					agreementType=1;
					agreement_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked));
				}else if(agreementType==1){
					agreementType=0;
					agreement_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchecked));
				}
			}
		});
		//点击查看条款
		agreement_text.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(self,RegisterClauseActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 自定义计时器类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		// 计时完毕时触发
		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {
			// Restores the label, clickability and full opacity that onTick changed.
			get_verification.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			get_verification.setClickable(true);
			get_verification.setAlpha(1.0f);
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			get_verification.setClickable(false);
			// Integer division drops the fraction, so 4500 ms left shows 4 and 999 ms shows 0.
			get_verification.setText("\u91cd\u83b7 (" + millisUntilFinished / 1000 + ")");
			get_verification.setAlpha(0.5f);
		}
	}
}
