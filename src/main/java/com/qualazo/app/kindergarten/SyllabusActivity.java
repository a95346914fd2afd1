/*
 * Shows a class's weekly timetable one day at a time. onCreate binds the views, wires the buttons
 * and then requests the timetable for the gradeId passed in the Intent. A good reply is stored in
 * dataList, pageNo is set to today's weekday (1 for Monday up to 7 for Sunday), and
 * setTextViewData fills the title and the morning, afternoon and activity texts. The arrow buttons
 * and horizontal swipes both go through btnToLeft and btnToRight, which move pageNo one day within
 * 1 to 7. After each move, lrBtnGone refreshes the arrows' visibility.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 课程表
 *
 */
public class SyllabusActivity extends Activity{
	private Activity self = this;

	private ImageButton back_btn;

	private RelativeLayout left_btn,right_btn;

	private TextView title;

	private TextView date,classtext,name;
	
	/**
	 * Entries are read at index pageNo-1, so entry 0 is shown under the Monday title. The whole
	 * list is replaced by each successful reply and is empty until then.
	 */
	private List<SyllabusBean> dataList = new ArrayList<SyllabusBean>();
	
	/**
	 * The day currently shown, from 1 (Monday) to 7 (Sunday). It is shared by the reply handler,
	 * the arrow buttons and the swipe handler.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_kindergarten_syllabus);
		initView();
		initClick();
		getData();
	}
	
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// Reads GlobalData.user, so a logged-in user must already be set when this screen opens,
		// or this line throws before any request is made.
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("gradeId", getIntent().getStringExtra("gradeId"));
		client.post(GlobalData.GET_SCHOOL_KC, params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								dataList = new Gson().fromJson(data,new TypeToken<List<SyllabusBean>>(){}.getType());
								// Calendar numbers days from 1 for Sunday to 7 for Saturday. The
								// chain below shifts this to the screen's Monday-first numbering:
								// Wednesday gives 4 and becomes pageNo 3, and Sunday gives 1 and
								// becomes 7.
								String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));  
								if("1".equals(mWay)){  
									pageNo = 7;
								}else if("2".equals(mWay)){  
									pageNo = 1;
								}else if("3".equals(mWay)){  
									pageNo = 2;
								}else if("4".equals(mWay)){  
									pageNo = 3;
								}else if("5".equals(mWay)){  
									pageNo = 4;
								}else if("6".equals(mWay)){  
									pageNo = 5;
								}else if("7".equals(mWay)){  
									pageNo = 6;
								}  
								// Rendering and arrow visibility both wait for the parsed list, so
								// until a reply arrives the day texts keep their layout values.
								setTextViewData(pageNo);
								lrBtnGone();
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final String responseString,
							final Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);

					}

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final Throwable throwable,
							final JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}
	
	private TextView forenoon_text,afternoon_text,interact_text;

	protected void setTextViewData(int pageNo) {
		switch (pageNo) {
		case 1:
			title.setText("星期一");
			break;
		case 2:
			title.setText("星期二");
			break;
		case 3:
			title.setText("星期三");
			break;
		case 4:
			title.setText("星期四");
			break;
		case 5:
			title.setText("星期五");
			break;
		case 6:
			title.setText("星期六");
			break;
		case 7:
			title.setText("星期日");
			break;
		}
		// Guards against a list shorter than seven days. With five entries, pageNo 6 asks for
		// index 5, which fails this test, so the three texts are cleared instead.
		if(pageNo-1 < dataList.size()){
			forenoon_text.setText(dataList.get(pageNo-1).getMorning());
			afternoon_text.setText(dataList.get(pageNo-1).getAfternoon());
			interact_text.setText(dataList.get(pageNo-1).getActivity());
		}else{
			// 该天无课程记录
			forenoon_text.setText("");
			afternoon_text.setText("");
			interact_text.setText("");
		}
	}
	
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		left_btn = (RelativeLayout) findViewById(R.id.left_btn);
		right_btn = (RelativeLayout) findViewById(R.id.right_btn);
		title = (TextView) findViewById(R.id.title);
		
		date = (TextView) findViewById(R.id.date);
		classtext = (TextView) findViewById(R.id.classtext);
		name = (TextView) findViewById(R.id.name);
		
		forenoon_text = (TextView) findViewById(R.id.forenoon_text);
		afternoon_text = (TextView) findViewById(R.id.afternoon_text);
		interact_text = (TextView) findViewById(R.id.interact_text);
		
		// The header lines come from MyTools' date string and the Intent extras gradeName and
		// teacher, so they are filled before the network reply arrives.
		date.setText("当前时间:"+MyTools.getStringData());
		classtext.setText("孩子班级:"+getIntent().getStringExtra("gradeName"));
		name.setText("班主任:"+getIntent().getStringExtra("teacher"));
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnToLeft();
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnToRight();
			}
		});
	}
	
	/**
	 * Stops at Monday. At that edge nothing is redrawn, but arrow visibility is still refreshed.
	 */
	private void btnToLeft() {
		if (pageNo > 1) {
			pageNo--;
			setTextViewData(pageNo);
		}
		lrBtnGone();
	}

	/**
	 * Stops at Sunday, mirroring btnToLeft; each accepted step redraws the day before visibility
	 * is updated.
	 */
	private void btnToRight() {
		if (pageNo < 7) {
			pageNo++;
			setTextViewData(pageNo);
		}
		lrBtnGone();
	}
	
	/**
	 * Hides the left arrow on day 1 and the right arrow on day 7, and sets both visible on any day
	 * from 2 to 6.
	 */
	private void lrBtnGone() {
		if (pageNo == 1) {
			left_btn.setVisibility(View.GONE);
		} else if (pageNo == 7) {
			right_btn.setVisibility(View.GONE);
		} else {
			left_btn.setVisibility(View.VISIBLE);
			right_btn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Coordinates kept between ACTION_DOWN and ACTION_UP so the release point can be compared with
	 * the press point.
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
		// Only the release decides the swipe. The vertical tests come first, so a drag of 60
		// pixels up and 200 left changes nothing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// 纵向滑动超过阈值时不翻页
			if ((y1 - y2) > 50) {  
				
	        } else if ((y2 - y1) > 50) {  
	          
	        } else if ((x1 - x2) > 50) {
				// Dragging from right to left by more than 50 pixels moves forward a day, and the
				// opposite drag moves back. Both paths share the button bounds.
				btnToRight();
			} else if ((x2 - x1) > 50) {
				btnToLeft();
			}
		}
		// Every path ends here, so the swipe logic never reports the event as consumed itself.
		return super.onTouchEvent(event);
	}

}
