/*
 * Fills a grid with photos given as relative path strings. Each photo is loaded by prefixing
 * GlobalData.COMMON_URL and displayed through the Universal Image Loader. getView inflates the
 * item layout only when no recycled cell is passed in and caches its ImageView in a ViewHolder
 * tag. It then sizes the image by how many photos the list holds.
 */
package com.qualazo.app.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualazo.app.R;
import com.qualazo.app.tools.DensityUtil;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ForumDetailsAdapter extends BaseAdapter {
	private Context self;
	private List<String> data;

	private LayoutInflater inflater;

	public ForumDetailsAdapter(Context self, List<String> data) {
		inflater = LayoutInflater.from(self);
		this.self = self;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 功能：如果convertView为空，则新建布局；否则复用已有布局
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount returns data.size(), so an AdapterView only asks for positions that index into
		// data.
		final int onPosition = position;
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forum_details, parent,
					false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int bannerDataSize = data.size();
		if (bannerDataSize == 0) {
			holder.image.setVisibility(View.GONE);
		} else if(bannerDataSize==1){
			RelativeLayout.LayoutParams linearParams;
			linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = DensityUtil.dip2px(self, 200);// 单张图片时高度固定为200dp
			linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			holder.image.setLayoutParams(linearParams); // 使设置好的布局参数生效
				imageloader.displayImage(GlobalData.COMMON_URL
						+ data.get(onPosition), holder.image, options);
		} else if(bannerDataSize<=3){
			imageloader.displayImage(GlobalData.COMMON_URL
					+ data.get(onPosition), holder.image, options);
		}else if (bannerDataSize<=4){
			imageloader.displayImage(GlobalData.COMMON_URL
					+ data.get(onPosition), holder.image, options);
		}
		else {
			imageloader.displayImage(GlobalData.COMMON_URL
					+ data.get(onPosition), holder.image, options);
		}

		return convertView;
	}
	
	/**
	 * Keeps the one ImageView looked up at inflation so a recycled cell skips findViewById.
	 */
	public class ViewHolder{
		public ImageView image;
	}
}
