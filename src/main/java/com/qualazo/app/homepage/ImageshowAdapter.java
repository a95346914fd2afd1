/*
 * Adapts an ImageshowListBean's entity list to rows with a title and a remote image, reusing row
 * views through a tag holder. It has no data setter, so callers build a new adapter when the list
 * changes.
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
 * Description:ImageshowAdapter
 *
 */
public class ImageshowAdapter extends BaseAdapter {
	private List<ImageshowListBean.Entities> data;
	private LayoutInflater mInflater = null;
	private Context self;
	
	/**
	 * 构造
	 * @param data  数据
	 * @param self  context
	 */
	public ImageshowAdapter(ImageshowListBean data, Context self) {
		super();
		// Holds the list reference taken here; a new bean needs a new adapter.
		this.data = data.getEntities();
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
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
        // Repeated per row; the library keeps the first configuration it was given.
        imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		if (convertView == null) {
			// Only a fresh row pays for inflation and view lookups; recycled rows reuse the holder
			// from their tag.
			convertView = mInflater.inflate(R.layout.item_imageshow_list, null);
			dataHolder = new DataHolder();  
			dataHolder.head_image 		= (ImageView) convertView.findViewById(R.id.head_image);
			dataHolder.content        	= (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(dataHolder);
		}else{
			dataHolder = (DataHolder)convertView.getTag();
		}
        
		// The title fills the content text, and the photo path is resolved against the common base
		// URL.
		dataHolder.content  	.setText(data.get(position).getTitle());
        imageloader.displayImage(GlobalData.COMMON_URL+data.get(position).getPhoto(),
        		dataHolder.head_image,options);
        
		return convertView;
	}
	
	/**
	 * Public fields, filled once when a row is inflated and read back from the view tag on reuse.
	 */
	public final class DataHolder{
		public ImageView 	head_image;
		public TextView 	content;
	}

}
