/*
 * Lists knowledge articles page by page, filtered by an age type and the search box text, and
 * opens the detail screen for a tapped row. Each reload path (first load aside: pull-to-refresh,
 * search button, type pick in the popup) resets pageNo to 1 and clears the entity list before
 * calling getData; reaching the last row advances pageNo while the server's pageCount allows. A
 * reply either replaces bean and rebuilds the adapter when the list is empty, or appends to the
 * current entity list. A failed page load steps pageNo back so the same page is requested again.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class KnowledgeListActivity extends Activity {

	private Activity self = this;
	private PullToRefreshListView list;
	private KnowledgeListAdapter adapter;
	/**
	 * Holds the loaded rows and pageCount; the adapter stores the entity list it got from this
	 * bean, so whenever bean is replaced a new adapter must be built too.
	 */
	private KnowledgeListBean bean = new KnowledgeListBean();
	private ImageButton back_btn;
	private LinearLayout item_select_btn;
	private TextView typeName;
	private EditText select_et;
	private RelativeLayout select_btn;
	/**
	 * Last page requested; incremented before a next-page request and decremented again if that
	 * request fails.
	 */
	private int pageNo = 1; // 请求页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_knowledge_list);
		init();
		click();
		initList();
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		list = (PullToRefreshListView) findViewById(R.id.list);
		// The first request is sent before the adapter below exists; the handler's callbacks are
		// posted to the main thread, so they run after onCreate has set the adapter.
		getData(type);

		// 下拉刷新回调
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Refresh restarts from page 1 and empties the list first, so the reply replaces
				// the bean instead of being appended.
				pageNo = 1;
				bean.getEntities().clear();
				getData(type);
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// pageCount is a string from the server; it is null until a reply with entries has
				// arrived, and then there is no page to add.
				if (bean.getPageCount() != null && Integer.parseInt(bean.getPageCount()) > pageNo) { // 如果页码数大于当前页面，则加载下一页
					// Example: pageCount "3" with pageNo 1 allows two more loads, to pages 2 and
					// 3; at 3 nothing more is requested.
					pageNo++;
					getData(type);
				}
			}
		});

		ListView actualListView = list.getRefreshableView();
		adapter = new KnowledgeListAdapter(bean, self);
		actualListView.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 skips the pull-to-refresh header row that sits at position 0 of the
				// refreshable list.
				if (bean != null && bean.getEntities() != null
						&& position - 1 < bean.getEntities().size()) {
					Intent intent = new Intent(self,
							KnowledgeDetailActivity.class);
					intent.putExtra("knowledgeId", bean.getEntities()
							.get(position - 1).getId());
					// Same address the adapter uses for the row image.
					intent.putExtra("shareImageURL", GlobalData.COMMON_URL
							+ bean.getEntities().get(position - 1).getPhoto());
					// The detail screen opens only when a loaded bitmap exists for this row,
					// because that bitmap (the tapped row's own thumbnail) is saved first as the
					// share image; otherwise the click does nothing.
					ImageView shareImageView = (ImageView) view.findViewById(R.id.head_image);
					if (shareImageView != null) {
						shareImageView.setDrawingCacheEnabled(true);
						BitmapDrawable bitmapDrawable = (BitmapDrawable) shareImageView
								.getDrawable();
						if (bitmapDrawable != null) {
							Bitmap bitmap = bitmapDrawable.getBitmap(); // 获取bitmap
							MyTools.saveMyBitmap(bitmap);
							shareImageView.setDrawingCacheEnabled(false);
							startActivity(intent);
						}
					}
				}

			}
		});

	}

	/**
	 * 初始化布局
	 */
	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		item_select_btn = (LinearLayout) findViewById(R.id.item_select_btn);
		select_et = (EditText) findViewById(R.id.select_et);
		select_btn = (RelativeLayout) findViewById(R.id.select_btn);
		typeName = (TextView) findViewById(R.id.typeName);
	}

	/**
	 * 初始化点击事件
	 */
	private void click() {
		back_btn.setOnClickListener(backBtn);
		select_btn.setOnClickListener(selectBtn);
		item_select_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup shows itself from its constructor, anchored below item_select_btn.
				new PopupWindows(self, item_select_btn);
			}
		});
	}

	/**
	 * 返回按钮点击事件
	 */
	private View.OnClickListener backBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 搜索按钮点击事件
	 */
	private View.OnClickListener selectBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Search reloads from page 1; the search text itself is read inside getData.
			bean.getEntities().clear();
			pageNo = 1;
			getData(type);
		}
	};

	private String type = "1"; // 类型 1-全部； 2-2岁知识； 3-3岁知识； 4-4岁知识；
								// 5-5岁知识； 6-6岁知识；

	/**
	 * 请求数据
	 */
	public void getData(String type) {
		// The box is read on every call, so next-page loads use whatever text it holds at that
		// moment, not the text of the last search.
		String selectString = select_et.getText().toString();
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("type", type);
		// The type parameter, not the field, is sent; every caller here passes the field.
		params.put("pageNo", pageNo);
		params.put("pageSize", "30");
		params.put("search", selectString);
		MyTools.log(params);
		client.post(GlobalData.GET_KNOWLEDGES, params,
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
						// Runs after success and failure alike, stopping the pull-to-refresh
						// indicator for page loads too.
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");

								KnowledgeListBean tempBean = new Gson()
										.fromJson(data, KnowledgeListBean.class);
								// An empty reply shows a toast and leaves loaded rows alone,
								// except on page 1 where the list is emptied.
								if (tempBean.getEntities().size() == 0) {
									MyTools.showTextToast(self, "没有找到相关知识");
									if (pageNo == 1) {
										bean.getEntities().clear();
									}
								} else {
									// An empty list means a fresh load: the reply's bean,
									// including its pageCount, replaces bean, and a new adapter is
									// set because the old one still holds the previous bean's
									// entity list.
									if (bean.getEntities().size() == 0) {
										bean = tempBean;
										adapter = new KnowledgeListAdapter(bean,
												self);
										list.setAdapter(adapter);
									} else {
										// Later pages are appended into bean's entity list;
										// pageCount stays as the reply that replaced bean reported
										// it.
										bean.getEntities().addAll(
												tempBean.getEntities());
									}
								}
								adapter.notifyDataSetChanged();
							} else if (pageNo > 1) {
								pageNo--; // 该页未加载，下次仍请求该页
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// Example: scrolling to the end at page 2 sets pageNo to 3; if that request
					// fails it returns to 2, so the next scroll asks for page 3 again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
						if (pageNo > 1) {
							pageNo--; // 该页未加载，下次仍请求该页
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
						if (pageNo > 1) {
							pageNo--; // 该页未加载，下次仍请求该页
						}
					}
				});

	}

	/**
	 * 知识筛选弹出框
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds, styles and shows the type menu at once; a background drawable together with
		 * focusable and outside-touchable lets a touch outside the menu dismiss it.
		 */
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_knowledge_popup, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.drawable.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.drawable.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAsDropDown(parent);
			update();

			TextView type1 = (TextView) view.findViewById(R.id.type1);
			TextView type2 = (TextView) view.findViewById(R.id.type2);
			TextView type3 = (TextView) view.findViewById(R.id.type3);
			TextView type4 = (TextView) view.findViewById(R.id.type4);
			TextView type5 = (TextView) view.findViewById(R.id.type5);
			TextView type6 = (TextView) view.findViewById(R.id.type6);
			type1.setOnClickListener(typeOnclick);
			type2.setOnClickListener(typeOnclick);
			type3.setOnClickListener(typeOnclick);
			type4.setOnClickListener(typeOnclick);
			type5.setOnClickListener(typeOnclick);
			type6.setOnClickListener(typeOnclick);
		}

		/**
		 * Each known item sets type and its label and closes the menu; every click, even an
		 * unmatched id, then reloads from page 1 with the current type.
		 */
		View.OnClickListener typeOnclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.type1:
					type = "1";
					typeName.setText("全部");
					dismiss();
					break;

				case R.id.type2:
					type = "2";
					typeName.setText("两岁知识");
					dismiss();
					break;

				case R.id.type3:
					type = "3";
					typeName.setText("三岁知识");
					dismiss();
					break;

				case R.id.type4:
					type = "4";
					typeName.setText("四岁知识");
					dismiss();
					break;

				case R.id.type5:
					type = "5";
					typeName.setText("五岁知识");
					dismiss();
					break;

				case R.id.type6:
					type = "6";
					typeName.setText("六岁知识");
					dismiss();
					break;

				default:
					break;
				}
				pageNo = 1;
				bean.getEntities().clear();
				getData(type);
			}
		};

	}
}
