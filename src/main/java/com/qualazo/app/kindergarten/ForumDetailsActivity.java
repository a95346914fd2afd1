/*
 * Shows one forum post from the shared list ForumActivity.bean and lets the user toggle a praise
 * on it. The post is chosen by the int extra "id", which is used as a list index. onCreate reads
 * that index, then initView binds every view from the entity and wires the praise icon to a POST.
 * The POST's success handler flips the entity's flag and count in place. initView also fills the
 * photo grid, and tapping a photo opens the large image screen. Because the entity is edited
 * inside the shared list rather than copied, anything else reading ForumActivity.bean sees the new
 * praise state.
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

public class ForumDetailsActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private ImageView head_image;
	private ImageView praise_image;
	private TextView name;
	private TextView data;
	private TextView time;
	private TextView praise;
	private LinearLayout praise_btn;
	private GridView noScrollgridview;
	/**
	 * A position in ForumActivity.bean.getEntities(), not a server id; the entity's own id is read
	 * from the list when the praise request is built.
	 */
	private int dataId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_forum_detail);
		// A missing extra falls back to 0, so the first entity is shown. The shared list must
		// already be loaded and contain this index, or every get(dataId) below throws
		// IndexOutOfBoundsException.
		dataId = getIntent().getIntExtra("id", 0);
		initView();
	}

	private void initView() {
		DisplayImageOptions options = ImageLoaderTools.getOptions();

		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		head_image = (ImageView) findViewById(R.id.head_image);
		praise_image = (ImageView) findViewById(R.id.praise_image);
		praise_btn = (LinearLayout) findViewById(R.id.praise_btn);
		name = (TextView) findViewById(R.id.name);
		data = (TextView) findViewById(R.id.data);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		time = (TextView) findViewById(R.id.time);
		praise = (TextView) findViewById(R.id.praise);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name.setText(ForumActivity.bean.getEntities().get(dataId).getUserName());
		data.setText(ForumActivity.bean.getEntities().get(dataId).getContent());
		time.setText(ForumActivity.bean.getEntities().get(dataId).getChangeTime());
		praise.setText(ForumActivity.bean.getEntities().get(dataId).getPraise());
		// Only the exact string "1" counts as praised; any other value shows the default icon.
		if (ForumActivity.bean.getEntities().get(dataId).getIsPraise().equals("1")) {
			praise_image.setImageResource(R.drawable.praise_click);
		} else {
			praise_image.setImageResource(R.drawable.praise_default);
		}
		
		praise_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same ADD_PRAISE request is sent whether the post is currently praised or
				// not. Which way the praise went is inferred afterwards from the local flag, not
				// read from the response.
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				
				params.put("securityword", GlobalData.user.getSecurityword());
				params.put("id", ForumActivity.bean.getEntities().get(dataId).getId());
				MyTools.log(params);
				client.post(GlobalData.ADD_PRAISE, params,
						new JsonHttpResponseHandler() {
							// Each click builds a new handler, so each request gets its own
							// dialog, which onFinish dismisses if onStart created it.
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
									// Local state changes only when checkReturnData accepts the
									// response. Example: with praise "5" and isPraise "0", the
									// else branch sets isPraise to "1" and praise to "6", and a
									// second successful tap sets them back to "0" and "5". The
									// count goes through Integer.parseInt, so a non-numeric count
									// throws and ends in the catch below.
									if (MyTools.checkReturnData(response, self)) {
										MyTools.log("是否点赞:"+ForumActivity.bean.getEntities().get(dataId).getIsPraise());
										if(ForumActivity.bean.getEntities().get(dataId).getIsPraise().equals("1")){
											praise_image.setImageResource(R.drawable.praise_default);
											ForumActivity.bean.getEntities().get(dataId).setIsPraise("0");
											ForumActivity.bean.getEntities().get(dataId).setPraise((Integer.parseInt(ForumActivity.bean.getEntities().get(dataId).getPraise())-1)+"");
											praise.setText(ForumActivity.bean.getEntities().get(dataId).getPraise());
											MyTools.showTextToast(self, "取消点赞");
											MyTools.log("是否点赞:"+ForumActivity.bean.getEntities().get(dataId).getIsPraise());
										}else{
											praise_image.setImageResource(R.drawable.praise_click);
											ForumActivity.bean.getEntities().get(dataId).setIsPraise("1");
											ForumActivity.bean.getEntities().get(dataId).setPraise((Integer.parseInt(ForumActivity.bean.getEntities().get(dataId).getPraise())+1)+"");
											praise.setText(ForumActivity.bean.getEntities().get(dataId).getPraise());
											MyTools.showTextToast(self, "点赞成功");
											MyTools.log("是否点赞:"+ForumActivity.bean.getEntities().get(dataId).getIsPraise());
										}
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
								// Both failure overloads only log, so the icon and count stay as
								// they were.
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
		int size = ForumActivity.bean.getEntities().get(dataId).getPhotos().size();
		// 动态设置高度
		LinearLayout.LayoutParams linearParams;
		// The cast requires the grid's parent to be a LinearLayout. Both dimensions are set to
		// MATCH_PARENT so the grid fills what its parent gives it.
		linearParams = (LinearLayout.LayoutParams) noScrollgridview.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = GridView.LayoutParams.MATCH_PARENT;// 宽高都填满父布局
			linearParams.width = GridView.LayoutParams.MATCH_PARENT;
			noScrollgridview.setLayoutParams(linearParams); // 使设置好的布局参数生效
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击位置
				MyTools.log(position+"");
				// 转到大图页面
				Intent intent = new Intent(self,ForumListBigImageActivity.class);
				// The cast to Serializable throws ClassCastException at runtime unless the list
				// object implements Serializable. The large image screen receives the post's whole
				// photo list plus the tapped grid position as "ID".
				intent.putExtra("photos", (Serializable)ForumActivity.bean.getEntities().get(dataId).getPhotos());
				intent.putExtra("ID", position);
				self.startActivity(intent);
			}
		});
		// 头像
		ImageLoader.getInstance().displayImage(
				GlobalData.COMMON_URL + ForumActivity.bean.getEntities().get(dataId).getUserPhoto(),
				head_image, options);
		// The grid adapter is given the entity's own photo list, so it shows exactly the paths
		// stored on the shared entity.
		ForumListDetailsAdapter adapter = new ForumListDetailsAdapter(self, ForumActivity.bean.getEntities().get(dataId).getPhotos());
		noScrollgridview.setAdapter(adapter);
	}
}
