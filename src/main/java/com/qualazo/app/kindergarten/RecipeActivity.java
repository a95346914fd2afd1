/*
 * Fetches a school's weekly menu, using the schoolId taken from the launching intent, and fills
 * seven weekday text views from it. A progress dialog is created when the request starts and
 * dismissed when it finishes, whatever the outcome. Only the first RecipeBean in the returned list
 * is shown.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecipeActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	/**
	 * Replaced outright by the parsed reply, never added to.
	 */
	private List<RecipeBean> bean = new ArrayList<>();

	private TextView week1;
	private TextView week2;
	private TextView week3;
	private TextView week4;
	private TextView week5;
	private TextView week6;
	private TextView week7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_recipe);
		initView();
		initClick();
		getData();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		week1 = (TextView) findViewById(R.id.week1);
		week2 = (TextView) findViewById(R.id.week2);
		week3 = (TextView) findViewById(R.id.week3);
		week4 = (TextView) findViewById(R.id.week4);
		week5 = (TextView) findViewById(R.id.week5);
		week6 = (TextView) findViewById(R.id.week6);
		week7 = (TextView) findViewById(R.id.week7);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("schoolId", getIntent().getStringExtra("schoolId"));
		MyTools.log(params);
		client.post(GlobalData.GET_SCHOOL_FOOD, params,
				new JsonHttpResponseHandler() {
					// Created in onStart and still null if onFinish runs first, hence the null
					// check there.
					private MyProgressBarDialog dialog;
					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null) dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (MyTools.checkReturnData(response, self)) {
								String data = response.getString("data");
								Gson gson = new Gson();
								// Gson needs a TypeToken to keep the List element type, which
								// erasure would otherwise lose.
								bean = gson.fromJson(data, new TypeToken<List<RecipeBean>>(){}.getType());
								// An empty list makes get(0) throw; the catch below logs it, and
								// the views keep their layout text.
								week1.setText(bean.get(0).getWeek1());
								week2.setText(bean.get(0).getWeek2());
								week3.setText(bean.get(0).getWeek3());
								week4.setText(bean.get(0).getWeek4());
								week5.setText(bean.get(0).getWeek5());
								week6.setText(bean.get(0).getWeek6());
								week7.setText(bean.get(0).getWeek7());
								
								// A day whose value is the empty string is shown with the label 放假
								// in place of a blank.
								if ("".equals(bean.get(0).getWeek1())) {
									week1.setText("放假");
								}
								if ("".equals(bean.get(0).getWeek2())) {
									week2.setText("放假");
								}
								if ("".equals(bean.get(0).getWeek3())) {
									week3.setText("放假");
								}
								if ("".equals(bean.get(0).getWeek4())) {
									week4.setText("放假");
								}
								if ("".equals(bean.get(0).getWeek5())) {
									week5.setText("放假");
								}
								if ("".equals(bean.get(0).getWeek6())) {
									week6.setText("放假");
								}
								if ("".equals(bean.get(0).getWeek7())) {
									week7.setText("放假");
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
						// Both failure forms, a plain-text body or a JSON error body, go to the
						// same shared handler.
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
