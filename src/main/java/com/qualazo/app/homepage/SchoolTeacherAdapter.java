/*
 * List adapter that shows each teacher's head photo and name from the list given at construction.
 * getView reuses a row view when the list offers one, keeping its two child views in a DataHolder
 * tag so reuse skips findViewById, then loads the photo by appending the teacher's path to the
 * common URL.
 */
package com.qualazo.app.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Description:教师队伍adapter
 *
 */
public class SchoolTeacherAdapter extends BaseAdapter {
	private List<SchoolTeacherBean> data;
	private LayoutInflater mInflater = null;
	private Context self;

	public SchoolTeacherAdapter(Context self, List<SchoolTeacherBean> data) {
		super();
		this.data = data;
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows carry no numeric key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder = null;

		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_homepage_school_teacher, null);
			dataHolder = new DataHolder();
			dataHolder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			// The holder travels with the recycled view through its tag.
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		// Image and name are set on every call, recycled or not, so a reused row never keeps an
		// earlier teacher's data.
		imageloader.displayImage(GlobalData.COMMON_URL + data.get(position).getHeadphoto(),
				dataHolder.head_image, options);
		dataHolder.name.setText(data.get(position).getName());

		return convertView;
	}

	public final class DataHolder {
		private ImageView head_image;
		private TextView name;
	}

}
