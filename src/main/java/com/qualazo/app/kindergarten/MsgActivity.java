package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.datepicker.wheelview.OnWheelScrollListener;
import com.qualazo.app.kindergarten.datepicker.wheelview.WheelView;
import com.qualazo.app.kindergarten.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Lists notices for one school (the "schoolId" intent extra) by year and month, 30 per page, with
 * a popup wheel for choosing the month.
 */
public class MsgActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private RelativeLayout province_btn;
	private TextView title_date;
	private PullToRefreshListView list;
	
	private MsgAdapter adapter;
	private MsgBean bean = new MsgBean();
	private String yearString = null;
	private String monthString = null;
	
	/**
	 * 1-based page sent to the server; reset to 1 whenever the list is rebuilt or pulled to
	 * refresh, raised by one each time the last row shows while no request is awaited, and
	 * stepped back when that page fails.
	 */
	private int pageNo = 1;
	/**
	 * The handler of the request still awaited, null when none is. A reply to any other request
	 * (one that a refresh or a month pick has replaced) is dropped.
	 */
	private JsonHttpResponseHandler pending;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_msg);
		initView();
		initClick();
		// The default year and month come from the device clock. Month is two digits ("MM"), so
		// yearString + monthString is always six characters, e.g. "2024" + "03" = "202403", which
		// the picker slices back apart.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        yearString = simpleDateFormat.format(new Date());  //年
        simpleDateFormat = new SimpleDateFormat("MM");
        monthString = simpleDateFormat.format(new Date());  //月
        title_date.setText(yearString + "-" + monthString);
        
        initList();
	}

	/**
	 * Called again after every month pick, so it resets paging, drops the old entries and
	 * registers the listeners and adapter afresh each time.
	 */
	private void initList() {
		pageNo = 1;
		bean = new MsgBean();
		list = (PullToRefreshListView) findViewById(R.id.list);
		// The first request goes out before the adapter below is built. It only reads the adapter
		// in onSuccess, after this method has returned.
		getData();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNo = 1;
				bean = new MsgBean();
				getData();
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The next page is asked for only when no request is awaited, so pages come one at
				// a time and in order.
				if (pending == null) {
					pageNo++;
					getData();
				}
			}
		});

		ListView actualListView = list.getRefreshableView();
		adapter = new MsgAdapter(bean, self);
		list.setAdapter(adapter);
		actualListView.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh header takes up position 0, so the data index is position -
				// 1.
				MyTools.log(position - 1+"");
			}
		});
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		province_btn = (RelativeLayout) findViewById(R.id.province_btn);
		title_date = (TextView) findViewById(R.id.title_date);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		province_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Date date = new Date();
				// The popup shows itself from its constructor, so no reference is kept here. The
				// current selection is passed as "yyyyMM".
				new DatePickerPopWindow(self,yearString+monthString);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity behind the popup. The popup's dismiss listener sets alpha back
				// to 1.
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * An empty first page shows a toast. The first page replaces the bean and adapter, and later
	 * pages are appended to the same entity list.
	 */
	public void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("schoolId", getIntent().getStringExtra("schoolId"));
		params.put("year", yearString);
		params.put("month", monthString);
		params.put("pageNo", pageNo);
		params.put("pageSize", "30");
		MyTools.log(params);
		client.post(GlobalData.GET_NOTIFY, params,
				pending = new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the refresh spinner always
						// stops.
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (pending != this) {
							return; // a later request has replaced this one
						}
						pending = null;
						try {
							if (MyTools.checkReturnData(response, self)) {
								String data = response.getString("data");
								MsgBean tempBean = new Gson().fromJson(data, MsgBean.class);
								// The "no data" toast only shows when nothing has loaded yet, and
								// the empty page then replaces the rows shown. An empty later page
								// adds nothing and shows nothing.
								if (tempBean.getEntities().size() == 0 && bean.getEntities().size() == 0) {
									MyTools.showTextToast(self, "暂无相应信息");
								}
								if(bean.getEntities().size() == 0){
									// A new adapter is needed because MsgAdapter holds the entity
									// list it was built with, and replacing bean does not update
									// it.
									bean = tempBean;
									adapter = new MsgAdapter(bean, self);
									list.setAdapter(adapter);
								}else {
									bean.getEntities().addAll(tempBean.getEntities());
								}
								adapter.notifyDataSetChanged();
							} else if (pageNo > 1) {
								pageNo--; // not loaded, so the next request asks for it again
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (pending == this) {
							pending = null;
							if (pageNo > 1) {
								pageNo--; // not loaded, so the next request asks for it again
							}
						}
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (pending == this) {
							pending = null;
							if (pageNo > 1) {
								pageNo--; // not loaded, so the next request asks for it again
							}
						}
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}
	
	/**
	 * Year and month wheel shown at the center of the screen. Scrolling writes straight into
	 * yearString and monthString, OK reloads the list, and any other dismissal puts them back.
	 */
	public class DatePickerPopWindow extends PopupWindow {
		private Context context;
		private LayoutInflater mInflater;
		private WheelView yearView;
		private WheelView monthView;
		private View dateView;
		private Button cancel;
		private Button Ok;
		private Date date;
		private String startTime;
		private int[] timeInt;
		private int curYear, curMonth;

		public DatePickerPopWindow(Context context, String startTime) {
			this.context = context;
			this.startTime = startTime;
			setStartTime();
			initWindow();
			showAtLocation(province_btn, Gravity.CENTER, 0, 0);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Cancel, Back or a tap outside keep the month last confirmed: the field startTime,
					// which OK sets, not the constructor's argument.
					yearString = DatePickerPopWindow.this.startTime.substring(0, 4);
					monthString = DatePickerPopWindow.this.startTime.substring(4, 6);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
		}

		private void setStartTime() {
			timeInt = new int[2];
			// Expects "yyyyMM", e.g. "202403" gives 2024 and 3. Any shorter string throws.
			timeInt[0] = Integer.valueOf(startTime.substring(0, 4));
			timeInt[1] = Integer.valueOf(startTime.substring(4, 6));
		}

		private void initWindow() {
			mInflater = LayoutInflater.from(context);
			dateView = mInflater.inflate(R.layout.dialog_msg_date, null);
			yearView = (WheelView) dateView.findViewById(R.id.year);
			monthView = (WheelView) dateView.findViewById(R.id.month);
			cancel = (Button) dateView.findViewById(R.id.cancel);
			Ok = (Button) dateView.findViewById(R.id.ok);
			Ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The year and month were already written by the scroll listener, so OK only
					// confirms them, redraws the title and reloads. Any other dismissal restores
					// startTime.
					startTime = yearString + monthString;
					title_date.setText(yearString + "-" + monthString);
					initList();
					DatePickerPopWindow.this.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerPopWindow.this.dismiss();
				}
			});
			initWheel();
		}

		private void initWheel() {
			Calendar c = Calendar.getInstance();
			curYear = c.get(Calendar.YEAR);
			curMonth = c.get(Calendar.MONTH) + 1;

			// The year wheel covers the current year through ten years ahead, so its index is year
			// - curYear.
			NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
					context, curYear, curYear + 10);
			yearAdapter.setLabel("年");
			yearView.setViewAdapter(yearAdapter);
			yearView.setCyclic(true);
			yearView.addScrollingListener(scrollListener);

			NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
					context, 1, 12, "%02d");
			monthAdapter.setLabel("月");
			monthView.setViewAdapter(monthAdapter);
			monthView.setCyclic(true);
			monthView.addScrollingListener(scrollListener);

			// A start year before the current year gives a negative index here.
			yearView.setCurrentItem(timeInt[0] - curYear);
			monthView.setCurrentItem(timeInt[1] - 1);
			yearView.setVisibleItems(7);
			monthView.setVisibleItems(7);
			
			this.setContentView(dateView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(0xffffffff);
			this.setBackgroundDrawable(dw);
			this.setFocusable(true);
		}

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int n_year = yearView.getCurrentItem() + curYear;
				int n_month = monthView.getCurrentItem() + 1;

				StringBuilder sb = new StringBuilder();
				// Builds "yyyy-MM", but the result is never used.
				sb.append((yearView.getCurrentItem() + curYear)).append("-")
						.append((monthView.getCurrentItem() + 1) < 10 ? "0" + (monthView.getCurrentItem() + 1) : 
							(monthView.getCurrentItem() + 1));
				
				yearString = (yearView.getCurrentItem() + curYear)+"";
				// The month is zero-padded to two digits so the "yyyyMM" slicing in setStartTime
				// stays valid.
				monthString = (monthView.getCurrentItem() + 1) < 10 ? "0" + (monthView.getCurrentItem() + 1) : (monthView.getCurrentItem() + 1)+"";
			}
		};
	}
}
