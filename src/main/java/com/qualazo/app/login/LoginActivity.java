/*
 * Signs the user in with a phone number and password, or through a WeChat, Weibo or QQ account,
 * then saves an auto-login value and opens MyActivity. Both paths build parameters from
 * HttpUtils.getParams, add the JPush registration ID as "token", and post them with a
 * JsonHttpResponseHandler that shows a progress dialog from onStart until onFinish. When
 * MyTools.checkReturnData accepts the reply, its "data" field is parsed with Gson into
 * GlobalData.user, which is shared with other screens. onCreate must call initView before
 * initClick, because the listeners are attached to the fields that initView fills.
 */
package com.qualazo.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.qualazo.app.tools.UserData;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	private EditText phone,password;//输入框
	private ImageButton back_btn,weiXinImageButton,weiBoImageButton,QQImageButton;//产看回退按钮
	private TextView register,forget;//高亮字
	private Button confirm;//登陆按钮
	
	//点击跳转注册界面
	private Activity self=this;
	/**
	 * Opens the registration screen on top of this one; the login screen stays underneath.
	 */
	private OnClickListener registerClick=new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(self,RegisterActivity.class);//意图为当前界面到注册界面
			startActivity(intent);//开始跳转
		}
	};
	
	//点击跳转忘记密码界面
	private OnClickListener forgetClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(self,ForgetPasswordActivity.class);//意图为当前界面到忘记密码界面
			startActivity(intent);//开始跳转
		}
	};
	
	//点击确定登陆，POST登陆信息，并跳转主页
	private OnClickListener confirmClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Neither value is trimmed, unlike on the registration screen, so surrounding spaces
			// are checked and sent as typed.
			String getPhone=phone.getText().toString();//取输入框的内容
			String getPassword=password.getText().toString();//取输入框的内容
			
			//判断输入的内容是否合法
			if(MyTools.isnull(getPhone)){//是否为空
				MyTools.showTextToast(self, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
				return;
			}else if(!MyTools.isPass(getPassword)){//密码长度是否合法
				MyTools.showTextToast(self, "\u5bc6\u7801\u957f\u5ea6\u5e94\u4e3a6~20\u4e2a\u6570\u5b57\u6216\u8005\u5b57\u6bcd");
				return;
			}
			
			AsyncHttpClient client=HttpUtils.getAsyncHttpClient();//获取AsyncHttpClient
			RequestParams params=HttpUtils.getParams();//拿到带有基本信息的RequestParams
			
			//添加POST参数
			params.put("phone", getPhone);
			params.put("password", getPassword);
			params.put("token", JPushInterface.getRegistrationID(self));//极光推送的唯一标识
			
			client.post(GlobalData.APP_LOGIN, params, new JsonHttpResponseHandler(){
				// Each request gets its own handler, so this dialog belongs to that request alone;
				// onFinish checks for null in case onStart never assigned it.
				private MyProgressBarDialog dialog;//弹窗对象，这里为等待窗口
				@Override
				public void onStart() {
					dialog=new MyProgressBarDialog(self);//开始通讯，添加等待窗口
				}
				@Override
				public void onFinish() {
					if(dialog!=null){//不在现实等待窗口
						dialog.dismiss();
					}
				}
				//通信成功，解析JSONObject
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
					// A missing "data" key or a Gson parse failure lands in the catch block, which
					// only logs, so the user stays on this screen with no message.
					try {
						// When the check fails nothing further happens in this method.
						if(MyTools.checkReturnData(json,self)){//检查JSON数据
							String data=json.getString("data");//拿到其中带有玩家信息JSON数据
							GlobalData.user=new Gson().fromJson(data, UserData.class);//转换JSON成用户信息对象
							//添加自动登陆
							SharedPreferences sp=getSharedPreferences("userData",MODE_PRIVATE);
							Editor editor=sp.edit();
							editor.putString("autoLogin", GlobalData.user.getSecurityword());
							editor.commit();
							// This activity is not finished here, so it stays beneath MyActivity
							// on the back stack.
							Intent intent=new Intent(self,MyActivity.class);//意图为当前界面到我的界面
							startActivity(intent);//开始跳转
							overridePendingTransition(R.anim.activity_open,R.anim.activity_close);//跳转动画
						}
					} catch (Exception e) {
						MyTools.log("err");
						e.printStackTrace();//处理异常
					}	
				}
				//通讯失败，检查错误
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					// The handler calls this overload when the error body is not a JSON object and
					// the next one when it is; both pass the status code and cause to the same
					// check.
					MyTools.checkOnFailure(statusCode, throwable, self);
				}
				//通讯失败，检查错误
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					MyTools.checkOnFailure(statusCode, throwable, self);
				}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);//把Activity对象放入Acticity缓冲池
		setContentView(R.layout.activity_login_login);//设置Activity的布局
		initView();//拿到View对象
		initClick();//设置点击事件
	}
	
	@Override
	public void onBackPressed() {
		// The "cancel" extra picks the exit: with cancel=1, HomeActivity is started and this
		// screen is not finished; with no extra, getIntExtra returns 0 and the screen just
		// finishes. super is never called, so the default back behaviour does not run.
		if(getIntent().getIntExtra("cancel", 0)==1){
			Intent intent=new Intent(self,HomeActivity.class);//意图为当前界面到主页
			startActivity(intent);//开始跳转
			overridePendingTransition(R.anim.activity_open,R.anim.activity_close);//跳转动画
		}else{
			finish();
		}
	}

	// 测试方法
	private void Test() {
		String getPhone = "13800000000";
		String getPassword = "PASSWORD_PLACEHOLDER";

		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("phone", getPhone);
		params.put("password", getPassword);
		params.put("token",JPushInterface.getRegistrationID(self));
		client.post(GlobalData.APP_LOGIN, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}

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
								String data = json.getString("data");
								GlobalData.user = new Gson().fromJson(data,UserData.class);

								Intent intent = new Intent(self,HomeActivity.class);// 意图为当前界面到主页
								startActivity(intent);// 开始跳转
								overridePendingTransition(R.anim.activity_open,R.anim.activity_close);// 跳转动画
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}
	
	/**
	 * 拿到View对象
	 */
	private void initView(){
		back_btn=(ImageButton)findViewById(R.id.back_btn);
		register=(TextView)findViewById(R.id.register);
		forget=(TextView)findViewById(R.id.forget);
		phone=(EditText)findViewById(R.id.phone);
		password=(EditText)findViewById(R.id.password);
		confirm=(Button)findViewById(R.id.confirm);
		weiXinImageButton=(ImageButton)findViewById(R.id.weiXin);
		weiBoImageButton=(ImageButton)findViewById(R.id.weiBo);
		QQImageButton=(ImageButton)findViewById(R.id.QQ);
		//让字带有下划线
		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 * 设置点击事件
	 * 这里主要是当前界面的页面跳转
	 */
	private void initClick(){
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed; the two branches must be kept in step.
				if(getIntent().getIntExtra("cancel", 0)==1){
					Intent intent=new Intent(self,HomeActivity.class);//意图为当前界面到主页
					startActivity(intent);//开始跳转
					overridePendingTransition(R.anim.activity_open,R.anim.activity_close);//跳转动画
				}else{
					finish();
				}
			}
		});
		//点击跳转注册
		register.setOnClickListener(registerClick);
		//点击跳转忘记密码
		forget.setOnClickListener(forgetClick);
		//点击登陆
		confirm.setOnClickListener(confirmClick);
		//点击微信图标
		weiXinImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initSDK runs on every tap, before getPlatform, so the platform lookup always
				// follows initialization; the WeChat button uses the WechatMoments platform.
				ShareSDK.initSDK(self);
				Platform weChat = ShareSDK.getPlatform(self, WechatMoments.NAME);
				authorize(weChat);
			}
		});
		//点击微博图标
		weiBoImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(self);
				Platform weibo = ShareSDK.getPlatform(self, SinaWeibo.NAME);
				authorize(weibo);
			}
		});
		//点击QQ图标
		QQImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(self);
				Platform qqpla=ShareSDK.getPlatform(self, QQ.NAME);
				authorize(qqpla);
			}
		});
	}
	
	/**
	 * 目录
	 * authorize-->获得微信/微博/QQ用户数据，并且完成授权
	 * externalLogin-->用户使用第三方登陆
	 */
	
	/**
	 * 获得第三方用户信息
	 * @param plat
	 */
	private void authorize(Platform plat) {
		// If authorization is still valid and a user ID is stored, login goes straight to
		// externalLogin with the stored ID, name and icon. A valid authorization with a null user
		// ID falls through to the full flow below.
		if (plat.isAuthValid()) {//用于判断授权状态是否有效，已经授权，即可获得到用户id的有效性
			PlatformDb platDB = plat.getDb();//获取数据库相关字段，但是只能用于获取三个基本信息
			if (platDB.getUserId() != null) {
				MyTools.log("\u5df2\u6388\u6743");	
				System.out.println("\u5df2\u6388\u6743");
				externalLogin(platDB.getUserId(), platDB.getUserName(),platDB.getUserIcon());
				return;
			}
		}
		//添加授权回调
		plat.setPlatformActionListener(new PlatformActionListener() {
			// Errors and cancellations are only logged, so the user gets no message and stays on
			// this screen.
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MyTools.log("\u9519\u8bef");	
				System.out.println("\u9519\u8bef");
			}
			public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
				MyTools.log("\u6210\u529f");	
				System.out.println("\u6210\u529f");
				// 在这里获取用户资料
				if (action == Platform.ACTION_USER_INFOR) {
					final PlatformDb platDB = platform.getDb();//通过DB获取各种数据
					// externalLogin is posted to the UI thread because it creates a dialog and
					// starts an activity.
					runOnUiThread(new Runnable() {
						public void run() {
							externalLogin(platDB.getUserId(), platDB.getUserName(),platDB.getUserIcon());
						}
					});
				}
			}
			public void onCancel(Platform arg0, int arg1) {
				MyTools.log("\u53d6\u6d88");	
			}
		}); // 设置事件回调
		
		plat.SSOSetting(false); // SSO授权，传false默认是客户端授权，没有客户端授权或者不支持客户端授权会跳web授权
		// Results arrive only through the listener set above, which is why it is registered before
		// this call.
		plat.showUser(null);// 授权并获取用户信息
	}
	
	/**
	 * 执行第三方登陆
	 * @param id
	 * @param name
	 * @param photo
	 */
	private void externalLogin(String id,String name,String photo){
		// The ID, name and photo come from PlatformDb and are sent as they are, even when one of
		// them is null.
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("id", id);
		params.put("name", name);
		params.put("photo", photo);
		params.put("token",JPushInterface.getRegistrationID(self));
		MyTools.log(params);
		// The reply is handled as in the password login, with a success toast added; the same
		// "autoLogin" key is written and MyActivity opens.
		client.post(GlobalData.THIRD_LOGIN, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;
					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}
					@Override
					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								GlobalData.user = new Gson().fromJson(data,UserData.class);
								MyTools.showTextToast(self, "\u767b\u5f55\u6210\u529f");
								//添加自动登陆
								SharedPreferences sp=getSharedPreferences("userData",MODE_PRIVATE);
								Editor editor=sp.edit();
								editor.putString("autoLogin", GlobalData.user.getSecurityword());
								editor.commit();
								Intent intent = new Intent(self,MyActivity.class);// 意图为当前界面到我的界面
								startActivity(intent);// 开始跳转
								overridePendingTransition(R.anim.activity_open,R.anim.activity_close);// 跳转动画
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}
}
