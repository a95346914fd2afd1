/*
 * Shows the signed-in user's own screen: a header with photo, nickname and remaining video days, a
 * list of the user's children, buttons to the record, settings and payment screens, and a bottom
 * tab bar to the other sections. Each time the screen comes back to the front, onResume fires two
 * independent POSTs keyed by the security word in GlobalData.user. One refreshes GlobalData.user
 * and the header, the other rebuilds the children list through MyListAdapter. The cbean field is
 * the shared state: getChildren replaces it and the settings button hands the current copy to
 * SettingsActivity.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.kindergarten.ChildrenBean;
import com.qualazo.app.kindergarten.KindergartenHomeActivity;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.school.ScanActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.ImageLoaderTools;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.qualazo.app.tools.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyActivity extends Activity {
	/**
	 * Kept so the anonymous listeners and HTTP handlers can pass this activity as their Context.
	 */
	private Activity self=this;
	/**
	 * True only during the two seconds after a first back press, as set and cleared in onKeyDown.
	 */
	private boolean isExit;
	/**
	 * Starts as an empty list, so settings opened before getChildren succeeds receive no children.
	 */
	private List<ChildrenBean> cbean=new ArrayList<ChildrenBean>();
	private ListView list;
	private MyListAdapter adapter;
	private LinearLayout record_btn;
	private LinearLayout set_btn;
	private LinearLayout pay_btn;
	private ImageView head_image;
	private TextView head_name;
	private TextView head_day;
	private RelativeLayout tab_my_btn;
	private RelativeLayout tab_area_btn;
	private RelativeLayout tab_kindergarten_btn;
	private RelativeLayout tab_2code_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application-wide SysApplication instance, whose exit()
		// the back-key handler calls.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_my);
		// init must run before click, because click attaches listeners to the views that init
		// looks up.
		init();
		click();
	}
	@Override
	protected void onResume() {
		// Both requests run on every resume, so edits made on other screens show up when the user
		// comes back. They run concurrently and finish in no fixed order.
		super.onResume();
		getMyData();
		getChildren();
	}
	private void init(){
		list=(ListView) findViewById(R.id.list);
		record_btn=(LinearLayout) findViewById(R.id.record_btn);
		set_btn=(LinearLayout) findViewById(R.id.set_btn);
		pay_btn=(LinearLayout) findViewById(R.id.pay_btn);
		head_image=(ImageView) findViewById(R.id.head_image);
		head_name=(TextView) findViewById(R.id.head_name);
		head_day=(TextView) findViewById(R.id.head_day);
		tab_area_btn=(RelativeLayout) findViewById(R.id.tab_area_btn);
		tab_kindergarten_btn=(RelativeLayout) findViewById(R.id.tab_kindergarten_btn);
		tab_2code_btn=(RelativeLayout) findViewById(R.id.tab_2code_btn);
	}
	private void click(){
		record_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(self,RecordActivity.class);
				startActivity(intent);
			}
		});
		set_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(self,SettingsActivity.class);
				// Sends whatever list getChildren last stored, read at the moment of the click.
				intent.putExtra("cbean", (Serializable)cbean);
				startActivity(intent);
			}
		});
		pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(self,BBProjectActivity.class);
				startActivity(intent);
			}
		});
		tab_area_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(self, HomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
		});
		tab_kindergarten_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// this security word stands for a user who has not logged in
				if(GlobalData.user.getSecurityword().equals("12345678")){
					Intent intent=new Intent(self, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				}else{
					Intent intent=new Intent(self, KindergartenHomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				}
			}
		});
		tab_2code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self, ScanActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
		});
	}

	private void getMyData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = new RequestParams();
		// The security word is read from GlobalData.user when the request is built; onSuccess then
		// replaces that object, and the replacement's security word is used by later requests.
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_USER_MSG, params,
				new JsonHttpResponseHandler() {
					// The dialog built in onStart is dismissed in onFinish; the null check covers
					// a finish without a start.
					MyProgressBarDialog dialog;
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
							// The "data" field is parsed only when checkReturnData accepts the
							// response.
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								// Overwrites the global user, so every other screen that reads
								// GlobalData.user sees the new photo, nickname and vip value.
								GlobalData.user = new Gson().fromJson(data,
										UserData.class);
								DisplayImageOptions options=ImageLoaderTools.getOptions();
								ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(self));
								ImageLoader imageloader=ImageLoader.getInstance();
								imageloader.displayImage(GlobalData.user.getPhoto(), head_image, options);
								head_name.setText(GlobalData.user.getNickname());
								// vip is a numeric string of days. A negative value is shown as
								// zero, so "-3" gives "0天" and "15" gives "15天". A non-numeric
								// value throws, and the catch below logs it and leaves the header
								// text unchanged.
								if (Integer.parseInt(GlobalData.user.getVip())<0) {
									head_day.setText("视频天数剩余: 0天");
								}else{
									head_day.setText("视频天数剩余: "+GlobalData.user.getVip()+"天");
								}
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both onFailure overloads pass the status code and error to the same
						// MyTools.checkOnFailure call, whether the error body was text or JSON.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}

	private void getChildren() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_CHILDREN, params,
				new JsonHttpResponseHandler() {
					MyProgressBarDialog dialog;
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
								cbean = new ArrayList<ChildrenBean>();
								// Replaces cbean with a new list rather than filling the old one,
								// so an adapter or intent that took the earlier list keeps it.
								cbean = new Gson().fromJson(data,
										new TypeToken<List<ChildrenBean>>() {
										}.getType());
								// A new adapter is set on each successful load, so the list always
								// shows the latest response.
								adapter=new MyListAdapter(cbean, self);
								list.setAdapter(adapter);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. A press at 0 s shows the toast, a second press at
		// 1.5 s calls exit(), and a press at 2.5 s only shows the toast again because the delayed
		// task has cleared isExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				MyTools.showTextToast(getApplicationContext(), "再按一次返回键退出");

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				SysApplication.getInstance().exit();
			}
			// Returning false for the back key keeps the normal back handling from closing this
			// screen.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
