/*
 * Wraps a single SchoolBean as a one-row list showing its name and its id in parentheses.
 */
package com.qualazo.app.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.app.R;

/**
 * One row: the school found by its id.
 */
public class SchoolAdapter extends BaseAdapter {
	private SchoolBean bean;
	private LayoutInflater mInflater;

	public SchoolAdapter(SchoolBean bean, Context context) {
		this.bean = bean;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is always exactly one row; the adapter has no empty state.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Every position maps to the same bean.
		return bean;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is used, so both TextViews are looked up on every bind; with only one row this
		// costs little.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_school_school, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.s_id)).setText("(学校ID:" + bean.getId() + ")");
		return convertView;
	}
}
