/*
 * Shows order records, one row per PayRecordBean with the name, a ￥-prefixed price, the change
 * time and the state name. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.qualazo.app.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.app.R;

import java.util.List;

/**
 * 订单记录列表
 */
public class PayRecordAdapter extends BaseAdapter {
	private List<PayRecordBean> data;
	private LayoutInflater mInflater;

	public PayRecordAdapter(List<PayRecordBean> data, Context context) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the caller's list, held by reference, so appended records appear only after
		// notifyDataSetChanged.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		private TextView name;
		private TextView price;
		private TextView time;
		private TextView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_payrecord, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its holder, so the four lookups happen once per inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean is fetched once and reused for all four fields.
		PayRecordBean bean = data.get(position);
		holder.name.setText(bean.getName());
		holder.price.setText("￥" + bean.getPrice());
		holder.time.setText(bean.getChangeTime());
		// stateName is displayed as text, and no state code is mapped on the client.
		holder.status.setText(bean.getStateName());
		return convertView;
	}
}
