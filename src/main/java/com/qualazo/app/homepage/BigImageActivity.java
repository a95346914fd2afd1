/*
 * Shows one image in a zoomable view. The image path comes from the "headImage" intent extra, is
 * appended to the common base URL and is loaded through the shared image loader with the app's
 * display options. The back button only closes the activity.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.ImageLoaderTools;
import com.qualazo.app.view.ZoomableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Description:显示大pic
 *
 */
public class BigImageActivity extends Activity{
	private Activity self = this;
	private ImageButton 			back_btn;
	private ZoomableImageView 		head_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_big_image);
		initView();
		initClick();
		getData();
	}

	/**
	 * 获取头像数据
	 */
	private void getData(){
		DisplayImageOptions options = ImageLoaderTools.getOptions();
        ImageLoader imageloader=ImageLoader.getInstance();
        // init runs on every visit; the library keeps the first configuration and ignores later
        // calls.
        imageloader.init(ImageLoaderConfiguration.createDefault(self));
        String headImage = getIntent().getStringExtra("headImage");
        // E.g. a "headImage" of "p/1.jpg" loads COMMON_URL + "p/1.jpg"; a missing extra appends
        // the text "null".
        imageloader.displayImage(GlobalData.COMMON_URL+headImage,
        		head_image,options);
	}
	/**
	 * 初始化所有必备控件
	 */
	private void initView(){
		back_btn        			= (ImageButton) findViewById(R.id.back_btn);        
		head_image        			= (ZoomableImageView) findViewById(R.id.head_image);        
	}
	/**
	 * 初始化所有点击事件
	 */
	private void initClick(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
