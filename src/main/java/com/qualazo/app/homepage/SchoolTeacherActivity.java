/*
 * Shows a grid of the teachers of the school whose id arrives in the "schoolId" extra. onCreate
 * binds the views and the back button, then getData posts that id with the user's security word. A
 * progress dialog covers the request. On an accepted reply, the "data" array is parsed into the
 * bean list and bound to the grid through a new adapter. Tapping a cell opens the detail screen
 * with that teacher's id, and request failures go to MyTools.checkOnFailure.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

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

public class SchoolTeacherActivity extends Activity {
	private Activity self = this;
	/**
	 * Starts empty and is replaced as a whole by each accepted reply. The item click reads this
	 * field when the tap happens, so a position indexes the list parsed last.
	 */
	private List<SchoolTeacherBean> bean = new ArrayList<SchoolTeacherBean>();
	private SchoolTeacherAdapter adapter;
	private ImageButton back_btn;
	private GridView noScrollgridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_teacher);
		// initView must run first, because initClick and the response handler use the views it
		// finds.
		initView();
		initClick();
		getData();
	}

	private void getData() {
		String schoolId = getIntent().getStringExtra("schoolId");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// GlobalData.user must be set before this screen starts, or this call throws.
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("schoolId", schoolId);
		MyTools.log(params);

		// The post is asynchronous, so the handler methods run after onCreate has returned.
		client.post(GlobalData.GET_SCHOOL_TEACHERS, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure; the null check covers a
						// finish that came without onStart.
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {

						try {
							// When checkReturnData returns false, the grid is left as it was.
							if (MyTools.checkReturnData(json, self)) {

								String data = json.getString("data");
								// A TypeToken subclass is needed because Gson cannot get the
								// generic type List<SchoolTeacherBean> from a plain class literal.
								bean = new Gson().fromJson(data,
										new TypeToken<List<SchoolTeacherBean>>() {
										}.getType());
								SchoolTeacherAdapter adapter = new SchoolTeacherAdapter(
										self, bean);
								noScrollgridview.setAdapter(adapter);
								noScrollgridview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Intent intent = new Intent(
														self,
														SchoolTeacherDetailActivity.class);
												// GridView has no header row, so the tapped position
												// is also the index into bean.
												intent.putExtra("teacherId",
														bean.get(position).getId());
												startActivity(intent);
											}
										});

							}

						} catch (Exception e) {
							// Any parse or view error in the success path is logged and told, and
							// the grid keeps whatever it showed before.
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
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
