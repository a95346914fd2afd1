/*
 * Lists entries fetched from GlobalData.GET_BUSINESS_LIST and opens a detail screen for the one
 * tapped. onCreate binds the back button, the list and a pay button that opens PayRecordActivity,
 * then getData posts the user's securityword. On a reply accepted by MyTools.checkReturnData, Gson
 * turns the data field into a BBProjectBean, which replaces the bean field and backs a new
 * BBProjectAdapter. The click listener reads that same bean field, so the tapped row and the extra
 * sent to ProjectDetailsActivity come from the latest reply.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BBProjectActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private RelativeLayout pay_btn;
	private ListView list;
	/**
	 * It starts as an empty bean so the field is never null before the first reply; each
	 * successful reply replaces it.
	 */
	private BBProjectBean bean = new BBProjectBean();
	private BBProjectAdapter adapter;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bbproject);
		initView();
		initClick();
		getData(); // 此处执行请求获取数据请求
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		list = (ListView) findViewById(R.id.list);
		pay_btn = (RelativeLayout) findViewById(R.id.pay_btn);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This opens PayRecordActivity without any extras, whether or not the list has
				// loaded.
				Intent intent = new Intent(self,PayRecordActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Each call sends a new request, and on success it replaces both bean and the adapter instead
	 * of updating them in place.
	 */
	public void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// GlobalData.user must be non-null here, or this throws NullPointerException before any
		// request is sent.
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_BUSINESS_LIST, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					};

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

								// getString returns the data field as raw JSON text for Gson; a
								// missing field throws JSONException, which is caught below and
								// leaves the list unchanged.
								String data = json.getString("data");
								bean = new Gson().fromJson(data,
										BBProjectBean.class);
								adapter = new BBProjectAdapter(bean,
										self);
								list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								
								// The listener is attached only after a successful reply, so the
								// list takes no taps before data arrives.
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(self,ProjectDetailsActivity.class);
										// position is used directly as an index into
										// bean.getBusiness(), so the adapter's rows must keep that
										// list's order one-to-one; for example, tapping the third
										// row sends the id of getBusiness().get(2).
										intent.putExtra("businessId",bean.getBusiness().get(position).getId());
										startActivity(intent);
									}
								});
							}

						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// failure
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failures are handed to MyTools.checkOnFailure with the status code and
						// cause; the list keeps whatever it showed before.
						MyTools.checkOnFailure(statusCode, throwable, self);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					};

				});
	}
	
}
