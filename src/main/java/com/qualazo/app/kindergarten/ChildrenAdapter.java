/*
 * Adapter that shows each child's name, one row per ChildrenBean in the given list.
 */
package com.qualazo.app.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.app.R;

import java.util.List;

/**
 * 选择孩子弹窗的列表
 */
public class ChildrenAdapter extends BaseAdapter {
	private List<ChildrenBean> data;
	private LayoutInflater mInflater;

	public ChildrenAdapter(Context self, List<ChildrenBean> data) {
		this.data = data;
		this.mInflater = LayoutInflater.from(self);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is offered; the name view is looked up each
		// time because no holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_kindergarten_children, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(data.get(position).getName());
		return convertView;
	}
}
