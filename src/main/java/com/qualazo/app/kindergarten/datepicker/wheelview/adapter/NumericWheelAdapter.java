/*
 * Adapter that turns row indexes into numbers from minValue to maxValue, each shown as centred
 * text with an optional String.format pattern and a trailing label.
 */
package com.qualazo.app.kindergarten.datepicker.wheelview.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字转轮适配器：从最小值到最大值的数字，可加格式和单位
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	/**
	 * Empty by default, so nothing is appended until setLabel is called.
	 */
	private String label = "";
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * 设置每项数字后面的单位，如“年”
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: minValue 1 and maxValue 12 give 12 rows.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(convertView, parent);
		int value = minValue + index;
		// Row 2 with minValue 1 and format "%02d" reads "03" followed by the label; with no format
		// the plain number is used.
		view.setText((format != null ? String.format(format, value) : Integer.toString(value)) + label);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Reuses a TextView handed back by the wheel and only builds and styles a new one when
		// none is given; the text is cleared either way.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setTextSize(20);
			view.setTextColor(0xff333333);
		}
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
