/*
 * Hosts a school's facility pages in one container and switches between a photo list and a video
 * page with two tab buttons. The photo fragment is placed on creation. Each tab click swaps the
 * matching fragment in with a replace transaction, creating it only the first time, and sets both
 * button images to mark the active tab. Both fragments read the school id from this activity's
 * intent.
 */
package com.qualazo.app.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.qualazo.app.R;

/**
 * Description:学校设备
 *
 */
public class SchoolFacilityActivity extends FragmentActivity implements View.OnClickListener{
	private Activity self = this;
	private ImageButton 			back_btn;
	private ImageButton 			imageshow;
	private ImageButton 			video;
	
	/**
	 * Cached so tab switches reuse one instance; replace still recreates its view, so the fragment
	 * fetches its data again each time it is shown.
	 */
	private FacilityImageshowFragment mImageshow;
	private FacilityVideoFragment 	mVideo;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_school_facility);
		initView();
		initClick();
		setDefaultFragment();
	}
	
	@Override
	public void onBackPressed() {
		// finish runs before the default back handling, which also finishes the activity.
		finish();
		super.onBackPressed();
	}
	
	/**
	 * 初始化所有必备控件
	 */
	private void initView(){
		back_btn  = (ImageButton) findViewById(R.id.back_btn);        
		video     = (ImageButton) findViewById(R.id.video);        
		imageshow = (ImageButton) findViewById(R.id.imageshow);        
	}
	
	/**
	 * 初始化默认的fragment
	 */
	private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mImageshow = new FacilityImageshowFragment();
        transaction.replace(R.id.fragment_container, mImageshow);
        transaction.commit();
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
		video    .setOnClickListener(this);
		imageshow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction transaction = fm.beginTransaction();
    	// Any other id commits an empty transaction, changing nothing.
    	switch (v.getId()) {
    		case R.id.video:
    			video    .setImageResource(R.drawable.video_click);
    			imageshow.setImageResource(R.drawable.imageshow_default);
    			// Created lazily on the first video tap, then reused.
    			if (mVideo == null) {
    				mVideo = new FacilityVideoFragment();
				}
    			transaction.replace(R.id.fragment_container, mVideo);
    			break;
    		case R.id.imageshow:
    			imageshow.setImageResource(R.drawable.imageshow_click);
    			video    .setImageResource(R.drawable.video_default);
    			if (mImageshow == null) {
    				mImageshow = new FacilityImageshowFragment();
				}
    			transaction.replace(R.id.fragment_container, mImageshow);
    			break;

    		default:
    			break;
    	}
		transaction.commit();
	}
	
}
