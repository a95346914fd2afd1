/*
 * Stand-in for the camera SDK demo's camera grid adapter: one cell per camera (picture, name, state
 * and a play button that calls OnClickListener.onPlayClick), built in code. Pictures load through an
 * own Universal-Image-Loader, whose threads shutDownExecutorService stops (they start again on the next load).
 */
package com.ys.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {
	private final Context context;
	private final List<CameraInfo> items = new ArrayList<CameraInfo>();
	private final ImageLoader imageLoader = new ImageLoader() {
	};
	private OnClickListener listener;

	public interface OnClickListener {
		void onSetDeviceClick(BaseAdapter adapter, View view, int position);

		void onRemotePlayBackClick(BaseAdapter adapter, View view, int position);

		void onPlayClick(BaseAdapter adapter, View view, int position);

		void onDeviceVideoClick(BaseAdapter adapter, View view, int position);

		void onDevicePictureClick(BaseAdapter adapter, View view, int position);

		void onDeviceDefenceClick(BaseAdapter adapter, View view, int position);

		void onDeleteClick(BaseAdapter adapter, View view, int position);

		void onAlarmListClick(BaseAdapter adapter, View view, int position);
	}

	public CameraListAdapter(Context context) {
		this.context = context;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void addItem(CameraInfo item) {
		items.add(item);
	}

	public void clearItem() {
		items.clear();
	}

	public void shutDownExecutorService() {
		if (imageLoader.isInited()) {
			imageLoader.stop();
		}
	}

	public void clearImageCache() {
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CameraInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CameraInfo info = items.get(position);
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (4 * dp);
		cell.setPadding(padding, padding, padding, padding);
		ImageView picture = new ImageView(context);
		picture.setBackgroundColor(Color.LTGRAY);
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (90 * dp)));
		TextView name = new TextView(context);
		name.setText(info.getCameraName());
		name.setTextColor(Color.BLACK);
		cell.addView(name);
		TextView state = new TextView(context);
		state.setText(info.getStatus() == 1 ? "在线" : "离线");
		state.setTextColor(Color.DKGRAY);
		cell.addView(state);
		Button play = new Button(context);
		play.setText("播放");
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPlayClick(CameraListAdapter.this, v, position);
			}
		});
		cell.addView(play);
		if (info.getPicUrl() != null) {
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
			imageLoader.displayImage(info.getPicUrl(), picture);
		}
		return cell;
	}
}
