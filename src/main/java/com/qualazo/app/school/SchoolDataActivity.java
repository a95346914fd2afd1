/*
 * Looks up a school by the ID the user types and, after the user gives that school's password,
 * opens the school code screen. Tapping confirm posts the ID and the current user's securityword
 * to the school lookup endpoint, with a progress dialog shown while the request runs. A successful
 * reply is parsed into a SchoolBean, which replaces the bean field and is shown through a
 * SchoolAdapter. Tapping a list row opens a password dialog that checks the input against that
 * bean. A correct password starts SchoolCodeActivity with the school's id.
 */
package com.qualazo.app.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class SchoolDataActivity extends Activity {

	/**
	 * Gives the anonymous listeners below a plain reference to the activity, used as the Context
	 * for toasts, dialogs and intents.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private ListView list;
	private Button confirm;
	private EditText school_id;
	private SchoolAdapter adapter;
	/**
	 * Starts as an empty bean and is replaced by each successful lookup; the password dialog reads
	 * this field when it is clicked, so it always checks against the latest result.
	 */
	private SchoolBean bean = new SchoolBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_schooldata);
		// Must run before initClick, because the listeners are attached to the views that initView
		// looks up; reversing the order would throw a NullPointerException.
		initView();
		initClick();
	}
	
	private void initView(){
		back_btn = (ImageButton)findViewById(R.id.back_btn);
		list = (ListView)findViewById(R.id.list);
		confirm = (Button)findViewById(R.id.confirm);
		school_id = (EditText)findViewById(R.id.school_id);
	}
	
	private void initClick(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 确定按钮
				String schoolIdString = school_id.getText().toString();
				// Empty input shows a toast and returns before any request is sent.
				if(MyTools.isnull(schoolIdString)){
					MyTools.showTextToast(self, "请输入学校ID");
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				// The securityword comes from the shared GlobalData.user, so the lookup carries
				// whatever user is stored there at click time.
				params.put("securityword", GlobalData.user.getSecurityword());
				params.put("schoolId", schoolIdString);
				
				client.post(GlobalData.GET_SCHOOL_BY_ID, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;
					@Override
					public void onStart() {
						// Creating the dialog also shows it, and the user cannot cancel it, so the
						// dismiss in onFinish is the only way it closes; the null check there
						// covers a finish without a start.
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
						try{
							// Everything below runs only when checkReturnData returns true.
							if(MyTools.checkReturnData(json, self)){
								
								String data = json.getString("data");
								
								// The "data" field holds JSON text that Gson maps onto SchoolBean;
								// a null result means no school matched.
								bean = new Gson().fromJson(data, SchoolBean.class);
								
								if(bean == null){
									MyTools.showTextToast(self, "无此学校ID记录");
									return;
								}
								// Each successful lookup builds a new adapter around the single
								// bean, replacing any earlier result in the list.
								adapter = new SchoolAdapter(bean,self);
								list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapter,
											View view, int position, long id) {
										// The clicked position is ignored, so every row opens the
										// same password dialog for the current bean.
										final Dialog builder = new Dialog(self, R.style.Theme_dialog);
										View diaView = LayoutInflater.from(self)
												.inflate(R.layout.dialog_school_password,null);
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
										builder.setContentView(diaView, params);
										
										final EditText password = (EditText)diaView.findViewById(R.id.password);
										Button cancel = (Button)diaView.findViewById(R.id.cancel);
										Button Ok = (Button)diaView.findViewById(R.id.ok);
										
										Ok.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												String passString = password.getText().toString();
												if(MyTools.isnull(passString)){
													MyTools.showTextToast(self, "请输入学校密码");
												}else{
													// The match is exact and case-sensitive: a match
													// passes bean.getId() under the "schoolId" extra and
													// closes the dialog, while a mismatch shows an error
													// and leaves the dialog open for another try.
													if(passString.equals(bean.getPassword())){
														
														Intent intent = new Intent(self,SchoolCodeActivity.class);
														intent.putExtra("schoolId", bean.getId());
														startActivity(intent);
														builder.dismiss();
													}else{
														MyTools.showTextToast(self, "学校密码错误");
													}
												}
											}
										});
										
										cancel.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												builder.dismiss();
											}
										});
										
										builder.show();
									}
								});
							}
						}catch (Exception e) {
							// Exceptions such as a missing "data" key are only logged; the user
							// sees no message and the list keeps its previous content.
							MyTools.log("err");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads, one for a plain-text body and one for a JSON
						// error body, share the same handling.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
			}
		});
	}
	
	

}
