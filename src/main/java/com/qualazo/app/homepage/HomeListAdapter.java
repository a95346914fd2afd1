/*
 * Adapts a HomeListBean's entity list to rows showing a photo, name, post content, praise and
 * parent count. Rows are recycled through a holder stored as the view tag, so reused rows only
 * rebind values. setHomeListBean swaps in a new entity list and asks the list view to redraw.
 */
package com.qualazo.app.homepage;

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
 * Description:首页社区列表adapter
 *
 */
public class HomeListAdapter extends BaseAdapter {
	private List<HomeListBean.Entitie> data;
	private LayoutInflater mInflater = null;
	private Context self;
	
	/**
	 * 构造
	 * @param data  数据
	 * @param self  context
	 */
	public HomeListAdapter(HomeListBean data, Context self) {
		super();
		// The bean's entity list is kept by reference; getCount reads its size directly.
		this.data = data.getEntities();
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}
	
	/**
	 * 更新数据
	 * @param data  数据
	 */
	public void setHomeListBean(HomeListBean data) {
		this.data = data.getEntities();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity; callers needing data index into the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder = null;
		
		DisplayImageOptions options = ImageLoaderTools.getOptions();
        ImageLoader imageloader=ImageLoader.getInstance();
        // Runs for every row; after the first call the library keeps its existing configuration.
        imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		if (convertView == null) {
			// Inflated with a null parent, so layout params from the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_home_list, null);
			dataHolder = new DataHolder();  
			dataHolder.image 			= (ImageView) convertView.findViewById(R.id.image);
			dataHolder.name             = (TextView) convertView.findViewById(R.id.name);
			dataHolder.content        	= (TextView) convertView.findViewById(R.id.content);
			dataHolder.praise        	= (TextView) convertView.findViewById(R.id.praise);
			dataHolder.parentCount  	= (TextView) convertView.findViewById(R.id.parentCount);
			convertView.setTag(dataHolder);
		}else{
			dataHolder = (DataHolder)convertView.getTag();
		}
        
        // The photo path is appended to the common base URL, e.g. "p/1.jpg" loads COMMON_URL +
        // "p/1.jpg".
        imageloader.displayImage(GlobalData.COMMON_URL+data.get(position).getPhoto(),
        		dataHolder.image,options);
        dataHolder.name        .setText(data.get(position).getName());
        dataHolder.content  	.setText(data.get(position).getBbsContent());
        dataHolder.praise       .setText(data.get(position).getPraise());
        dataHolder.parentCount  .setText(data.get(position).getParentCount());
        
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class DataHolder{
		private ImageView 	image;
		private TextView 	name;
		private TextView 	content;
		private TextView 	parentCount;
		private TextView 	praise;
	}

}
