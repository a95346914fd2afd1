/*
 * Searches a school's forum posts and lists the results. Tapping select_btn posts the security
 * word, the schoolId extra and the typed text to GlobalData.GET_SCHOOL_BBS. Gson parses a
 * successful reply's "data" field into a ForumBean, which is stored in the static bean and shown
 * through a new ForumSelectAdapter. Tapping a result opens ForumSelectDetailsActivity with the row
 * position as "id", and a progress dialog covers each request from start to finish.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class ForumSelectActivity extends Activity {

	private ImageButton back_btn;
	private EditText select_et;
	private RelativeLayout select_btn;
	private ListView list;

	private ForumSelectAdapter adapter;
	private Activity self = this;
	/**
	 * Static, so the latest results outlive this activity instance and other classes can reach
	 * them; init and each successful search replace it.
	 */
	public static ForumBean bean = new ForumBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_forum_select);

		init();
		click();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the rows on return so that changes made to the shared bean elsewhere show up;
		// adapter is already set because onCreate runs before onResume.
		adapter.notifyDataSetChanged();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		select_et = (EditText) findViewById(R.id.select_et);
		select_btn = (RelativeLayout) findViewById(R.id.select_btn);
		list = (ListView) findViewById(R.id.list);
		bean = new ForumBean();
		adapter = new ForumSelectAdapter(bean, self);
		list.setAdapter(adapter);
	}

	private void click() {
		back_btn.setOnClickListener(backBtn);
		select_btn.setOnClickListener(selectBtn);
	}

	private View.OnClickListener backBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener selectBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getData();
		}
	};

	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		// schoolId comes from the launching intent, and a missing extra gives null.
		params.put("schoolId", getIntent().getStringExtra("schoolId"));
		params.put("search", select_et.getText().toString());
		MyTools.log(params);

		client.post(GlobalData.GET_SCHOOL_BBS, params,
				new JsonHttpResponseHandler() {

					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The dialog is created when the request starts and dismissed in onFinish,
						// which runs after either success or failure.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {

								String data = json.getString("data");
								Gson gson = new Gson();
								bean = gson.fromJson(data, ForumBean.class);
								// An empty result still goes on to replace the adapter, so old
								// results are cleared as well as the toast being shown.
								if (bean.getEntities().size() == 0) {
									MyTools.showTextToast(self, "无搜索结果");
								}
								// A new adapter is built over the new bean because
								// ForumSelectAdapter reads the entity list only in its
								// constructor.
								adapter = new ForumSelectAdapter(bean, self);
								list.setAdapter(adapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										MyTools.log(position - 1 + "");
										Intent intent = new Intent(self,
												ForumSelectDetailsActivity.class);
										// position is the clicked row's index in the ListView.
										intent.putExtra("id", position);
										startActivity(intent);

									}
								});
							}
						} catch (Exception e) {
							// If the error is thrown before the new adapter is set, the list keeps
							// showing the previous results.
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failures are only logged, and the list is left as it was.
						MyTools.log(statusCode);
						throwable.printStackTrace();
						MyTools.log("onFailure");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.log(statusCode);
						throwable.printStackTrace();
						MyTools.log("onFailure");
					}
				});
	}
}
