/*
 * Lists a school's facility photos. Once the view is inflated, an adapter over a
 * default-constructed bean is attached. After the view exists, it posts the school id from the
 * host activity's intent, asking for page 1 with up to 100 items. A checked reply is parsed into a
 * new ImageshowListBean, and a fresh adapter replaces the old one. Tapping a row opens
 * BigImageActivity with that row's photo path, read from the same bean the adapter was built on.
 */
package com.qualazo.app.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

/**
 * Description:学校设备相册
 *
 */
public class FacilityImageshowFragment extends Fragment {
	private View myView;
	private Context self;
	private ListView list;
	/**
	 * Replaced whole on each successful fetch; the click listener reads this field, so it must
	 * stay in step with the adapter's list.
	 */
	private ImageshowListBean bean = new ImageshowListBean();
	private ImageshowAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView  = inflater.inflate(R.layout.fragment_homepage_facility_imageshow, container, false);
		self = getActivity();
		init();
		return myView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fetched here, not in onCreateView, so init has already wired the list and adapter before
		// any reply arrives.
		getData();
	}

	/**
	 * 初始化所有必备控件
	 */
	private void init(){
		list = (ListView) myView.findViewById(R.id.list);
		
		adapter = new ImageshowAdapter(bean, self);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(self, BigImageActivity.class);
				// position indexes the list the current adapter shows, because bean and adapter
				// are rebuilt together.
				i.putExtra("headImage", bean.getEntities().get(position).getPhoto());
				startActivity(i);
			}
		});
		list.setOverScrollMode(View.OVER_SCROLL_NEVER); //此方法的作用相当于：android:overScrollMode="never"
	}

	/**
	 * 获取学校设备图片数据
	 */
	public void getData(){
		String schoolId = getActivity().getIntent().getStringExtra("schoolId");
		
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams rp = HttpUtils.getParams();
		rp.put("securityword", GlobalData.user.getSecurityword());
		rp.put("schoolId", schoolId);
		// Only the first page of at most 100 entries is requested; further photos are not fetched.
		rp.put("pageNo", 1);
		rp.put("pageSize", 100);
		MyTools.log(rp);

		client.post(GlobalData.GET_SCHOOL_SSTP, rp, new JsonHttpResponseHandler(){
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(getActivity());
			}
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (MyTools.checkReturnData(response ,self)) {
						String data = response.getString("data");
						bean = new Gson().fromJson(data, ImageshowListBean.class);
						
						// A new adapter is set instead of notifying the old one, because the old
						// adapter holds the previous bean's list.
						adapter = new ImageshowAdapter(bean, self);
						list.setAdapter(adapter);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyTools.checkOnFailure(statusCode, throwable ,self);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable ,self);
			}	
		});
	}

}
