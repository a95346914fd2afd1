/*
 * Adapts a list of PickUpBean to rows that show a name and a check image, reusing rows through a
 * DataHolder kept in the tag. The mode fixed at construction decides whether the check image
 * appears at all.
 */
package com.qualazo.app.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.app.R;

import java.util.List;

/**
 * The children of a school. Mode 1 is the parent's list, where each row shows whether it is the
 * chosen child (isClick); mode 0 is the result of a name search, whose rows are tapped directly.
 */
public class PickUpAdapter extends BaseAdapter {
	private List<PickUpBean> data;
	private LayoutInflater mInflater;
	/**
	 * Only the value 1 is compared; any other value behaves like search mode.
	 */
	private int mode;

	public PickUpAdapter(List<PickUpBean> data, Context context, int mode) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, so click handlers can read getId or call setIsClick on it
		// directly.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class DataHolder {
		private TextView name;
		private ImageView check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_school_pick_up, null);
			dataHolder = new DataHolder();
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(dataHolder);
		} else {
			// A recycled row reuses its holder instead of repeating the lookups.
			dataHolder = (DataHolder) convertView.getTag();
		}
		dataHolder.name.setText(data.get(position).getName());
		if (mode == 1) {
			dataHolder.check.setVisibility(View.VISIBLE);
			// Any isClick value other than 1, including the default 0, shows the unchecked image.
			// For a single choice, callers set 1 on one bean and 0 on the rest, then refresh.
			dataHolder.check.setImageResource(data.get(position).getIsClick() == 1
					? R.drawable.school_child_checked : R.drawable.school_child_unchecked);
		} else {
			// In search mode the check image is removed from layout, so the name alone fills the
			// row.
			dataHolder.check.setVisibility(View.GONE);
		}
		return convertView;
	}
}
