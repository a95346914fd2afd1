/*
 * Shows a school's monitoring cameras in a pull-to-refresh grid and opens live playback for the
 * tapped camera. onCreate posts the school id to the app server and fills two parallel lists of
 * device serials and titles, then initView wires the grid and requests a camera-service access
 * token; once the token is stored, getCameraInfoList cuts one page out of those lists and sends
 * one detail request per device, filling each CameraInfo as its reply arrives. The shared fields
 * page, pageSize, the two lists and mAdapter tie these steps together, and the handler turns
 * message codes 0 and 1 into an error toast or the failure panel. The inner AsyncTasks fetch a
 * camera page, a device picture (asking for a password when decryption fails) or device video info
 * through the SDK.
 */
package com.qualazo.app.kindergarten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.app.R;
import com.qualazo.app.homepage.region.activity.BaseActivity;
import com.qualazo.app.tools.DensityUtil;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.HttpUtils;
import com.qualazo.app.tools.MyProgressBarDialog;
import com.qualazo.app.tools.MyTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.openapi.bean.resp.VideoInfo;
import com.videogo.universalimageloader.core.DisplayImageOptions;
import com.videogo.universalimageloader.core.ImageLoader;
import com.videogo.universalimageloader.core.assist.FailReason;
import com.videogo.universalimageloader.core.download.DecryptFileInfo;
import com.videogo.universalimageloader.core.listener.ImageLoadingListener;
import com.videogo.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.DevPwdUtil;
import com.videogo.util.Utils;
import com.ys.util.CameraListAdapter;
import com.ys.util.EzvizConfig;
import com.ys.util.RealPlayActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen controller; it implements OnClickListener so onClick can route the refresh button to
 * refreshButtonClicked.
 */
public class MonitorActivity extends BaseActivity implements OnClickListener{
	private PullToRefreshGridView gridview_camera;
	private CameraListAdapter mAdapter = null;
	private Button btn_camera_list_refresh;
	private LinearLayout layout_get_camera_list_fail;
	private TextView tv_get_camera_list_fail;
	/**
	 * Page size for the local paging in getCameraInfoList; page n covers list indices
	 * pageSize*(n-1) up to pageSize*n-1, so page 3 covers indices 20 to 29.
	 */
	private int pageSize = 10;
	/**
	 * One-based current page: pull-down resets it to 1, pull-up increments it, and a page with no
	 * items steps it back by one.
	 */
	private int page = 1;
	private Dialog inputPwdDialog;
	/**
	 * Set once the password dialog has been shown; after that, a later decrypt failure first shows
	 * a wrong-password alert with a retry button.
	 */
	private boolean mHasShowInputDialog;
	/**
	 * Device serials taken from the "link" field of each server entity. Index i here and in
	 * cameraNameList comes from the same entity, and getCameraInfoList reads both lists with the
	 * same index, so they must stay the same length.
	 */
	private List<String> serialList = new ArrayList<String>();
	private List<String> cameraNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_monitor);
		// Asks for page 1 with a page size of 10000 so the whole monitor list arrives in one
		// response; paging after that happens locally over serialList.
		RequestParams params = HttpUtils.getParams();
		params.put("securityword", GlobalData.user.getSecurityword());
		params.put("schoolId", getIntent().getStringExtra("schoolId"));
		params.put("pageNo", "1");
		params.put("pageSize", "10000");
		System.out.println("--->url="+GlobalData.GET_SCHOOL_MONITORS+"?schoolId="+getIntent().getStringExtra("schoolId")+"&pageNo=1&pageSize=10000");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		client.post(GlobalData.GET_SCHOOL_MONITORS, params,
				new JsonHttpResponseHandler() {
					// Progress dialog created in onStart and dismissed in onFinish, so it covers
					// the whole request whether it succeeds or fails.
					private MyProgressBarDialog dialog;
					
					@Override
					public void onStart() {
						dialog = new MyProgressBarDialog(MonitorActivity.this);
					}
					
					@Override
					public void onFinish() {
						if(dialog != null){
							dialog.dismiss();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
						try {
							System.out.println("--->data:"+json.opt("data"));
							// Parsing happens only when checkReturnData accepts the response; the
							// entities array sits under data.list.entities.
							if (MyTools.checkReturnData(json, MonitorActivity.this)) {
								JSONArray jsonArray = json.getJSONObject("data").getJSONObject("list").getJSONArray("entities");
								// Both lists are cleared together before refilling so a second
								// load cannot leave them misaligned or duplicated.
								serialList.clear();
								cameraNameList.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									serialList.add(jsonArray.getJSONObject(i).getString("link"));
									cameraNameList.add(jsonArray.getJSONObject(i).getString("title"));
								}
								// Views and the adapter are set up only after a successful load,
								// so mAdapter stays null until then; onResume and onPause check
								// for that.
								initView();
							}
						} catch (Exception e) {
							// Any missing key or parse error lands here, and then initView is not
							// called.
							MyTools.log("err");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable,MonitorActivity.this);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable,MonitorActivity.this);
					}
				});
	}
	
	/**
	 * Binds the views, creates the adapter, sets up paging, then fetches the access token; the
	 * device list is loaded only from the token callback, after the token is set on the shared API
	 * object.
	 */
	private void initView() {
		((ImageButton) findViewById(R.id.back_btn))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tv_get_camera_list_fail = (TextView)findViewById(R.id.tv_get_camera_list_fail);
		layout_get_camera_list_fail = (LinearLayout)findViewById(R.id.layout_get_camera_list_fail);
		gridview_camera  = (PullToRefreshGridView)findViewById(R.id.gridview_camera);
		btn_camera_list_refresh = (Button)findViewById(R.id.btn_camera_list_refresh);
		mAdapter = new CameraListAdapter(this);
		mAdapter.setOnClickListener(new CameraListAdapter.OnClickListener() {
			
			@Override
			public void onSetDeviceClick(BaseAdapter adapter, View view, int position) {
			}
			
			@Override
			public void onRemotePlayBackClick(BaseAdapter adapter, View view, int position) {
			}
			
			@Override
			public void onPlayClick(BaseAdapter adapter, View view, int position) {
				// The tapped item's CameraInfo is passed to the live player under the extra key
				// that RealPlayActivity is given here.
				CameraInfo cameraInfo = mAdapter.getItem(position);
				Intent intent = new Intent(MonitorActivity.this, RealPlayActivity.class);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
				startActivity(intent);
			}
			
			@Override
			public void onDeviceVideoClick(BaseAdapter adapter, View view, int position) {
			}
			
			@Override
			public void onDevicePictureClick(BaseAdapter adapter, View view, int position) {
			}
			
			@Override
			public void onDeviceDefenceClick(BaseAdapter adapter, View view, int position) {
			}
			
			@Override
			public void onDeleteClick(BaseAdapter adapter, View view, int position) {
			}
			
			@Override
			public void onAlarmListClick(BaseAdapter adapter, View view, int position) {
			}
		});
		// 刷新监听
		gridview_camera.setMode(Mode.BOTH);
		gridview_camera.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新:" + new Date().toLocaleString());
				page = 1;
				getCameraInfoList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新:" + new Date().toLocaleString());
				// The page moves forward before loading; if that page turns out empty,
				// getCameraInfoList moves it back so the next pull-up retries the same page.
				page++;
				getCameraInfoList();
			}
		});
		
		
		gridview_camera.setAdapter(mAdapter);
		
		//获取accessToken
		String sign = EzvizConfig.getGetAccessTokenSign();
		// The signed request text is sent as a UTF-8 string body; the reply is read at
		// result.data.accessToken.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			params.setBodyEntity(new StringEntity(sign,"UTF-8"));
			com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
			http.send(HttpMethod.POST, EzvizConfig.URL, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result)
										.getJSONObject("result").getJSONObject(
												"data");
								String accessToken = obj
										.getString("accessToken");
								EzvizConfig.mEzvizAPI
										.setAccessToken(accessToken);
								getCameraInfoList();
								
							} catch (Exception e) {
								e.printStackTrace();
								// A reply without the expected fields sends message 0, which shows
								// the generic error toast.
								handler.sendEmptyMessage(0);
							}
						}
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							 Toast.makeText(MonitorActivity.this,
							 "onFailure:" + msg, Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			// Thrown by the StringEntity constructor; when it happens no token request is sent and
			// the list is never loaded.
			e1.printStackTrace();
		}
	}
	
	/**
	 * Created when the activity is constructed, so it runs on that thread's looper. Message 0
	 * shows an error toast; message 1 hides the grid and shows the failure panel, with the
	 * no-device text and "refresh" label when the adapter is empty, otherwise the load-failed text
	 * and "retry" label. Returning false lets Handler.handleMessage run as well.
	 */
	Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				Toast.makeText(MonitorActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 1){
				gridview_camera.setVisibility(View.GONE);
				layout_get_camera_list_fail.setVisibility(View.VISIBLE);
				if(mAdapter.getCount() == 0){
					tv_get_camera_list_fail.setText("无监控设备");
					btn_camera_list_refresh.setText("刷新");
				}else{
					tv_get_camera_list_fail.setText("获取设备列表失败");
					btn_camera_list_refresh.setText("重试");
				}
			}
			return false;
		}
	});
	
	/**
	 * 列表为空时重新加载数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers resuming before initView has run; an empty grid triggers a reload
		// from page 1.
		if (mAdapter != null && mAdapter.getCount() == 0) {
			refreshButtonClicked();
		}
	}

	/**
	 * 停止线程池
	 * 清空图片缓存
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mAdapter != null){
			mAdapter.shutDownExecutorService();
			mAdapter.clearImageCache();
		}
	}
	
	private void getCameraInfoList(){
		// Skips all work when the activity is finishing, so no requests or view updates happen
		// during teardown.
		if(!isFinishing()){
			if(page == 1){
				// Clearing only on page 1 makes a refresh replace the grid while later pages
				// append.
				mAdapter.clearItem();
			}
			List<CameraInfo> result = new ArrayList<CameraInfo>();
			// The loop stops at whichever bound is reached first. With 23 serials: page 1 takes
			// indices 0 to 9, page 3 takes 20 to 22, and page 4 starts at 30, adds nothing, and
			// takes the empty-result branch below.
			for(int i=pageSize*(page-1);i<serialList.size()&&i<pageSize*page;i++){
				// Final so the request callback can fill in this same object after it has already
				// been added to the adapter; the item first shows only serial and name, and the
				// details appear when its reply arrives.
				final CameraInfo cameraInfo = new CameraInfo();
				cameraInfo.setDeviceSerial(serialList.get(i));
				cameraInfo.setCameraName(cameraNameList.get(i));
				result.add(cameraInfo);
				
				String sign = EzvizConfig.getDeviceInfoBySerialSign(serialList.get(i));
				com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
				try {
					params.setBodyEntity(new StringEntity(sign,"UTF-8"));
					com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
					// One detail request per device on the page; replies can arrive in any order,
					// and each one triggers its own adapter refresh.
					http.send(HttpMethod.POST, EzvizConfig.URL, params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Log.i("json", responseInfo.result);
									try {
										JSONArray objA = new JSONObject(
												responseInfo.result)
												.getJSONObject("result").getJSONArray(
														"data");
										// Only the first entry of the data array is used; an empty
										// array leaves the item with just its serial and name.
										if(objA.length()>0){
											JSONObject obj = objA.getJSONObject(0);
											cameraInfo.setDeviceId(obj.getString("deviceId"));
											cameraInfo.setDeviceName(obj.getString("deviceName"));
											cameraInfo.setCameraId(obj.getString("cameraId"));
											cameraInfo.setCameraNo(obj.getInt("cameraNo"));
											cameraInfo.setStatus(obj.getInt("status"));
											cameraInfo.setIsShared(obj.getInt("isShared"));
											cameraInfo.setPicUrl(obj.getString("picUrl"));
											cameraInfo.setIsEncrypt(obj.getInt("isEncrypt"));
											cameraInfo.setDefence(obj.getInt("defence"));
											mAdapter.notifyDataSetChanged();
										}
										
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure(HttpException exception,
										String msg) {
									 Toast.makeText(MonitorActivity.this,
									 "onFailure:" + msg, Toast.LENGTH_SHORT).show();
								}
							});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			// An empty page means either the server list itself is empty, which shows the
			// no-device panel and hides the refresh button, or the page went past the end, which
			// undoes the page increment and shows a "no more data" toast.
			if(result.size()==0){
				if(serialList.size()==0){
					//无数据
					gridview_camera.setVisibility(View.GONE);
					layout_get_camera_list_fail.setVisibility(View.VISIBLE);
					tv_get_camera_list_fail.setText("无监控设备");
					btn_camera_list_refresh.setVisibility(View.GONE);
				}else{
					page = page-1;
					Toast.makeText(MonitorActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
			// Items are added right after the requests are sent, before any detail reply arrives.
			addCameraList(result);
			mAdapter.notifyDataSetChanged();
			//刷新结束
			gridview_camera.onRefreshComplete();
		}
		
	}


	/**
	 * 添加摄像头列表至GridView
	 * @param cameraInfoList
	 */
	private void addCameraList(List<CameraInfo> cameraInfoList) {
		// Appends the items in list order; the caller decides whether the adapter was cleared
		// first.
		int count = cameraInfoList.size();
		for(int i=0; i<count; i++) {
			CameraInfo item = cameraInfoList.get(i);
			mAdapter.addItem(item);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the refresh button's id is handled; clicks from any other view do nothing.
		switch(view.getId()) {
		case R.id.btn_camera_list_refresh:
			refreshButtonClicked();
			break;
		}
	}
	
	/**
	 * Resets to the first page so a refresh replaces the grid rather than appending.
	 */
	private void refreshButtonClicked(){
		page = 1;
		getCameraInfoList();
	}
	
	/**
	 * 获取萤石设备信息
	 */
	private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		private int mErrorCode = 0;
		public GetCamersInfoListTask() {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			// A null result makes onPostExecute do nothing beyond ending the refresh indicator.
			if (isFinishing()){
				return null;
			}
			List<CameraInfo> result = null;
			if(!ConnectionDetector.isNetworkAvailable(MonitorActivity.this)){
				mErrorCode = 20006;
				return result;
			}else {
				try {
					//获取当前页的设备列表
					GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
					getCameraInfoList.setPageSize(pageSize);
					// Uses the same paging arithmetic as getCameraInfoList, so both list sources
					// share the page field.
					getCameraInfoList.setPageStart(pageSize*(page-1));
					result = EzvizConfig.mEzvizAPI.getCameraInfoList(getCameraInfoList);
					System.out.println("result.size="+result.size());
			    } catch (BaseException e) {
					mErrorCode = e.getErrorCode();
					System.out.println("--->mErrorCode="+mErrorCode);
			        if(mErrorCode != 0) {
			            // This runs on the background thread; onError only posts to the handler,
			            // so the view changes happen on the handler's looper.
			            onError(mErrorCode);
			        }
					e.printStackTrace();
					return null;
				}
			}
	        return result;
		}
	
		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			System.out.println("--->1mErrorCode="+mErrorCode);
			gridview_camera.onRefreshComplete();
			// Everything below needs a non-null result, so failures that returned null are
			// reported only from doInBackground.
			if(result != null) {
				if (isFinishing()){
					return;
				}
				System.out.println("--->2mErrorCode="+mErrorCode);
				// An empty first page shows the no-device panel; an empty later page shows a toast
				// and steps page back.
				if(result.size() == 0) {
					if(page == 1){
						gridview_camera.setVisibility(View.GONE);
						layout_get_camera_list_fail.setVisibility(View.VISIBLE);
						tv_get_camera_list_fail.setText("无监控设备");
						btn_camera_list_refresh.setText("刷新");
					}else{
						Toast.makeText(MonitorActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
						page = page-1;
					}
				} else {
					//初始化
					if(page == 1){
						gridview_camera.setVisibility(View.VISIBLE);
						layout_get_camera_list_fail.setVisibility(View.GONE);
						mAdapter.clearItem();
					}
				}
				
				addCameraList(result);
				mAdapter.notifyDataSetChanged();
				if( mErrorCode != 0) {
					onError(mErrorCode);
				}
			}
		}
	
		/**
		 * Codes 10002, 10003 and 20004 send message 0, the error toast; any other code sends
		 * message 1, the failure panel.
		 */
		protected void onError(int errorCode) {
	        switch (errorCode) {
	            case 10002:
	            case 10003:
	            case 20004:
	            	handler.sendEmptyMessage(0);
	                break;
	            default:
	            	handler.sendEmptyMessage(1);
	                break;
	        }
		}
	}
	
	/**
	 * Fetches a picture URL for the given uuid, passing 1280 to getDevicePicture, then loads the
	 * image, decrypting it when the URL carries a checksum, and shows it in an alert.
	 */
	private class GetDevicePictureTask extends AsyncTask<Void, Void, String>{
		private CameraInfo mCameraInfo;
		private String mUuid;
		private MyProgressBarDialog dialog;

		public GetDevicePictureTask(CameraInfo cameraInfo,String uuid) {
			mCameraInfo = cameraInfo;
			mUuid = uuid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new MyProgressBarDialog(MonitorActivity.this);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the network is down or the SDK throws, and onPostExecute then shows
			// the failure toast.
			String picUrl = null;
			if(ConnectionDetector.isNetworkAvailable(MonitorActivity.this)){
			    try {
			    	picUrl = EzvizAPI.getInstance().getDevicePicture(mUuid, 1280);
			    } catch (BaseException e) {
			        e.printStackTrace();
			    }
			}
			return picUrl;
		}
		
		@Override
		protected void onPostExecute(final String picUrl) {
			super.onPostExecute(picUrl);
			// The dialog is dismissed here and again in the image callbacks, covering both the
			// empty-URL path and the load path.
			if (dialog != null) {
				dialog.dismiss();
			}

			if (TextUtils.isEmpty(picUrl)) {
			    Toast.makeText(MonitorActivity.this, R.string.get_device_picture_fail, Toast.LENGTH_SHORT).show();
			} else {
				displayMessageImage(picUrl);
			}
		}

		private void displayMessageImage(final String picUrl) {
			// The value between "checkSum=" and the next "&" of the URL; a non-empty checksum
			// turns on decryption with the device id and this checksum. Images are cached on disk
			// only, not in memory.
			String checkSum = Utils.getUrlValue(picUrl, "checkSum=", "&");
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.needDecrypt(!TextUtils.isEmpty(checkSum)).considerExifParams(true)
					.extraForDownloader(new DecryptFileInfo(mCameraInfo.getDeviceId(), checkSum))
					.build();
			// Not attached to any layout; after a successful load it becomes the body of the
			// result alert.
			final ImageView img = new ImageView(MonitorActivity.this);
			ImageLoader.getInstance().displayImage(picUrl, img, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Decrypt failures ask for a password: directly the first time, and after that
					// through a wrong-password alert whose retry button reopens the prompt. Any
					// other failure shows the failure toast.
					if (failReason.getType() == FailReason.FailType.DECRYPT_ERROR) {
						// This flag is an activity field, so it persists across picture tasks for
						// different devices.
						if (mHasShowInputDialog) {
							new AlertDialog.Builder(MonitorActivity.this)
							.setMessage("密码不正确")
							.setPositiveButton(R.string.cancel, null)
							.setNegativeButton("重试", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showInputSafePassword(picUrl);
								}
							}).show();
						} else {
							showInputSafePassword(picUrl);
						}
					} else {
						Toast.makeText(MonitorActivity.this, R.string.get_device_picture_fail, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    if (dialog != null) {
				        dialog.dismiss();
				    }
				    new AlertDialog.Builder(MonitorActivity.this)
				    	.setTitle("设备图片uuid").setView(img)
				    	.setPositiveButton("确定", null).show();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				    if (dialog != null) {
				        dialog.dismiss();
				    }
				}
				
			}, new ImageLoadingProgressListener() {
				
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
			});
		}

		/**
		 * Builds and shows the password dialog. OK saves the text as the password for this device
		 * id and loads the image again; cancel clears the field and closes the dialog.
		 */
		private void showInputSafePassword(final String picUrl) {
			mHasShowInputDialog = true;
			LayoutInflater inflater = LayoutInflater.from(MonitorActivity.this);
			View successView = inflater.inflate(R.layout.pop_input_value,
					null);

			inputPwdDialog = new Dialog(MonitorActivity.this,R.style.Dialog);
			// Touching outside does not close the dialog, so it ends only through the OK or cancel
			// button.
			inputPwdDialog.setCanceledOnTouchOutside(false);
			
			final EditText et_pwd = (EditText) successView
					.findViewById(R.id.et_pwd);
			// Limits input to 16 characters.
			et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			// 显示键盘
			final InputMethodManager inputManager = (InputMethodManager) MonitorActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_pwd,
					0);
			successView.findViewById(R.id.btn_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							et_pwd.setText("");
							inputPwdDialog.dismiss();
						}
					});
			successView.findViewById(R.id.btn_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String newPassword = et_pwd.getText().toString();
							
							DevPwdUtil.savePwd(mCameraInfo.getDeviceId(), newPassword);
							displayMessageImage(picUrl);
							
							et_pwd.setText("");
							inputPwdDialog.dismiss();
						}
					});

			inputPwdDialog.setContentView(successView, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			Window dialogWindow = inputPwdDialog.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        // The dialog spans the screen width minus the pixel value DensityUtil.dip2px gives for
	        // 48, with its height fitting the content.
	        lp.width = DensityUtil.getWidth(MonitorActivity.this) - DensityUtil.dip2px(MonitorActivity.this, 48);
	        lp.height = LayoutParams.WRAP_CONTENT;
	        dialogWindow.setAttributes(lp);
	        inputPwdDialog.show();
		}
	}
	
	/**
	 * Fetches video info for the given uuid through the SDK. A non-null result only shows a toast;
	 * null, from no network or an SDK error, shows the picture-failure string.
	 */
	private class GetDeviceVideoTask extends AsyncTask<Void, Void, VideoInfo> {
	    private CameraInfo mCameraInfo;
	    private String mUuid;
	    private MyProgressBarDialog dialog;
	    
	    public GetDeviceVideoTask(CameraInfo cameraInfo, String uuid) {
	        mCameraInfo = cameraInfo;
	        mUuid = uuid;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
            dialog = new MyProgressBarDialog(MonitorActivity.this);
	    }

	    @Override
	    protected VideoInfo doInBackground(Void... params) {
		    VideoInfo info = null;
	        // When the network is down the SDK is not called and info stays null.
	        if(ConnectionDetector.isNetworkAvailable(MonitorActivity.this)){
			    try {
	                info = EzvizAPI.getInstance().getDeviceVideoInfo(mUuid);
	            } catch (BaseException e) {
	                e.printStackTrace();
	            }
	        }
	        
            return info;
	    }

	    @Override
	    protected void onPostExecute(VideoInfo videoInfo) {
	        super.onPostExecute(videoInfo);
	        if(dialog!=null){
	        	dialog.dismiss();
	        }

	        if (videoInfo != null) {
	            Toast.makeText(MonitorActivity.this, "to RemotePlayBackActivity", Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(MonitorActivity.this, R.string.get_device_picture_fail, Toast.LENGTH_SHORT).show();
	        }
	    }
	}
}
