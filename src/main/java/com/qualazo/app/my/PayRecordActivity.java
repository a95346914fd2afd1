/*
 * Loads the user's payment orders once, when the screen is created, and lists them through
 * PayRecordAdapter. The back button only closes the screen. The list is not reloaded on resume, so
 * it changes only when the screen is created again.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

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

public class PayRecordActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private ListView list;
	/**
	 * Starts empty and is replaced, never appended to, by each successful response.
	 */
	private List<PayRecordBean> bean = new ArrayList<PayRecordBean>();
	private PayRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_payrecord);
		initView();
		initClick();
		// The request is sent after initView, because its success handler sets the adapter on the
		// list that initView looks up.
		getData();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		list = (ListView) findViewById(R.id.list);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// The security word from GlobalData.user is the only parameter this code adds to the
		// shared parameter set from HttpUtils.
		params.put("securityword", GlobalData.user.getSecurityword());
		MyTools.log(params);
		client.post(GlobalData.GET_ORDERS, params,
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
							// response. A parse error is caught below and leaves the earlier list
							// in place.
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								bean = new Gson().fromJson(data,
										new TypeToken<List<PayRecordBean>>() {
										}.getType());
								adapter = new PayRecordAdapter(bean, self);
								list.setAdapter(adapter);
								// The adapter was just set with this same list, so this call only
								// repeats the refresh that setAdapter triggers.
								adapter.notifyDataSetChanged();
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

}
