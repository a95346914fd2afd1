/*
 * Shows a school's student page: it posts the school id from the Intent, with the user's security
 * word, to GlobalData.GET_SCHOOL_ZS and renders the returned htmlContent in a WebView. An apply
 * button opens SchoolStudentDataActivity for the same school. Views are found first so the
 * listeners and the response callback have them.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolStudentActivity extends Activity {

	private Activity self = this;
	private ImageButton back_btn;
	private WebView web_view;
	private TextView apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_student_data);
		initView();
		initClick();
		getData();
	}

	/** 网络获取数据 **/
	private void getData() {
		// SchoolHomeActivity supplies this under schoolId; the apply button reads the same extra
		// again.
		String schoolId = getIntent().getStringExtra("schoolId");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient(); // 获取异步HTTPClient
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword()); 
		params.put("schoolId", schoolId); 
		MyTools.log(params);
		client.post(GlobalData.GET_SCHOOL_ZS, params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				// The dialog is kept in the handler so that onFinish, which runs after success or
				// failure, can dismiss it.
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
					// HTML is loaded only when MyTools.checkReturnData accepts the response; JSON
					// errors are caught and logged, which leaves the page blank.
					if(MyTools.checkReturnData(response, self)){
						JSONObject data = response.getJSONObject("data");
						web_view.getSettings().setDefaultTextEncodingName("utf-8");
						web_view.getSettings().setSupportZoom(false); // 不支持缩放
						// With a null base URL, the HTML string is loaded as UTF-8 text/html.
						web_view.loadDataWithBaseURL(null, data.getString("htmlContent"), "text/html", "utf-8", null);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads share one handler in MyTools.checkOnFailure.
				MyTools.checkOnFailure(statusCode, throwable, self); 
			}  

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}

	/** 关联布局文件 **/
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		apply = (TextView) findViewById(R.id.apply);
		web_view = (WebView) findViewById(R.id.web_view);
	}

	/** 点击事件 **/
	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(self, SchoolStudentDataActivity.class);
				// Forwards the id this screen was started with, under the same schoolId key.
				i.putExtra("schoolId", getIntent().getStringExtra("schoolId"));
				startActivity(i);
			}
		});
	}
}
