/*
 * Binds each forum post of a ForumBean to a list row showing avatar, name, text, time, praise
 * count and a nested photo grid. data and bean hold the same entity list: getView reads through
 * data, while the praise callback reads and edits through bean, so a post's flag and count change
 * in place. After a successful praise toggle, notifyDataSetChanged rebinds the rows, and that
 * rebind is what puts the new count on screen. Tapping a photo in a row's grid opens the large
 * image screen with that row's photos.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.ImageLoaderTools;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForumListAdapter extends BaseAdapter {
	/**
	 * The same list object as bean.getEntities(); getCount and every bind read from it.
	 */
	private List<ForumBean.Entitie> data;
	private ForumBean bean;
	private LayoutInflater mInflater;
	private Activity self;

	public ForumListAdapter(ForumBean data, Activity self) {
		this.data = data.getEntities();
		this.bean=data;
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the listeners created below can reach this row's entity by
		// index.
		final int onPosition=position;
		DisplayImageOptions options = ImageLoaderTools.getOptions();

		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		DataHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_forum_list_data,
					null);

			holder = new DataHolder();
			holder.head_image = (ImageView)convertView.findViewById(R.id.head_image);
			holder.praise_image = (ImageView)convertView.findViewById(R.id.praise_image);
			holder.praise_btn = (LinearLayout)convertView.findViewById(R.id.praise_btn);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.data = (TextView)convertView.findViewById(R.id.data);
			holder.noScrollgridview = (GridView)convertView.findViewById(R.id.noScrollgridview);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.praise = (TextView)convertView.findViewById(R.id.praise);
			
			convertView.setTag(holder);
		} else {
			// A recycled row still holds the previous post's content, so every text, icon,
			// listener and nested adapter is set again below.
			holder = (DataHolder) convertView.getTag();
		}
		
		holder.name.setText(data.get(position).getUserName());
		holder.data.setText(data.get(position).getContent());
		holder.time.setText(data.get(position).getChangeTime());
		holder.praise.setText(data.get(position).getPraise());
		// Only the exact string "1" means praised and selects the highlighted icon.
		if (data.get(position).getIsPraise().equals("1")) {
			holder.praise_image.setImageResource(R.drawable.praise_click);
		} else {
			holder.praise_image.setImageResource(R.drawable.praise_default);
		}
		
		// Captured so the asynchronous callback can set the icon directly; the later
		// notifyDataSetChanged redraws every visible row from the data anyway.
		final ImageView tempImage=holder.praise_image;
		holder.praise_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				
				params.put("securityword", GlobalData.user.getSecurityword());
				// The entity's server id goes in the request. The same endpoint both adds and
				// removes a praise, and the direction is inferred from the local flag afterwards.
				params.put("id", data.get(onPosition).getId());
				MyTools.log(params);
				client.post(GlobalData.ADD_PRAISE, params,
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
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									// State changes only when checkReturnData accepts the
									// response. Example: praise "12" with isPraise "1" becomes
									// praise "11" with isPraise "0". Unlike the detail screen, the
									// count TextView is not set here; the rebind after
									// notifyDataSetChanged shows the new count.
									if (MyTools.checkReturnData(response, self)) {
										MyTools.log("是否点赞:"+bean.getEntities().get(onPosition).getIsPraise());
										//判断当前是否点赞
										if(bean.getEntities().get(onPosition).getIsPraise().equals("1")){
											tempImage.setImageResource(R.drawable.praise_default);
											bean.getEntities().get(onPosition).setIsPraise("0");
											bean.getEntities().get(onPosition).setPraise((Integer.parseInt(bean.getEntities().get(onPosition).getPraise())-1)+"");
											MyTools.showTextToast(self, "取消点赞");
											MyTools.log("是否点赞:"+bean.getEntities().get(onPosition).getIsPraise());
										}else{
											tempImage.setImageResource(R.drawable.praise_click);
											bean.getEntities().get(onPosition).setIsPraise("1");
											bean.getEntities().get(onPosition).setPraise((Integer.parseInt(bean.getEntities().get(onPosition).getPraise())+1)+"");
											MyTools.showTextToast(self, "点赞成功");
											MyTools.log("是否点赞:"+bean.getEntities().get(onPosition).getIsPraise());
										}
										ForumListAdapter.this.notifyDataSetChanged();
									}
								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable error) {
								// Failures only log, leaving the icon and count unchanged.
								MyTools.log(statusCode);
								error.printStackTrace();
								MyTools.log("onFailure");
							}
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									JSONObject errorResponse) {
								MyTools.log(statusCode);
								error.printStackTrace();
								MyTools.log("onFailure");
							}
						});
			}
		});
		int size = data.get(position).getPhotos().size();
		// 动态设置高度
		LinearLayout.LayoutParams linearParams;
		// The cast requires the grid's parent in the row layout to be a LinearLayout; the grid is
		// stretched to MATCH_PARENT both ways.
		linearParams = (LinearLayout.LayoutParams) holder.noScrollgridview.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = GridView.LayoutParams.MATCH_PARENT;// 宽高都填满父布局
			linearParams.width = GridView.LayoutParams.MATCH_PARENT;
			holder.noScrollgridview.setLayoutParams(linearParams); // 使设置好的布局参数生效
		holder.noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Here position is the tapped photo inside the grid, while onPosition still names the
			// row. The intent therefore carries this row's photo list and the photo index.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击位置
				MyTools.log(position+"");
				// 转到大图页面
				Intent intent = new Intent(self,ForumListBigImageActivity.class);
				intent.putExtra("photos", (Serializable)data.get(onPosition).getPhotos());
				intent.putExtra("ID", position);
				self.startActivity(intent);
			}
		});
		// 头像
		ImageLoader.getInstance().displayImage(
				GlobalData.COMMON_URL + data.get(position).getUserPhoto(),
				holder.head_image, options);
		// A new nested adapter is built on every bind because a recycled row may now show a
		// different post's photos.
		ForumListDetailsAdapter adapter = new ForumListDetailsAdapter(self, data.get(position).getPhotos());
		holder.noScrollgridview.setAdapter(adapter);
		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row, stored as that row's tag.
	 */
	public final class DataHolder {
		public ImageView head_image;
		public ImageView praise_image;
		public LinearLayout praise_btn;
		public TextView name;
		public TextView data;
		public TextView time;
		public TextView praise;
		public TextView vip;
		public GridView noScrollgridview;
	}

}
