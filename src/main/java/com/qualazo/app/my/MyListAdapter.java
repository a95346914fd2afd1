/*
 * Binds each child from the list given by MyActivity to a row that shows the name and student ID
 * and has three actions. The code action always opens CodeActivity, while comment and leave open
 * their screens only when the user's vip value is at least 1, otherwise showing a toast. Each
 * action passes the child's bean under the extra key "bean".
 */
package com.qualazo.app.my;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.app.R;
import com.qualazo.app.kindergarten.ChildrenBean;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.MyTools;

import java.io.Serializable;
import java.util.List;

public class MyListAdapter extends BaseAdapter {
	private List<ChildrenBean> data;
	private LayoutInflater mInflater;
	private Context self;

	public MyListAdapter(List<ChildrenBean> data, Context context) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		self = context;
	}

	
	@Override
	public int getCount() {
		// The row count is the size of the list given to the constructor; the adapter keeps no
		// copy of it.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ChildrenBean; callers that need the bean read it from the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches one row's views in the row's tag, so a recycled row skips findViewById.
	 */
	public final class DataHolder {
		private TextView name;
		private TextView id;
		private LinearLayout code;
		private LinearLayout comment;
		private LinearLayout leave;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder;
		final int onPosition = position;
		if (convertView == null) {
			// A new row is inflated only when the ListView has none to recycle; otherwise the
			// holder comes from the tag set here.
			convertView = mInflater.inflate(R.layout.item_my_list, null);
			dataHolder = new DataHolder();
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.id = (TextView) convertView.findViewById(R.id.c_id);
			dataHolder.code = (LinearLayout) convertView.findViewById(R.id.code);
			dataHolder.comment = (LinearLayout) convertView.findViewById(R.id.comment);
			dataHolder.leave = (LinearLayout) convertView.findViewById(R.id.leave);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		dataHolder.name.setText(data.get(position).getName());
		dataHolder.id.setText("(学生ID:" + data.get(position).getId() + ")");
		// Listeners are set again on every bind, because a recycled row would otherwise keep the
		// position of the child it showed before.
		dataHolder.code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self, CodeActivity.class);
				intent.putExtra("bean", (Serializable) data.get(onPosition));
				self.startActivity(intent);
			}
		});
		dataHolder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// vip is parsed when the row is tapped, so it reflects the latest GlobalData.user.
				// "0" and negative values show the purchase toast, while "1" or more opens the
				// screen.
				if(Integer.parseInt(GlobalData.user.getVip())<1){
					MyTools.showTextToast(self, "请购买校园看护服务");
				}else{
					Intent intent=new Intent(self,CommentActivity.class);
					intent.putExtra("bean", (Serializable) data.get(onPosition));
					self.startActivity(intent);
				}
			}
		});
		dataHolder.leave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Integer.parseInt(GlobalData.user.getVip())<1){
					MyTools.showTextToast(self, "请购买校园看护服务");
				}else{
					Intent intent=new Intent(self,LeaveActivity.class);
					intent.putExtra("bean", (Serializable) data.get(onPosition));
					self.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
