/*
 * Shows one teacher's profile: head photo, name, title and an HTML body. getData posts the
 * "teacherId" extra with the security word. Right after queuing the request, it shows
 * GlobalData.TEMP in the head image as a placeholder. An accepted reply then swaps in the
 * teacher's photo, fills the two text views and loads the HTML into the WebView. bean stays null
 * until then, and the head-image tap, which opens BigImageActivity, does nothing while it is null.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.ImageLoaderTools;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolTeacherDetailActivity extends Activity {
	private Activity self = this;
	/**
	 * Null until a reply is accepted; the head-image click checks it before use.
	 */
	private SchoolTeacherDetailBean bean;
	private ImageButton back_btn;
	private ImageView head_image;
	private TextView name, position;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_teacher_detail);
		initView();
		initClick();
		// Runs after initView, because both the handler and the placeholder code below use the
		// bound views.
		getData();
	}

	private void getData() {
		String teacherId = getIntent().getStringExtra("teacherId");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("teacherId", teacherId);
		MyTools.log(params);

		client.post(GlobalData.GET_SCHOOL_TEACHER, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// Created when the request starts; onFinish dismisses it after success or
						// failure.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {

								String data = json.getString("data");
								// A missing "data" key makes getString throw, and the catch below
								// turns that into a toast.
								bean = new Gson().fromJson(data, SchoolTeacherDetailBean.class);
								DisplayImageOptions options = ImageLoaderTools
										.getOptions();
								ImageLoader imageloader = ImageLoader.getInstance();
								// ImageLoader is a shared singleton that must be initialised
								// before displayImage, so init comes first.
								imageloader.init(ImageLoaderConfiguration
										.createDefault(self));
								imageloader.displayImage(
										GlobalData.COMMON_URL+bean.getHeadphoto(),
										head_image, options);
								name.setText(bean.getName());
								position.setText(bean.getTitle());

								web_view.getSettings().setDefaultTextEncodingName(
										"utf-8");
								web_view.getSettings().setSupportZoom(false);
								// A null base URL leaves relative links in the HTML with nothing
								// to resolve against. Unlike loadData, this call does not need the
								// content percent-encoded.
								web_view.loadDataWithBaseURL(null, bean.getHtmlContent(),
										"text/html", "utf-8", null);

							}

						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
							MyTools.showTextToast(self, "暂无相应信息");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The String overload runs when the error body is not JSON.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// The JSONObject overload runs when the error body parsed as JSON; both
						// overloads report in the same way.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
		// placeholder head image until the teacher data arrives
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		// This runs as soon as post returns, so the placeholder is requested before any reply
		// arrives and is later replaced by the success handler.
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		imageloader.displayImage(GlobalData.TEMP, head_image, options);
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		head_image = (ImageView) findViewById(R.id.head_image);
		name = (TextView) findViewById(R.id.name);
		position = (TextView) findViewById(R.id.position);
		web_view = (WebView) findViewById(R.id.web_view);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that come before the data has loaded are ignored.
				if (bean == null) {
					return;
				}
				Intent intent = new Intent(self, BigImageActivity.class);
				// Passes the raw photo path, not the COMMON_URL-joined address.
				intent.putExtra("headImage", bean.getHeadphoto());
				startActivity(intent);
			}
		});
	}
}
