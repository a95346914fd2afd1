/*
 * Lists the businesses in a BBProjectBean, one row per entry showing the name and a ￥-prefixed
 * price. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.qualazo.app.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.app.R;

/**
 * 宝宝项目列表，行顺序与getBusiness()一致
 */
public class BBProjectAdapter extends BaseAdapter {
	private BBProjectBean data;
	private LayoutInflater mInflater;

	public BBProjectAdapter(BBProjectBean data, Context context) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the bean's live list on every call, so changes to that list appear after
		// notifyDataSetChanged.
		return data.getBusiness().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Business, so callers fetch the entry through
		// getBusiness().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		private TextView name;
		private TextView price;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_bbproject, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups run only once
			// per inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.getBusiness().get(position).getName());
		// The price string is shown exactly as received after ￥; for example, 99.00 becomes
		// ￥99.00.
		holder.price.setText("￥" + data.getBusiness().get(position).getPrice());
		return convertView;
	}
}
