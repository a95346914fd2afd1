/*
 * Shows comment entries, one row each with content, teacher and change time, and reuses rows
 * through a ViewHolder kept in the view tag.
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
 * 评语列表
 */
public class CommentAdapter extends BaseAdapter {
	private List<CommentBean.Entitie> data;
	private LayoutInflater mInflater;

	public CommentAdapter(List<CommentBean.Entitie> data, Context context) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the list passed in, which is held by reference, so a caller can append entries
		// such as a next page and then call notifyDataSetChanged.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, so callers index the data list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		private TextView content;
		private TextView teacher;
		private TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_comment, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.teacher = (TextView) convertView.findViewById(R.id.teacher);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their stored holder instead of looking the three views up again.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(data.get(position).getContent());
		holder.teacher.setText(data.get(position).getTeacher());
		// changeTime is shown as sent, with no date formatting.
		holder.time.setText(data.get(position).getChangeTime());
		return convertView;
	}
}
