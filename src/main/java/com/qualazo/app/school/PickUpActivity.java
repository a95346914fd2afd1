/*
 * Lets a user pick up or drop off a child at the school passed in the intent, confirmed with a
 * per-child password. onCreate either shows a name-entry layout right away (for one fixed
 * securityword) or calls getData, which fills a single-select list of the school's children. It
 * also falls back to name entry when that list is empty or cannot be parsed. The "next" button and
 * the name search both end in a password dialog that calls pickUpChild. pickUpChild sends the
 * child id, the password and the current type (1 or 2, set by the two buttons or a horizontal
 * swipe). childData and adapter are replaced by every successful list response, and the click
 * handlers read them at click time.
 */
package com.qualazo.app.school;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.qualazo.app.view.ListViewForScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PickUpActivity extends Activity implements View.OnClickListener {

	private ImageButton back_btn;
	private Activity self = this;
	private PickUpAdapter adapter;
	private ImageButton goToSchool;
	private ImageButton schoolIsOver;
	private ListViewForScrollView list;
	private Button confirm;
	private Button next;
	private EditText childName;
	/**
	 * Replaced by each successful response in getData or the name search. The "next" button and
	 * the item click handlers read whatever list is current when they run.
	 */
	private List<PickUpBean> childData = new ArrayList<PickUpBean>();
	private String schoolId = "";
	private SchoolBean bean;
	private String date = "";
	/**
	 * Starts at 1 and is only ever set to 1 (goToSchool) or 2 (schoolIsOver) by onClick and
	 * onTouchEvent. pickUpChild reads it when it sends the request.
	 */
	private int type = 1;
	private LinearLayout pushChildNameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_pick_up);
		schoolId = getIntent().getStringExtra("schoolId");
		date = getIntent().getStringExtra("date");
		bean = (SchoolBean) getIntent().getSerializableExtra("bean");
		initView();
		initClick();
		// For this one fixed securityword the child list is never requested. The user must search
		// by name instead, so the selection hint and the "next" button are hidden.
		if (GlobalData.user.getSecurityword().equals("12345678")) {
			pushChildNameLayout.setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_choice_child).setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		} else {
			getData();
		}
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		goToSchool = (ImageButton) findViewById(R.id.goToSchool);
		schoolIsOver = (ImageButton) findViewById(R.id.schoolIsOver);
		goToSchool.setOnClickListener(this);
		schoolIsOver.setOnClickListener(this);
		list = (ListViewForScrollView) findViewById(R.id.list);
		confirm = (Button) findViewById(R.id.confirm);
		next = (Button) findViewById(R.id.next);
		childName = (EditText) findViewById(R.id.childName);
		pushChildNameLayout = (LinearLayout) findViewById(R.id.pushChildNameLayout);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String nameString = childName.getText().toString();
						// An empty name only shows a toast; no request is sent.
						if (MyTools.isnull(nameString)) {
							MyTools.showTextToast(self, "请输入孩子姓名");
						} else {

							AsyncHttpClient client = HttpUtils
									.getAsyncHttpClient();
							RequestParams params = HttpUtils.getParams();
							params.put("securityword", GlobalData.user
									.getSecurityword());
							params.put("schoolId", schoolId);
							params.put("name", nameString);
							MyTools.log("schoolId=" + schoolId + "&name=" + nameString);
							// Uses the same endpoint as getData with an extra "name" parameter.
							// The matching children replace childData and the list.
							client.post(GlobalData.GET_CHILDREN_BY_SCHOOL_ID,
									params, new JsonHttpResponseHandler() {
										// Each request gets its own progress dialog. It is created
										// in onStart and dismissed in onFinish, which runs after
										// both success and failure, and the null check guards the
										// dismiss.
										private MyProgressBarDialog dialog;

										@Override
										public void onStart() {
											dialog = new MyProgressBarDialog(
													self);
										}

										@Override
										public void onFinish() {
											if (dialog != null) {
												dialog.dismiss();
											}
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject json) {// 成功回调
											try {
												if (MyTools.checkReturnData(
														json, self)) {
													String data = json
															.getString("data");
													// Gson returns null when "data" is JSON null. The
													// next check swaps in an empty list so the size()
													// calls below cannot throw.
													childData = new Gson()
															.fromJson(
																	data,
																	new TypeToken<List<PickUpBean>>() {
																	}.getType());
													if (childData == null) {
														childData = new ArrayList<PickUpBean>();
													}
													if (childData.size() == 0) {
														MyTools.showTextToast(
																self,
																"无相关孩子信息");
													}
													// Passes 0 where getData passes 1. The click handler
													// set below also differs: a tap opens the password
													// dialog at once instead of marking a selection.
													adapter = new PickUpAdapter(
															childData, self, 0);
													list.setAdapter(adapter);

													list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															// The position is captured so the OK handler can
															// look up the child's id when it is pressed, not
															// when the dialog opens.
															final int onPosition = position;
															final Dialog builder = new Dialog(
																	self,
																	R.style.Theme_dialog);
															View diaView = LayoutInflater
																	.from(self)
																	.inflate(
																			R.layout.dialog_child_password,
																			null);
															// The dialog content is sized to its own layout, not
															// stretched to fill the window.
															RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
																	RelativeLayout.LayoutParams.WRAP_CONTENT,
																	RelativeLayout.LayoutParams.WRAP_CONTENT);
															builder.setContentView(
																	diaView,
																	params);
															final EditText password = (EditText) diaView
																	.findViewById(R.id.password);
															final Button cancel = (Button) diaView
																	.findViewById(R.id.cancel);
															final Button Ok = (Button) diaView
																	.findViewById(R.id.ok);
															Ok.setOnClickListener(new View.OnClickListener() {
														                @Override
														                public void onClick(
																				View v) {
																String passString = password
																		.getText()
																		.toString();
																if (MyTools
																		.isnull(passString)) {
																	MyTools.showTextToast(
																			self,
																			"请输入接送密码");
																} else {
																	// The dialog is not dismissed here. It stays open
																	// until pickUpChild dismisses it on success, or until
																	// cancel is pressed.
																	pickUpChild(
																			childData
																					.get(onPosition)
																					.getId(),
																			passString, builder);
																}
															}
														});
															cancel.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	builder.dismiss();
																}
															});
															builder.show();
														}
													});
												}
											} catch (Exception e) {
												// Any exception, such as a missing "data" key or
												// malformed JSON, is only logged. The list keeps
												// whatever adapter it had before.
												MyTools.log("err");
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											MyTools.checkOnFailure(statusCode,
													throwable, self);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject errorResponse) {
											MyTools.checkOnFailure(statusCode,
													throwable, self);
										}

									});
						}
					}
				});

		// Sends the first child whose isClick is 1. Example: with three children, tapping the
		// second in getData's list leaves isClick as 0,1,0, so the second child's id is used.
		next.setOnClickListener(new View.OnClickListener() {// 下一步

					@Override
					public void onClick(View v) {
						String cId = "";
						for (int i = 0; i < childData.size(); i++) {
							if (childData.get(i).getIsClick() == 1) {
								cId = childData.get(i).getId();
								break;
							}
						}
						// cId keeps its initial value only when no child is marked. In that case
						// the user is asked to choose a child and no dialog opens.
						if (cId.equals("")) {
							MyTools.showTextToast(self, "请选择孩子");
						} else {
							final Dialog builder = new Dialog(self,
									R.style.Theme_dialog);
							// Copied into a final local so the OK handler can use it.
							final String requestCid = cId;
							View diaView = LayoutInflater.from(self).inflate(
									R.layout.dialog_child_password, null);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							builder.setContentView(diaView, params);
							final EditText password = (EditText) diaView
									.findViewById(R.id.password);
							final Button cancel = (Button) diaView
									.findViewById(R.id.cancel);
							final Button Ok = (Button) diaView
									.findViewById(R.id.ok);
							Ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String passString = password.getText()
											.toString();
									if (MyTools.isnull(passString)) {
										MyTools.showTextToast(self, "请输入接送密码");
									} else {
										pickUpChild(requestCid, passString, builder);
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
					}
				});
	}

	/**
	 * Posts securityword and schoolId. On success it installs a single-select list, and it
	 * switches to name entry when the list is empty or the response throws. On a network or HTTP
	 * failure, checkOnFailure reports it and the layout stays unchanged.
	 */
	public void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("schoolId", schoolId);
		MyTools.log("schoolId=" + schoolId);
		client.post(GlobalData.GET_CHILDREN_BY_SCHOOL_ID, params,
				new JsonHttpResponseHandler() {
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
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {// 成功回调
						try {
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								childData = new Gson().fromJson(data,
										new TypeToken<List<PickUpBean>>() {
										}.getType());
								if (childData == null) {
									childData = new ArrayList<PickUpBean>();
								}
								adapter = new PickUpAdapter(childData, self, 1);
								list.setAdapter(adapter);

								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Clears every mark before setting the tapped one, so at
										// most one child has isClick 1. The "next" button relies
										// on that when it takes the first match.
										for (int j = 0; j < childData.size(); j++) {
											childData.get(j).setIsClick(0);
										}
										childData.get(position).setIsClick(1);
										adapter.notifyDataSetChanged();
									}
								});
								// No children for this school gives the same name-entry layout as
								// the fixed-securityword case in onCreate.
								if (childData.size() == 0) {
									pushChildNameLayout
											.setVisibility(View.VISIBLE);
									PickUpActivity.this
											.findViewById(R.id.tv_choice_child)
											.setVisibility(View.GONE);
									next.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
							// A parse error also falls back to name entry, so the user can still
							// search for a child.
							pushChildNameLayout.setVisibility(View.VISIBLE);
							PickUpActivity.this.findViewById(R.id.tv_choice_child)
									.setVisibility(View.GONE);
							next.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

				});
	}

	/**
	 * Sends the child id, password and current type for the server to check. Only a "data" value
	 * of exactly "true" counts as success and closes the password dialog and the screen. Any other
	 * value is reported as a wrong password.
	 */
	private void pickUpChild(String id, String password, final Dialog builder) {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("childrenId", id);
		params.put("password", password);
		// type is read here at send time, so a button press or swipe made while the dialog is open
		// still counts.
		params.put("type", type);
		// The password and the securityword stay out of the log.
		MyTools.log("childrenId=" + id + "&type=" + type);
		client.post(GlobalData.CHECK_CHILDREN_PASSWORD, params,
				new JsonHttpResponseHandler() {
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
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {// 成功回调
						try {
							if (MyTools.checkReturnData(json, self)) {
								if (json.getString("data").equals("true")) {
									MyTools.showTextToast(self, "接送成功");
									// The password dialog is dismissed before finish() closes the
									// activity.
									builder.dismiss();
									finish();
								} else {
									// The dialog stays open, so the user can correct the password
									// and press OK again.
									MyTools.showTextToast(self, "密码错误");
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
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

				});
	}

	/**
	 * Touch-down (x1, y1) and touch-up (x2, y2) coordinates, used only by onTouchEvent to detect a
	 * swipe.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A vertical move of more than 50 pixels takes priority and does nothing. Only then is
			// the horizontal distance checked. Example: down at (300,100) and up at (200,120)
			// gives a vertical gap of 20 and a leftward move of 100, so type becomes 2.
			if (y1 - y2 > 50) {

			} else if (y2 - y1 > 50) {

			} else if (x1 - x2 > 50) {
				// A left swipe selects the same state as tapping schoolIsOver.
				goToSchool.setImageResource(R.drawable.gotoschool_default);
				schoolIsOver.setImageResource(R.drawable.schoolisover_clice);
				type = 2;
			} else if (x2 - x1 > 50) {
				// A right swipe selects the same state as tapping goToSchool.
				goToSchool.setImageResource(R.drawable.gotoschool_click);
				schoolIsOver.setImageResource(R.drawable.schoolisover_default);
				type = 1;
			}
		}
		// Detection never consumes the event; the default result is still returned.
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Each case sets both images so exactly one button looks selected, and stores the matching
		// type for pickUpChild.
		switch (v.getId()) {
		case R.id.goToSchool:// 去上学
			goToSchool.setImageResource(R.drawable.gotoschool_click);
			schoolIsOver.setImageResource(R.drawable.schoolisover_default);
			type = 1;
			break;
		case R.id.schoolIsOver:// 放学
			goToSchool.setImageResource(R.drawable.gotoschool_default);
			schoolIsOver.setImageResource(R.drawable.schoolisover_clice);
			type = 2;
			break;
		}
	}
}
