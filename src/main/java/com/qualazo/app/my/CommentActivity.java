/*
 * Shows a child's comments (评语) in a list that loads 30 per page from GET_CHILDREN_PY. When the
 * list stops at its last row and the server reports more pages, the next page is fetched and added
 * to the end. Long-pressing a row opens a confirm dialog that posts the comment's id to
 * REMOVE_CHILDREN_PY; on success the list is reloaded from page 1. The scroll listener, the load
 * handler and the delete handler all share pageNo and listData.
 */
package com.qualazo.app.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.ChildrenBean;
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

/**
 * 我的评语
 */
public class CommentActivity extends Activity {
	/**
	 * 评语适配器
	 */
	private CommentAdapter adapter;
	/**
	 * 返回按钮
	 */
	private ImageButton back_btn;
	/**
	 * Kept so the anonymous listeners and handlers can pass the activity as a Context.
	 */
	private Activity self = this;
	
	/**
	 * 评语列表
	 */
	private ListView list;
	/**
	 * Child passed in the Intent extra "bean"; its id selects whose comments are loaded.
	 */
	private ChildrenBean bean;
	
	/**
	 * Replaced by the page-1 response; later pages add their entities to its list, and its
	 * getPageNo value decides whether another page can be loaded.
	 */
	private CommentBean listData = new CommentBean();
	
	/**
	 * 加载页数
	 */
	private int pageNo = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		
		initView();
		
		initClick();
		
		// The first load runs from onCreate once the views and listeners are ready.
		getData();
	}

	private void initView() {
		bean = (ChildrenBean) getIntent().getSerializableExtra("bean");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		list = (ListView) findViewById(R.id.list);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					
					// 判断滚动到底部
					if((view.getLastVisiblePosition() == view.getCount() - 1) && (Integer.parseInt(listData.getPageNo()) > pageNo)){
						pageNo++;
						getData();
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	/**
	 * 获取页面数据
	 */
	public void getData() {
		
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("childrenId", bean.getId());
		params.put("pageNo", pageNo);
		// The page size is fixed at 30 and must match the page count the server reports in
		// getPageNo.
		params.put("pageSize", 30);
		
		
		client.post(GlobalData.GET_CHILDREN_PY, params, new JsonHttpResponseHandler() {
			
			private MyProgressBarDialog dialog;
			
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(self);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(MyTools.checkReturnData(response,self)){
						
						String data = response.getString("data");
						
						CommentBean tempData = new Gson().fromJson(data, CommentBean.class);
						
						// Page 1 replaces listData and creates a new adapter over its entity list.
						// Later pages add their entities to that same list held by listData, and
						// the adapter is then notified.
						if(pageNo == 1){
							listData = tempData;
							adapter = new CommentAdapter(listData.getEntities(), self);
							list.setAdapter(adapter);
						}else{
							listData.getEntities().addAll(tempData.getEntities());
						}
						// Also runs on page 1, right after setAdapter.
						adapter.notifyDataSetChanged();
						
						// The listener is set again after every successful load. Returning false
						// leaves the long-press event unconsumed.
						list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
								longItemClick(position);
								return false;
							}
						});
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				if(dialog != null){
					dialog.dismiss();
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
	
	/**
	 * 长按listView调起自定义Dialog
	 */
	private void longItemClick(final int position){
		
		// Declared final so the delete handler can dismiss it after a successful removal.
		final Dialog builder = new Dialog(self,R.style.Theme_dialog);

		View diaView = LayoutInflater.from(self).inflate(R.layout.dialog_comment_longclick, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		builder.setContentView(diaView, params);
		
		Button cancel = (Button) diaView.findViewById(R.id.cancel);
		Button Ok = (Button) diaView.findViewById(R.id.ok);
		
		Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				
				params.put("securityword", GlobalData.user.getSecurityword());
				// position indexes listData's entity list as it stands when OK is tapped.
				params.put("pyId", listData.getEntities().get(position).getId());
				client.post(GlobalData.REMOVE_CHILDREN_PY, params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;
					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if(MyTools.checkReturnData(response,self)){
								MyTools.showTextToast(self, "评语删除成功 ");
								// Only on success is the dialog closed and the list reloaded from
								// page 1, so it reflects the removal; on failure the dialog stays
								// open.
								builder.dismiss();
								pageNo = 1;
								getData();
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFinish() {
						if(dialog != null){
							dialog.dismiss();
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
