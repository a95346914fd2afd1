/*
 * Splash screen that fades in the logo and, after a two-second delay, chooses where to go from two
 * values in the userData preferences. With no beginRadio stored it opens GuideActivity. With no
 * autoLogin token it opens HomeActivity directly. Otherwise it posts the token to fetch the user
 * profile, stores it in GlobalData.user and then opens HomeActivity. Each navigation uses the same
 * open and close animations and finishes the splash, so Back does not return to it.
 */
package com.qualazo.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 启动页面
 *
 */
public class BeginActivity extends Activity{
	private ImageView image;
	
	private Activity self = this;
	
	/**
	 * Fade-in length in milliseconds. It is shorter than STARTTIME, so the logo stays fully
	 * visible for about a second before the screen changes.
	 */
	private final int TIME = 1000;
	
	private final int STARTTIME = 2000;
	
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_begin);
		image = (ImageView) findViewById(R.id.begin_image);
		
		//设置逐渐出现的动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(TIME);
		image.startAnimation(alphaAnimation);
		// The Handler is created on the UI thread inside onCreate, so the delayed run below,
		// including startActivity, happens on the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				sp = getSharedPreferences("userData",MODE_PRIVATE);
				// A missing key reads as the default empty string, so a first launch with no
				// stored values takes the guide branch.
				String beginRadio = sp.getString("beginRadio","");
				String autoLogin = sp.getString("autoLogin","");
				if(beginRadio.equals("") ){
					Intent intent = new Intent(self,
							GuideActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
					finish();
				}else if(autoLogin.equals("")){
					Intent intent = new Intent(self,
							HomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
					finish();
				}else{
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = new RequestParams();
					// The stored autoLogin value is sent as the securityword, the same parameter
					// other requests take from GlobalData.user.
					params.put("securityword", autoLogin);
					client.post(GlobalData.GET_USER_MSG, params,
							new JsonHttpResponseHandler() {
								private MyProgressBarDialog dialog;

								@Override
								public void onStart() {
									dialog = new MyProgressBarDialog(self);
								}

								@Override
								public void onFinish() {
									// By the time onFinish runs, onSuccess has usually finished
									// the splash already, so dismiss is guarded both by isShowing
									// and by the catch.
									if (dialog != null && dialog.isShowing())
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
								}

								@Override
								public void onSuccess(final int statusCode,
										final Header[] headers, final JSONObject json) {
									try {
										if (MyTools.checkReturnData(json, self)) {
											String data = json.getString("data");
											// The data field is parsed into UserData before
											// navigating, so HomeActivity starts with
											// GlobalData.user set. Only a reply accepted by
											// checkReturnData reaches this point.
											GlobalData.user = new Gson().fromJson(data, UserData.class);
											Intent intent = new Intent(self,HomeActivity.class);
											startActivity(intent);
											overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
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
		}, STARTTIME);// 启动页停留时间
	}

}
