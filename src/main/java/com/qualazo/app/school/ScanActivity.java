/*
 * Scanning screen built on BaseCaptureActivity, which hands each decoded code to handleResult.
 * handleResult expects JSON with "schoolId" and "date". It fetches the school by id and opens
 * PickUpActivity with the id, the date and the parsed SchoolBean, and it calls restart() to resume
 * scanning on every failure path. The bottom tabs open other screens; the kindergarten and "my"
 * tabs go to LoginActivity for one fixed securityword. Pressing back twice within two seconds
 * exits through SysApplication.
 */
package com.qualazo.app.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.kindergarten.KindergartenHomeActivity;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zbar.lib.BaseCaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseCaptureActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private Button flashBtn;
	private Button manBtn;
	private Activity self = this;
	private SchoolBean bean = new SchoolBean();
	private LinearLayout school_btn;
	private RelativeLayout tab_area_btn;
	private RelativeLayout tab_kindergarten_btn;
	private RelativeLayout tab_2code_btn;
	private RelativeLayout tab_my_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		// Registered with SysApplication so the exit() call in onKeyDown can close this screen
		// along with the others.
		SysApplication.getInstance().addActivity(this); 
		setContentView(R.layout.activity_school_scan);		
			self = this;
		// mQrLineView, mContainer and mCropLayout are not declared here; they are fields of
		// BaseCaptureActivity that this layout supplies.
		mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		flashBtn = (Button) findViewById(R.id.flash_button);
		flashBtn.setOnClickListener(this);
		manBtn = (Button) findViewById(R.id.man_button);
		manBtn.setOnClickListener(this);
		school_btn = (LinearLayout) findViewById(R.id.school_btn);
		school_btn.setOnClickListener(this);
		
		tab_area_btn = (RelativeLayout) findViewById(R.id.tab_area_btn);
		tab_kindergarten_btn = (RelativeLayout) findViewById(R.id.tab_kindergarten_btn);
		tab_my_btn = (RelativeLayout) findViewById(R.id.tab_my_btn);
		tab_area_btn.setOnClickListener(this);
		tab_kindergarten_btn.setOnClickListener(this);
		tab_my_btn.setOnClickListener(this);
		
		init();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_area_btn:// 发现
		{
			Intent i = new Intent(self, HomeActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.activity_open,
					R.anim.activity_close);
		}
			break;
		case R.id.tab_kindergarten_btn:// 幼儿园
		{
			// For the fixed securityword these tabs open LoginActivity instead of the requested
			// screen.
			if(GlobalData.user.getSecurityword().equals("12345678")){
				Intent i = new Intent(self, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}else{
				Intent i = new Intent(self, KindergartenHomeActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}
		}
			break;
		case R.id.tab_my_btn:// 我的
		{
			if(GlobalData.user.getSecurityword().equals("12345678")){
				Intent i = new Intent(self, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}else{
				Intent i = new Intent(self, MyActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}
		}
			break;
		case R.id.school_btn:// 校园
		{
			Intent i = new Intent(self, SchoolDataActivity.class);
			startActivity(i);
		}
			break;
		case R.id.flash_button:// 灯
			light();
			break;
		default:
			break;
		}
	}

	/**
	 * Text that is not JSON, or JSON without "schoolId", throws JSONException. No request is sent
	 * then: the scan is refused with a toast and restart() is called.
	 */
	@Override
	public void handleResult(final String data) {
		JSONObject dataJson;
		try {
			dataJson = new JSONObject(data);
			
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
	        RequestParams params = HttpUtils.getParams();
	        params.put("securityword", GlobalData.user.getSecurityword());
	        // getString throws JSONException when "schoolId" is missing, which lands in the outer
	        // catch before any request is sent.
	        params.put("schoolId", dataJson.getString("schoolId"));
	        MyTools.log("schoolId=" + dataJson.getString("schoolId"));
	        client.post(GlobalData.GET_SCHOOL_BY_ID, params,new JsonHttpResponseHandler() {
								private MyProgressBarDialog dialog;
								
								@Override
								public void onStart() 
								{		    									
									dialog = new MyProgressBarDialog(self);
								}
								
								@Override
								public void onFinish() 
								{		    									
									if(dialog != null)
									{
										dialog.dismiss();
									}
								}
								
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject json) 
								{//成功回调							
									try {		    										
										if(MyTools.checkReturnData(json, self))
										{		    											
											// The server's "data" object is parsed into the
											// SchoolBean passed on to PickUpActivity.
											String data = json.getString("data");		    											
											bean = new Gson().fromJson(data, SchoolBean.class);		    											
											Intent intent = new Intent(ScanActivity.this,PickUpActivity.class);
								            // dataJson.getString("date") throws when "date" is
								            // missing. The catch below then refuses the scan and
								            // restarts scanning, as for unparsable server data.
								            intent.putExtra("schoolId", dataJson.getString("schoolId"));
								            intent.putExtra("date", dataJson.getString("date"));
								            intent.putExtra("bean", bean);
								            // Gson yields null for a JSON null "data". The scan is
								            // then refused and scanning restarts instead of
								            // opening PickUpActivity.
								            if (bean == null) {
								            	MyTools.showTextToast(self, "扫描失败");
									            restart();
											}else{
									            startActivity(intent);
												MyTools.showTextToast(self, "扫描成功");
											}
										} else {
											MyTools.showTextToast(self, "扫描失败");
					    					restart();
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
										MyTools.showTextToast(self, "扫描失败");
										restart();
									}
								}								
								
								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
								{
									// Both failure overloads report the error and then restart
									// scanning, so the camera does not stay idle after a failed
									// request.
									MyTools.checkOnFailure(statusCode,throwable,self);					
									restart();
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
								{
									MyTools.checkOnFailure(statusCode,throwable,self);					
									restart();
								}
								
							});			
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showTextToast(self, "扫描失败");
			restart();
		}
	}

	/**
	 * True for two seconds after the first back press. A second press within that time exits the
	 * app.
	 */
	private boolean isExit;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				MyTools.showTextToast(getApplicationContext(), "再按一次返回键退出");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				SysApplication.getInstance().exit();
			}
			// Returning false for back keeps the default back handling from running. The first
			// press only shows a toast and arms isExit.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
