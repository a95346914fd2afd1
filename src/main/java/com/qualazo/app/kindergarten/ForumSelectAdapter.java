/*
 * Binds each forum search result to a row and handles praising and photo viewing from it. getView
 * fills in the name, content, change time, praise count, praise icon and avatar from the entity at
 * that position. It also gives the row's GridView a ForumListDetailsAdapter over the post's
 * photos. Tapping the praise icon posts the post id to GlobalData.ADD_PRAISE; on an accepted reply
 * it flips the entity's praise flag and count in place and rebinds the list. Tapping a grid photo
 * opens ForumListBigImageActivity with the post's photo list as "photos" and the tapped index as
 * "ID".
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

public class ForumSelectAdapter extends BaseAdapter {

	/**
	 * This is the same list object as bean.getEntities(), captured once, so edits made through
	 * bean in the praise handler show here.
	 */
	private List<ForumBean.Entitie> data;
	private ForumBean bean;
	private LayoutInflater mInflater;
	private Activity self;

	public ForumSelectAdapter(ForumBean data, Activity self) {

		this.data = data.getEntities();
		this.bean = data;
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are identified only by position; getItem and getItemId both return it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A final copy of the row position for the listeners created below, which run later, after
		// the row may have been rebound.
		final int onPosition = position;

		DisplayImageOptions options;
		ImageLoader imageloader;

		options = ImageLoaderTools.getOptions();
		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		DataHolder dataHolder;
		if (convertView == null) {
			// With a null parent, the item root's layout params are not resolved against the list.
			convertView = mInflater.inflate(R.layout.item_forum_select_data,
					null);

			dataHolder = new DataHolder();
			dataHolder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			dataHolder.praise_image = (ImageView) convertView
					.findViewById(R.id.praise_image);
			dataHolder.praise_btn = (LinearLayout) convertView
					.findViewById(R.id.praise_btn);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.data = (TextView) convertView.findViewById(R.id.data);
			dataHolder.noScrollgridview = (GridView) convertView
					.findViewById(R.id.noScrollgridview);
			dataHolder.time = (TextView) convertView.findViewById(R.id.time);
			dataHolder.praise = (TextView) convertView
					.findViewById(R.id.praise);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		dataHolder.name.setText(data.get(position).getUserName());
		dataHolder.data.setText(data.get(position).getContent());
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.praise.setText(data.get(position).getPraise());

		// isPraise "1" shows the praised icon and any other value shows the default; a null value
		// throws here.
		if (data.get(position).getIsPraise().equals("1")) {
			dataHolder.praise_image.setImageResource(R.drawable.praise_click);
		} else {
			dataHolder.praise_image
					.setImageResource(R.drawable.praise_default);
		}

		// The icon view captured for the response handler; the rebind after a toggle sets every
		// icon from data again.
		final ImageView tempImage = dataHolder.praise_image;
		dataHolder.praise_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("securityword", GlobalData.user.getSecurityword());
				// onPosition, not the tapped view, selects which post's id is sent.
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
							};

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject json) {
								try {
									// Only a reply that checkReturnData accepts toggles local
									// state; otherwise the flag and count stay unchanged.
									if (MyTools.checkReturnData(json, self)) {
										MyTools.log("是否点赞:"
												+ bean.getEntities()
														.get(onPosition)
														.getIsPraise());
										// 如果点赞了就取消点赞,没点赞就点赞
										if (bean.getEntities()
												.get(onPosition).getIsPraise()
												.equals("1")) {
											// Already praised: the flag becomes "0" and the count
											// goes down, so "5" becomes "4"; the count is parsed
											// from text, changed and stored back as text.
											tempImage
													.setImageResource(R.drawable.praise_default);
											bean.getEntities()
													.get(onPosition)
													.setIsPraise("0");
											bean.getEntities()
													.get(onPosition)
													.setPraise(
															(Integer.parseInt(bean
																	.getEntities()
																	.get(onPosition)
																	.getPraise()) - 1)
																	+ "");
											MyTools.showTextToast(self, "取消点赞");
											MyTools.log("是否点赞:"
													+ bean.getEntities()
															.get(onPosition)
															.getIsPraise());
										} else {
											// Not yet praised: the flag becomes "1" and the count
											// goes up, so "5" becomes "6".
											tempImage
													.setImageResource(R.drawable.praise_click);
											bean.getEntities()
													.get(onPosition)
													.setIsPraise("1");
											bean.getEntities()
													.get(onPosition)
													.setPraise(
															(Integer.parseInt(bean
																	.getEntities()
																	.get(onPosition)
																	.getPraise()) + 1)
																	+ "");
											MyTools.showTextToast(self, "点赞成功");
											MyTools.log("是否点赞:"
													+ bean.getEntities()
															.get(onPosition)
															.getIsPraise());
										}
										// Rebinds every visible row so that the count text and
										// icon reflect the changed entity.
										notifyDataSetChanged();
									}
								} catch (Exception e) {
									// A non-numeric count makes parseInt throw; the error is
									// logged and the rebind is skipped.
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								MyTools.log(statusCode);
								throwable.printStackTrace();
								MyTools.log("onFailure");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								MyTools.log(statusCode);
								throwable.printStackTrace();
								MyTools.log("onFailure");
							}
						});
			}
		});

		data.get(position).getPhotos().size();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dataHolder.noScrollgridview
				.getLayoutParams();
		// The grid fills the row in both directions.
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		dataHolder.noScrollgridview.setLayoutParams(linearParams);
		dataHolder.noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In this listener position is the photo's index in the grid and hides the
						// row position, so onPosition picks the post.
						MyTools.log("" + position);
						Intent intent = new Intent(self,
								ForumListBigImageActivity.class);
						// The photo list travels as a Serializable extra, so its List
						// implementation must be serializable.
						intent.putExtra("photos",
								(Serializable) data.get(onPosition).getPhotos());
						intent.putExtra("ID", position);
						self.startActivity(intent);

					}
				});

		imageloader.displayImage(
				GlobalData.COMMON_URL + data.get(position).getUserPhoto() + "",
				dataHolder.head_image, options);
		// A new photo adapter is set on every bind so that a recycled grid shows this row's
		// photos.
		ForumListDetailsAdapter adapter = new ForumListDetailsAdapter(self,
				data.get(position).getPhotos());
		dataHolder.noScrollgridview.setAdapter(adapter);

		return convertView;
	}

	/**
	 * View references cached on each row view through setTag.
	 */
	public final class DataHolder {

		public ImageView head_image;
		public ImageView praise_image;
		public LinearLayout praise_btn;
		public TextView name;
		public TextView vip;
		public TextView data;
		public GridView noScrollgridview;
		public TextView time;
		public TextView praise;
	}
}
