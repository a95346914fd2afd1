/*
 * Acts as a school's home screen: it shows the school name passed in the Intent, loads the
 * school's banners from GlobalData.GET_SCHOOL_BANNERS into a BannerGalleryView, and opens the
 * introduction, teacher, honours, facility and student screens, each given the school id as
 * schoolId. The banner list and the gallery are fields filled only when the banner request
 * succeeds. The introduction button therefore reads them with fallbacks for the case where loading
 * has not finished or has failed.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.app.R;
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

public class SchoolHomeActivity extends Activity {

	private Activity self = this;
	private ImageButton back_btn;
	private LinearLayout introduce_btn, teacher_btn, glory_btn, facility_btn, student_btn;
	private TextView school_name;
	private BannerGalleryView gallery;// 图片窗口
	private String id, name;
	private LinearLayout ovalLayout; // 容纳小圆点的LinearLayout
	/**
	 * Starts empty and is replaced wholesale by the parsed banner list; while it is empty, the
	 * introduction screen shares GlobalData.APP_LOGO.
	 */
	private List<BannerBean> bannerData = new ArrayList<BannerBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_homepage_school_home);
		// The launching Intent uses the keys id and name, while the child screens are given the id
		// under schoolId.
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		// Views must be found before click() attaches listeners to them.
		init();
		click();
		getBanners();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		introduce_btn = (LinearLayout) findViewById(R.id.introduce_btn);
		teacher_btn = (LinearLayout) findViewById(R.id.teacher_btn);
		glory_btn = (LinearLayout) findViewById(R.id.glory_btn);
		facility_btn = (LinearLayout) findViewById(R.id.facility_btn);
		student_btn = (LinearLayout) findViewById(R.id.student_btn);
		school_name = (TextView) findViewById(R.id.school_name);
		school_name.setText(name);
	}

	private void click() {
		back_btn.setOnClickListener(backBtn);
		
		introduce_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(self, SchoolIntroduceActivity.class);
				// Example: tapping before banners arrive leaves bannerData with size 0, so the
				// logo is shared. Once banners load, the URL is GlobalData.COMMON_URL followed by
				// the first banner's photo path.
				if (bannerData.size() == 0) {
					i.putExtra("shareImageURL", GlobalData.APP_LOGO); // 分享图片
				} else {
					i.putExtra("shareImageURL", GlobalData.COMMON_URL + bannerData.get(0).getPhoto()); // 分享图片
				}
				i.putExtra("schoolName", getIntent().getStringExtra("name")); // 分享标题
				i.putExtra("schoolId", id); // 分享链接
				// gallery is null until the banner request succeeds, and listImgs may be null or
				// empty, so each is checked before taking the first image.
				if (gallery != null && gallery.listImgs != null && gallery.listImgs.size() > 0) {
					ImageView view = null;
					BitmapDrawable bd = null;
					Bitmap bmp = null;
					view = gallery.listImgs.get(0);
					if (view != null) {
						view.setDrawingCacheEnabled(true);
						// The first banner's bitmap is handed to MyTools.saveMyBitmap before the
						// introduction screen starts; a drawable that is not a BitmapDrawable
						// would throw ClassCastException here.
						bd = (BitmapDrawable) view.getDrawable();
						if (bd != null) { 
							bmp = bd.getBitmap();
							MyTools.saveMyBitmap(bmp);
							view.setDrawingCacheEnabled(false);
						}
					}
				}
				startActivity(i);
			}
		});
		
		teacher_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(self, SchoolTeacherActivity.class);
				i.putExtra("schoolId", id);
				startActivity(i);
			}
		});
		
		glory_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(self, SchoolGloryActivity.class);
				i.putExtra("schoolId", id);
				startActivity(i);
			}
		});
		
		facility_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(self, SchoolFacilityActivity.class);
				i.putExtra("schoolId", id);
				startActivity(i);
			}
		});
		
		student_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(self, SchoolStudentActivity.class);
				i.putExtra("schoolId", id);
				startActivity(i);
			}
		});
	}
	
	private void getBanners() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient(); // 获取异步HTTPClient
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword()); 
		params.put("schoolId", id); 
		MyTools.log(params);
		client.post(GlobalData.GET_SCHOOL_BANNERS, params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(self);
			}
			
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(MyTools.checkReturnData(response, self)){
						String data = response.getString("data");
						
						Gson gson = new Gson();
						// Parses the data string as a JSON array of BannerBean; a malformed value
						// throws before the assignment, is caught below, and leaves the previous
						// list in place.
						bannerData = gson.fromJson(data, new TypeToken<List<BannerBean>>(){}.getType());
						// The gallery and dot container are looked up here rather than in init(),
						// so gallery stays null until banners arrive.
						gallery = (BannerGalleryView) findViewById(R.id.adgallery); // 找出BannerGalleryView类
						ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1); // 小圆点
						gallery.setMyOnItemClickListener(new BannerGalleryView.MyOnItemClickListener() { 
							@Override
							public void onItemClick(int curIndex) {
								Intent i = new Intent(self, SchoolBannerDetailActivity.class); 
								// curIndex indexes bannerData, the same list handed to the gallery
								// on the next call, so the positions match.
								i.putExtra("bannerId", bannerData.get(curIndex).getId());
								self.startActivity(i);
							}
						});
						// Passes the activity, the banner list, 3000 as the interval argument, the
						// dot container, and the focused and normal dot drawables.
						gallery.start(self, bannerData, 3000, ovalLayout, R.drawable.banner_dot_focused, R.drawable.banner_dot_normal);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads delegate to MyTools.checkOnFailure, and no banners are
				// shown then.
				MyTools.checkOnFailure(statusCode, throwable, self);  
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}

	private View.OnClickListener backBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
