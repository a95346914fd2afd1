package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyTools;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Paged forum list for one school. Pulling down reloads page 1, and pulling up appends the next
 * page of 30 entries.
 */
public class ForumActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private LinearLayout select_btn;
	private PullToRefreshListView list;
	private ForumListAdapter adapter;
	private int pageNo=1;
	/**
	 * The field is static and public, so it outlives this instance. initList resets it to an empty
	 * ForumBean; a pull-down keeps it, and the rows shown, until page 1 arrives.
	 */
	public static ForumBean bean=new ForumBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_forum);
		initView();
		initClick();
		initList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from bean on return, since bean is static and reachable from other classes.
		adapter.notifyDataSetChanged();
	}
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		select_btn=(LinearLayout) findViewById(R.id.select_btn);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(self,ForumSelectActivity.class);
				intent.putExtra("schoolId", getIntent().getStringExtra("schoolId"));
				startActivity(intent);
			}
		});
	}
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("schoolId", getIntent().getStringExtra("schoolId"));
		params.put("pageNo", pageNo);
		// The page size is fixed at 30, and pageNo counts pages from 1.
		params.put("pageSize", "30");
		MyTools.log(params);

		client.post(GlobalData.GET_SCHOOL_BBS, params,
				new JsonHttpResponseHandler() {
					
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// Stops the pull-to-refresh indicator after both success and failure, so
						// the list never stays stuck refreshing.
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								ForumBean tempBean=new Gson().fromJson(data, ForumBean.class);
								// Page 1 means a fresh load, either the first load or a
								// pull-down. The bean is swapped and a new adapter is bound,
								// because the old adapter holds the previous bean object.
								if(pageNo==1)
								{
									bean=tempBean;
									adapter = new ForumListAdapter(bean,self);
									list.setAdapter(adapter);
								}
								else
								{
									// An empty later page means no more data. pageNo keeps its
									// incremented value, so the next pull-up asks for the page
									// after it.
									if(tempBean.getEntities().size()==0)
									{	
										Toast.makeText(self, "无更多数据", Toast.LENGTH_SHORT).show();
									}else
									{
										bean.getEntities().addAll(tempBean.getEntities());
									}
								}
								// Runs for every accepted response, including the no-more-data
								// case.
								adapter.notifyDataSetChanged();
							}else if(pageNo>1)
							{
								// A refused page was not loaded, so the next pull-up asks for it
								// again.
								pageNo--;
							}

						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.log(statusCode);
						throwable.printStackTrace();
						MyTools.log("onFailure");
						// The page was not loaded, so the next pull-up asks for it again.
						if(pageNo>1)
							pageNo--;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.log(statusCode);
						throwable.printStackTrace();
						MyTools.log("onFailure");
						// The page was not loaded, so the next pull-up asks for it again.
						if(pageNo>1)
							pageNo--;
					}
				});
	}
	private void initList() {
		list=(PullToRefreshListView) findViewById(R.id.list);
		bean=new ForumBean();
		// The request is asynchronous, so its response arrives after the refresh listener and
		// adapter below are set up.
		getData();
		list.setMode(PullToRefreshBase.Mode.BOTH);
		 list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

             @Override
             public void onPullDownToRefresh(
                     PullToRefreshBase refreshView) {
             	String label = DateUtils.formatDateTime(
                         getApplicationContext(),
                         System.currentTimeMillis(),
                         DateUtils.FORMAT_SHOW_TIME
                                 | DateUtils.FORMAT_SHOW_DATE
                                 | DateUtils.FORMAT_ABBREV_ALL);
                 refreshView.getLoadingLayoutProxy()
                         .setLastUpdatedLabel(label);
                 
                 // pageNo is reset before fetching, so the response takes the fresh-load branch and
                 // replaces the list instead of appending. bean keeps the rows shown until then.
                 pageNo=1;
                 getData();
             }

             @Override
             public void onPullUpToRefresh(
                     PullToRefreshBase refreshView) {

             	String label = DateUtils.formatDateTime(
                         getApplicationContext(),
                         System.currentTimeMillis(),
                         DateUtils.FORMAT_SHOW_TIME
                                 | DateUtils.FORMAT_SHOW_DATE
                                 | DateUtils.FORMAT_ABBREV_ALL);
                 refreshView.getLoadingLayoutProxy()
                         .setLastUpdatedLabel(label);
                 // Incremented before the fetch, so the request asks for the page after the last
                 // one loaded; a failed or refused request steps it back.
                 pageNo++;
                 getData();
             }

         });
		ListView actualListView = list.getRefreshableView();
		adapter = new ForumListAdapter(bean,self);
		list.setAdapter(adapter);
		// The adapter is set on the wrapper and on the inner ListView alike.
		actualListView.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header shifts item positions by one
				MyTools.log(position - 1+"");
				Intent intent=new Intent(self, ForumDetailsActivity.class);
				
				// Passes an index into bean's entities, not a server id. The detail screen can
				// reach the list through the static bean.
				intent.putExtra("id", position - 1);
				startActivity(intent);
			}
		});
	}
	

}
