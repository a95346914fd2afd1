/*
 * Adapter for a grid of one post's photo thumbnails, given as paths relative to
 * GlobalData.COMMON_URL. Each cell reuses its inflated view through ViewHolder. A post with a
 * single photo shows it enlarged to full width, and other counts keep the layout's own cell size.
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

public class ForumListDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context self;
	private List<String> data;

	public ForumListDetailsAdapter(Context self, List<String> data) {
		inflater = LayoutInflater.from(self);
		this.self = self;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DisplayImageOptions options;
		ImageLoader imageloader;

		options = ImageLoaderTools.getOptions();
		imageloader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and only the first init applies a
		// configuration; repeating it on every bind leaves that configuration unchanged.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forum_details, parent,
					false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The branch depends on the post's total photo count, not on the cell position.
		int banner_data = data.size();
		if (banner_data == 0) {
			holder.image.setVisibility(View.GONE);
		} else if (banner_data == 1) {
			// 单张图片时放大显示
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();

			// 200 dp is converted to pixels for this screen's density, and the width then matches
			// the parent.
			linearParams.height = DensityUtil.dip2px(self, 200);

			linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			holder.image.setLayoutParams(linearParams);
			imageloader.displayImage(GlobalData.COMMON_URL + data.get(position)
					+ "", holder.image, options);
		} else if (banner_data <= 3) {
			// With two or more photos the cell keeps its layout size; this branch and the two
			// below load the image the same way.
			imageloader.displayImage(GlobalData.COMMON_URL + data.get(position)
					+ "", holder.image, options);
		} else if (banner_data <= 4) {
			imageloader.displayImage(GlobalData.COMMON_URL + data.get(position)
					+ "", holder.image, options);
		} else {
			imageloader.displayImage(GlobalData.COMMON_URL + data.get(position)
					+ "", holder.image, options);
		}
		return convertView;
	}

	public class ViewHolder {

		public ImageView image;
	}
}
