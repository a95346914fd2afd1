/*
 * Home screen that fetches banners and a school list in onCreate, then wires taps on them and on
 * three tab buttons to other screens. The two requests run independently and asynchronously; each
 * success callback replaces a field, bannerData or bean, that the click listeners read later, so a
 * tap is resolved against whatever data arrived last. The kindergarten and my tabs open the login
 * screen instead when the global user's security word is the fixed not-logged-in value. The back
 * key needs two presses within two seconds to close the app.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.KindergartenHomeActivity;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.school.ScanActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.tools.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description:首页(发现): 区域广告和学校列表, 游客也可使用
 *
 */
public class HomeActivity extends Activity {
	/**
	 * Outer-instance reference used inside the anonymous listeners and HTTP handlers.
	 */
	private Activity self = this;
	/**
	 * True during the two seconds after a first back press; see onKeyDown.
	 */
	private boolean isExit;
	private BannerGalleryView gallery;
	private LinearLayout ovalLayout;
	/**
	 * Replaced by getBanners on success; banner clicks index into it with the gallery's page
	 * position, so both must come from the same list.
	 */
	private List<BannerBean> bannerData = new ArrayList<BannerBean>();
	private ListView list;
	/**
	 * Empty placeholder so the adapter has something to show before getSchools replaces it.
	 */
	private HomeListBean bean = new HomeListBean();
	private HomeListAdapter adapter;
	private RelativeLayout tab_kindergarten_btn;
	private RelativeLayout tab_2code_btn;
	private RelativeLayout tab_my_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_homepage_home);
		init();
		click();
		// Both requests go out at once; neither waits for the other.
		getBanners();
		getSchools();
	}

	private void init() {
		gallery = (BannerGalleryView) findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout);
		list = (ListView) findViewById(R.id.list);
		adapter = new HomeListAdapter(bean, self);
		list.setAdapter(adapter);
		tab_kindergarten_btn = (RelativeLayout) findViewById(R.id.tab_kindergarten_btn);
		tab_2code_btn = (RelativeLayout) findViewById(R.id.tab_2code_btn);
		tab_my_btn = (RelativeLayout) findViewById(R.id.tab_my_btn);
	}

	private void click() {
		gallery.setMyOnItemClickListener(new BannerGalleryView.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				Intent i = new Intent(self, BannerDetailActivity.class);
				// curIndex is a position in the list given to gallery.start, which is this same
				// bannerData.
				i.putExtra("bannerId", bannerData.get(curIndex).getId());
				startActivity(i);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(self, SchoolHomeActivity.class);
				// position indexes the bean last handed to the adapter, because getSchools updates
				// the field and the adapter together.
				i.putExtra("id", bean.getEntities().get(position).getId());
				i.putExtra("name", bean.getEntities().get(position).getName());
				startActivity(i);
			}
		});
		tab_kindergarten_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// this security word stands for a user who has not logged in
				if (GlobalData.user.getSecurityword().equals("12345678")) {
					startActivity(new Intent(self, LoginActivity.class));
				} else {
					startActivity(new Intent(self, KindergartenHomeActivity.class));
				}
				// Applies the open and close animations to whichever screen was just started.
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
		});
		tab_2code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(self, ScanActivity.class));
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
		});
		tab_my_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same not-logged-in check as the kindergarten tab.
				if (GlobalData.user.getSecurityword().equals("12345678")) {
					startActivity(new Intent(self, LoginActivity.class));
				} else {
					startActivity(new Intent(self, MyActivity.class));
				}
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
		});
	}

	/** 区域广告 **/
	private void getBanners() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_BANNERS, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (MyTools.checkReturnData(response, self)) {
						// Gson needs the TypeToken to know the list's element type, which erasure
						// would otherwise lose.
						bannerData = new Gson().fromJson(response.getString("data"),
								new TypeToken<List<BannerBean>>(){}.getType());
						// The gallery rotates every 3000 ms, using the focused and normal dot
						// drawables.
						gallery.start(self, bannerData, 3000, ovalLayout,
								R.drawable.banner_dot_focused, R.drawable.banner_dot_normal);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}

			// Both failure overloads, text body or JSON body, go to the same shared handler.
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

	/** 学校列表 **/
	private void getSchools() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		// Asks for the first page of up to 100 schools in a single request.
		params.put("pageNo", 1);
		params.put("pageSize", 100);
		MyTools.log(params);
		client.post(GlobalData.GET_SCHOOLS, params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;

			@Override
			public void onStart() {
				// The progress dialog is created when the request starts and dismissed in
				// onFinish, which the handler calls after success or failure.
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
					if (MyTools.checkReturnData(response, self)) {
						bean = new Gson().fromJson(response.getString("data"), HomeListBean.class);
						// Gives the new bean to the adapter so the list redraws with it, while the
						// field replaced above keeps item clicks reading the same data.
						adapter.setHomeListBean(bean);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 连按两次返回键退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press arms the flag, shows a hint and clears the flag again after 2000 ms; a
			// second press while it is set calls SysApplication's exit.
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
			// The back key never reaches super.onKeyDown here, so Activity's default back handling
			// is skipped for it.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
