/*
 * Shows one forum post taken from the static bean held by ForumSelectActivity, picking the entry
 * at the list index passed in the "id" extra. onCreate stores that index and calls initView, which
 * fills in the post's user name, content, time, praise count and praise icon, sizes the photo grid
 * by the number of photos, and loads the avatar and the grid images. Tapping the praise icon posts
 * to the praise endpoint. When the reply is accepted, it flips the entry's praise flag and count
 * in the bean and on screen. Tapping a grid cell opens the big-image screen at that position.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.DensityUtil;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class ForumSelectDetailsActivity extends Activity {
	// 返回
	private ImageButton back_btn;
	// 用户头像
	private ImageView head_image;
	//点赞图片
	private ImageView praise_image;
	//点赞按钮
	private LinearLayout praise_btn;
	// 用户名
	private TextView name;
	// 发表的内容
	private TextView data;
	// 发表的时间
	private TextView time;
	//赞的数量
	private TextView praise;
	// 图片九宫格
	private GridView noScrollgridview;

	/**
	 * Holds this activity so the anonymous listeners and response handlers below can pass it as a
	 * Context.
	 */
	private Activity self = this;
	/** 传递过来的view的ID */
	private int dataId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_forum_detail);
		
		// 获得传递过来的id
		dataId = getIntent().getIntExtra("id", 0);

		// initView must run after dataId is set, because every bean lookup uses it as a list
		// index; a missing extra defaults to 0, the first entry.
		initView();
	}

	private void initView() {
		// ImageLoader
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		// The loader is initialised here with the default configuration, before displayImage at
		// the end of this method uses it.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		head_image = (ImageView) findViewById(R.id.head_image);
		praise_image=(ImageView) findViewById(R.id.praise_image);
		praise_btn=(LinearLayout) findViewById(R.id.praise_btn);
		name = (TextView) findViewById(R.id.name);
		data = (TextView) findViewById(R.id.data);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		time=(TextView) findViewById(R.id.time);
		praise=(TextView) findViewById(R.id.praise);

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Every field reads the entry at index dataId, so the bean must already hold its entities;
		// an index beyond the list throws here.
		name.setText(ForumSelectActivity.bean.getEntities().get(dataId).getUserName());
		data.setText(ForumSelectActivity.bean.getEntities().get(dataId).getContent());
		time.setText(ForumSelectActivity.bean.getEntities().get(dataId).getChangeTime());
		praise.setText(ForumSelectActivity.bean.getEntities().get(dataId).getPraise());
		
		//判断是否点赞
		if(ForumSelectActivity.bean.getEntities().get(dataId).getIsPraise().equals("1")){
			// An isPraise value of "1" shows the clicked icon; any other value shows the default
			// one.
			praise_image.setImageResource(R.drawable.praise_click);
		}else{
			praise_image.setImageResource(R.drawable.praise_default);
		}
				
		//点赞事件
		praise_image.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Every tap sends the same two parameters, the user's security word and the post
				// id, with no add-or-remove flag; the direction of the local change is decided
				// later from the cached isPraise value.
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(); // 获取网络连接
				RequestParams params = HttpUtils.getParams();

				params.put("securityword", GlobalData.user.getSecurityword());
				params.put("id", ForumSelectActivity.bean.getEntities().get(dataId).getId());

				MyTools.log(params);
				client.post(GlobalData.ADD_PRAISE, params, new JsonHttpResponseHandler() {
					
					// The dialog is created in onStart and dismissed in onFinish, which runs after
					// both success and failure; the null check covers onFinish arriving with no
					// dialog.
					private MyProgressBarDialog dialog;// 对话框

					@Override
					public void onStart() {
						// 开始
						 dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						// 完成后调用，失败，成功，都调用
						 if (dialog != null) {
						 dialog.dismiss();
						 }
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Local state changes only when checkReturnData accepts the response;
							// otherwise the icon, flag and count stay as they were.
							if (MyTools.checkReturnData(response, self)) {
								MyTools.log("是否点赞:"+ForumSelectActivity.bean.getEntities().get(dataId).getIsPraise());
								// The branch follows the flag as it was before the request: "1"
								// turns into "0" with the count lowered by one, and anything else
								// turns into "1" with the count raised by one.
								if(ForumSelectActivity.bean.getEntities().get(dataId).getIsPraise().equals("1")){
									praise_image.setImageResource(R.drawable.praise_default);
									ForumSelectActivity.bean.getEntities().get(dataId).setIsPraise("0");
									// The count is stored as a string, so it is parsed, adjusted
									// and turned back into text. For example, "5" with flag "1"
									// becomes "4" and flag "0". A non-numeric count throws and
									// lands in the catch below.
									ForumSelectActivity.bean.getEntities().get(dataId).setPraise(Integer.parseInt(ForumSelectActivity.bean.getEntities().get(dataId).getPraise())-1 + "" );
									praise.setText(ForumSelectActivity.bean.getEntities().get(dataId).getPraise());
									MyTools.showTextToast(self, "取消点赞");
									MyTools.log("是否点赞:"+ForumSelectActivity.bean.getEntities().get(dataId).getIsPraise());
								}else{
									praise_image.setImageResource(R.drawable.praise_click);
									ForumSelectActivity.bean.getEntities().get(dataId).setIsPraise("1");
									ForumSelectActivity.bean.getEntities().get(dataId).setPraise(Integer.parseInt(ForumSelectActivity.bean.getEntities().get(dataId).getPraise())+1 + "" );
									praise.setText(ForumSelectActivity.bean.getEntities().get(dataId).getPraise());
									MyTools.showTextToast(self, "点赞成功");
									MyTools.log("是否点赞:"+ForumSelectActivity.bean.getEntities().get(dataId).getIsPraise());
								}
								
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// Both failure overloads only log the status code and the stack trace; the
					// bean and the screen are left untouched.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// 失败，调用
						MyTools.log(statusCode);
						throwable.printStackTrace();
						MyTools.log("onFailure");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// 失败，调用
						MyTools.log(statusCode);
						throwable.printStackTrace();
						MyTools.log("onFailure");
					}
				});
			}
		});
		
		
		
		// 动态获取图片的长宽
				int bannerDataSize = ForumSelectActivity.bean.getEntities().get(dataId).getPhotos().size();
				//得到长宽
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) noScrollgridview .getLayoutParams();
				// The grid is 250dp wide and is sized by photo count. With 0 photos it is hidden.
				// With 1 it uses one column, 200dp tall. With 3 columns, the height is 84dp for
				// 2–3 photos, 166dp for 4–6 and 250dp for 7–9, which is roughly 84dp per row.
				// Above 9, no branch matches, so the params are applied unchanged.
				if(bannerDataSize==0){
					noScrollgridview.setVisibility(View.GONE);
				}
				//有一张图片时
				else if(bannerDataSize==1){
					noScrollgridview.setVisibility(View.VISIBLE);
					noScrollgridview.setNumColumns(1);
					linearParams.height = DensityUtil.dip2px(self, 200);// 控件的高强制设成200dp
					linearParams.width = DensityUtil.dip2px(self, 250);// 控件的宽强制设成250dp
				}
				//2-3张
				else if(bannerDataSize<=3){
					noScrollgridview.setVisibility(View.VISIBLE);
					noScrollgridview.setNumColumns(3);
					linearParams.height = DensityUtil.dip2px(self, 84);// 控件的高强制设成84dp
					linearParams.width = DensityUtil.dip2px(self, 250);// 控件的宽强制设成250dp
				}
				//4-6
				else if(bannerDataSize<=6){
					noScrollgridview.setVisibility(View.VISIBLE);
					noScrollgridview.setNumColumns(3);
					linearParams.height = DensityUtil.dip2px(self, 166);// 控件的高强制设成166dp
					linearParams.width = DensityUtil.dip2px(self, 250);// 控件的宽强制设成250dp
				}
				//7-9
				else if(bannerDataSize<=9){
					noScrollgridview.setVisibility(View.VISIBLE);
					noScrollgridview.setNumColumns(3);
					linearParams.height = DensityUtil.dip2px(self, 250);// 控件的高强制设成250dp
					linearParams.width = DensityUtil.dip2px(self, 250);// 控件的宽强制设成250dp
				}
				// The params object is changed in place and only takes effect once it is set back
				// on the view here.
				noScrollgridview.setLayoutParams(linearParams);

				noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						MyTools.log(position+"");
						Intent intent =new Intent(self, ForumListBigImageActivity.class);
						// The whole photo list is cast to Serializable so it can travel in the
						// intent, and the tapped position goes under "ID" so the big-image screen
						// can start at that photo.
						intent.putExtra("photos", (Serializable) ForumSelectActivity.bean.getEntities().get(dataId).getPhotos());
						intent.putExtra("ID", position);
						self.startActivity(intent);
						
					}
				});
		
		//加载用户图片
		imageloader.displayImage(GlobalData.COMMON_URL + ForumSelectActivity.bean.getEntities().get(dataId).getUserPhoto(), head_image, options);
		
		// 做图片适配器
		ForumListDetailsAdapter adapter = new ForumListDetailsAdapter(self, ForumSelectActivity.bean.getEntities().get(dataId).getPhotos());
		// The adapter uses the same photo list that set the grid's size above.
		noScrollgridview.setAdapter(adapter);
	}	
}
