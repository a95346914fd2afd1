/*
 * Shows one business's details and lets the user order it. Both requests go through post, which
 * sends the user's securityword and the businessId from the launching Intent. The show flag
 * decides what a successful reply does: either fill the name, price and content views from the
 * reply's data object, or confirm the order and close the screen. Each request gets its own
 * progress dialog, and failures are toasted through the shared helpers.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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

/**
 * 项目详情，可下单（订单在订单记录中显示，未支付）
 */
public class ProjectDetailsActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView name, price, content;
	private Button order;
	private String businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_project_details);
		// businessId is read once and reused for both the detail load and the order.
		businessId = getIntent().getStringExtra("businessId");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		content = (TextView) findViewById(R.id.content);
		order = (Button) findViewById(R.id.order);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With show set to false, a successful reply toasts and finishes instead of
				// updating the views.
				post(GlobalData.ADD_ORDER, false);
			}
		});
		// The detail load starts after the listeners are set, so the order button already works
		// before the details arrive.
		post(GlobalData.GET_BUSINESS, true);
	}

	/**
	 * 获取项目详情(show为true)或下单
	 */
	private void post(String url, final boolean show) {
		// A new handler, and with it a new dialog, is built for each call, so a detail load and an
		// order never share dialog state.
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("businessId", businessId);
		client.post(url, params, new JsonHttpResponseHandler() {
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					if (MyTools.checkReturnData(json, self)) {
						if (show) {
							// data must be a JSON object string with Business fields. If the key
							// is missing, getString throws, the catch below handles it, and the
							// views stay as the layout left them.
							BBProjectBean.Business bean = new Gson().fromJson(json.getString("data"), BBProjectBean.Business.class);
							name.setText(bean.getName());
							price.setText("￥" + bean.getPrice());
							content.setText(bean.getContent());
						} else {
							MyTools.showTextToast(self, "订单已提交");
							// Closing after the order returns the user to the previous screen.
							finish();
						}
					}
				} catch (Exception e) {
					// A parsing failure is logged only.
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
}
