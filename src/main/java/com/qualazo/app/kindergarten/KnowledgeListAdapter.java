/*
 * Adapter that shows each entity's photo, title and changeTime in a reused row layout. It reads
 * rows from the entity list it took from the KnowledgeListBean at construction, so a bean that is
 * replaced by another needs a new adapter, while rows added to that same list are picked up after
 * notifyDataSetChanged.
 */
package com.qualazo.app.kindergarten;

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
 * 知识列表adapter
 */
public class KnowledgeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context self;
	private List<KnowledgeListBean.Entitie> data;

	public KnowledgeListAdapter(KnowledgeListBean data, Context context) {
		super();
		this.data = data.getEntities();
		this.mInflater = LayoutInflater.from(context);
		this.self = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, not the entity; the list activity reads rows from
		// its bean directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		// The loader is initialised with a default configuration on each getView call, before the
		// image request below.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		final ViewHolder viewHolder;

		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_knowledge_list, null);
			viewHolder = new ViewHolder();

			viewHolder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 加载图片
		imageloader.displayImage(GlobalData.COMMON_URL
				+ data.get(position).getPhoto(), viewHolder.head_image, options);
		
		viewHolder.content.setText(data.get(position).getTitle());
		viewHolder.time.setText(data.get(position).getChangeTime());
		return convertView;
	}

	/**
	 * 封装控件
	 */
	public final class ViewHolder {
		/**
		 * head_image is also looked up by its id in the list activity's click handler, not through
		 * this holder.
		 */
		private ImageView head_image; // 图片
		public TextView content, time; // 标题、更新时间
	}
}
