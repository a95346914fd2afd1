/*
 * Shows the code image for the school whose "schoolId" came in the intent. The image is loaded
 * with Universal Image Loader from a URL built on GlobalData.COMMON_URL, and the back button
 * closes the screen.
 */
package com.qualazo.app.school;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SchoolCodeActivity extends Activity {

	private ImageButton back_btn;
	private ImageView code_image;
	private Activity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_school_code);
		initView();
		initClick();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		code_image = (ImageView) findViewById(R.id.code_image);
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		// The loader is initialised with a default configuration here, before displayImage is
		// called.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		// The schoolId extra is appended to the query as it is; a missing extra puts the text
		// "null" in the URL.
		imageloader
				.displayImage(
						GlobalData.COMMON_URL + "schoolCode.do?schoolId="
								+ getIntent().getStringExtra("schoolId"),
						code_image, options);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
