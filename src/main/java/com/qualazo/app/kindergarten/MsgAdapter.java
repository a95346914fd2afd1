/*
 * Turns the entity list of a MsgBean into rows showing each message's content, change time and
 * type name. Content longer than three lines is cut to a short preview with a toggle label that
 * expands and collapses it. Each entity's showAll field records its state across view recycling:
 * -1 not yet measured, 0 collapsed, 1 expanded, 2 short enough to show whole. The state is set
 * after the first layout pass, and later binds of the same row read it back instead of measuring
 * again.
 */
package com.qualazo.app.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.app.R;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	/**
	 * Keeps the bean's own entity list rather than a copy of it, so entities the activity appends
	 * there show up after notifyDataSetChanged.
	 */
	private List<MsgBean.Entitie> data;
	private LayoutInflater mInflater;
	private Context self;

	public MsgAdapter(MsgBean data, Context self) {
		this.data = data.getEntities();
		this.mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the entity.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder stored in the view's tag for a recycled view and inflates a new row only
	 * when convertView is null.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_msg_list, null);

			holder = new ViewHolder();

			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.inform = (TextView) convertView.findViewById(R.id.inform);
			holder.tv_all = (TextView) convertView.findViewById(R.id.tv_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.content.setText(data.get(position).getContent());
		holder.date.setText(data.get(position).getChangeTime());
		holder.inform.setText(data.get(position).getTypeName());
		// The line count exists only after layout, so an unmeasured row is measured in a one-shot
		// global layout listener; rows already measured take the switch below.
		if (data.get(position).getShowAll() == -1) {
			ViewTreeObserver vto = holder.content.getViewTreeObserver();
			final ViewHolder vh = holder;
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so that the check and its state change run once for this bind,
					// not on every later layout pass.
					vh.content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					if (vh.content.getLineCount() > 3) {
						vh.tv_all.setText("全部");
						data.get(position).setShowAll(0);
						// Keeps the text up to the end of the third line, minus three characters
						// to make room for the ellipsis; if that line ends at character 90, the
						// preview is the first 87 characters plus "...".
						int lineEnd = vh.content.getLayout().getLineEnd(2);
						String text = vh.content.getText().subSequence(0, lineEnd - 3)+"...";
						data.get(position).setShowText(text);
						vh.content.setText(text);
						vh.tv_all.setVisibility(View.VISIBLE);
						vh.tv_all.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The toggle reads the label to tell the two states apart: the
								// label 全部 means the row is collapsed, so a tap shows the full
								// content.
								if (vh.tv_all.getText().toString().equals("全部")) {
									vh.tv_all.setText("收起");
									data.get(position).setShowAll(1);
									vh.content.setText(data.get(position).getContent());
								}else {
									data.get(position).setShowAll(0);
									vh.tv_all.setText("全部");
									vh.content.setText(text);
								}
							}
						});
					}else if (data.get(position).getShowAll() == -1){
						// A three-line minimum keeps short rows the same height as collapsed long
						// ones.
						data.get(position).setShowAll(2);
						vh.tv_all.setVisibility(View.GONE);
						vh.content.setMinLines(3);
					}
				}
			});
		}else {
			// Restores a measured row from the stored showAll and showText, rebinding the toggle
			// because a recycled view may still carry another row's listener.
			switch (data.get(position).getShowAll()) {
			case 0:
				final ViewHolder vh0 = holder;
				holder.tv_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh0.tv_all.getText().toString().equals("全部")) {
							vh0.tv_all.setText("收起");
							data.get(position).setShowAll(1);
							vh0.content.setText(data.get(position).getContent());
						}else {
							data.get(position).setShowAll(0);
							vh0.tv_all.setText("全部");
							vh0.content.setText(data.get(position).getShowText());
						}
					}
				});
				holder.tv_all.setText("全部");
				holder.tv_all.setVisibility(View.VISIBLE);
				holder.content.setText(data.get(position).getShowText());
				break;
			case 1:
				final ViewHolder vh1 = holder;
				holder.tv_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vh1.tv_all.getText().toString().equals("全部")) {
							vh1.tv_all.setText("收起");
							data.get(position).setShowAll(1);
							vh1.content.setText(data.get(position).getContent());
						}else {
							data.get(position).setShowAll(0);
							vh1.tv_all.setText("全部");
							vh1.content.setText(data.get(position).getShowText());
						}
					}
				});
				holder.content.setText(data.get(position).getContent());
				holder.tv_all.setVisibility(View.VISIBLE);
				holder.tv_all.setText("收起");
				break;
			case 2:
				holder.content.setMinLines(3);
				holder.tv_all.setVisibility(View.GONE);
				break;
			}
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView content;
		public TextView date;
		public TextView inform;
		public TextView tv_all;
	}
}
