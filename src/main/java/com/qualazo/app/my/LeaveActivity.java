/*
 * Sends a leave request (请假) for the child passed in the Intent extra "bean". On submit, an empty
 * reason shows a toast; otherwise securityword, childrenId and the typed content are posted to
 * ADD_CHILDREN_QJ. The screen finishes only when checkReturnData accepts the response, so after a
 * failure the user can edit the reason and submit again.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.ChildrenBean;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LeaveActivity extends Activity {
	/**
	 * Kept so the anonymous listeners and handlers can pass the activity as a Context.
	 */
	private Activity self = this;
	
	private ImageButton back_btn;
	private EditText content;
	private TextView submit;
	
	private ChildrenBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_leave);
		init();
		click();
	}

	private void init() {
		// The child's id from this bean is sent as childrenId.
		bean = (ChildrenBean) getIntent().getSerializableExtra("bean");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		content = (EditText) findViewById(R.id.content);
		submit = (TextView) findViewById(R.id.submit);
	}
	
	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the fields in the other screens, this text is not trimmed, so it is sent
				// exactly as typed.
				String contentString = content.getText().toString();
				if(MyTools.isnull(contentString)){
					MyTools.showTextToast(self, "请输入请假原因");
				}else{
					
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					
					params.put("securityword", GlobalData.user.getSecurityword());
					params.put("childrenId", bean.getId());
					params.put("content", contentString);
					
					client.post(GlobalData.ADD_CHILDREN_QJ, params, new JsonHttpResponseHandler(){
						private MyProgressBarDialog dialog;
						@Override
						public void onStart() {
							// Created in onStart and dismissed in onFinish after either outcome;
							// the null check covers an onFinish with no dialog.
							dialog = new MyProgressBarDialog(self);
						}
						
						@Override
						public void onFinish() {
							if(dialog != null){
								dialog.dismiss();
							}
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								// The toast and finish happen only when checkReturnData returns
								// true; otherwise the screen stays open with the text still in
								// place.
								if(MyTools.checkReturnData(response,self)){
									MyTools.showTextToast(self, "提交成功");
									finish();
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							MyTools.checkOnFailure(statusCode,throwable,self);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							MyTools.checkOnFailure(statusCode,throwable,self);
						}
					});
				}
			}
		});
	}
}
