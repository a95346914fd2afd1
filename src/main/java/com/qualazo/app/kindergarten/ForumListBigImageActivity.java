/*
 * Shows a full-screen, swipeable gallery of a post's photos. onCreate reads the relative photo
 * paths from the "photos" extra and prefixes each with GlobalData.COMMON_URL. It builds one
 * zoomable, black-backed page per photo in listViews, and tapping any page closes the activity.
 * MyPageAdapter serves those pages to the ViewPager; its constructor draws one dot per page in
 * ovalLayout and lights the dot at "ID". GuidePageChangeListener then moves the lit dot as pages
 * change, and the pager opens on the "ID" page, which defaults to 0.
 */
package com.qualazo.app.kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.ImageLoaderTools;
import com.qualazo.app.view.ZoomableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ForumListBigImageActivity extends Activity {

	private MyPageAdapter adapter;
	private ViewPager pager;
	public int max;
	private int count;
	/**
	 * Index of the first page shown and of the first dot lit, read from the "ID" extra.
	 */
	private int id;
	/**
	 * One view per photo, in the order of the photos extra; it stays null until the first photo is
	 * added, so an empty photo list leaves it null.
	 */
	private ArrayList<View> listViews = null;
	private Activity self = this;
	/**
	 * curIndex is the page whose dot is lit and oldIndex the dot lit before it; both are kept as
	 * indexes into listViews.
	 */
	private int curIndex = 0;
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	private LinearLayout ovalLayout;
	private int oldIndex = 0;

	private List<String> data = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		data = (List<String>) intent.getSerializableExtra("photos");

		setContentView(R.layout.activity_forum_big_image);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		options = ImageLoaderTools.getOptions();
		imageloader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and only the first init applies a
		// configuration; later calls leave it unchanged.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		for (int i = 0; i < data.size(); i++) {
			initListViews(GlobalData.COMMON_URL + data.get(i));
		}

		// The adapter constructor builds the dots and lights dot id, so listViews, ovalLayout and
		// id must all be set before this line.
		id = intent.getIntExtra("ID", 0);
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		// A ViewPager keeps one listener set this way, so this replaces the listener set above and
		// page selections now drive the dots.
		pager.setOnPageChangeListener(new GuidePageChangeListener());

		// Opens on the tapped photo: an ID of 2 with five photos starts on the third page, whose
		// dot initOvalLayout has already lit.
		pager.setCurrentItem(id);
	}

	/**
	 * Appends one page for url; the picture loads asynchronously into the view, so the page exists
	 * before its image arrives.
	 */
	private void initListViews(String url) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ZoomableImageView img = new ZoomableImageView(this);
		img.setBackgroundColor(Color.BLACK);
		imageloader.displayImage(url, img, options);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViews.add(img);
	}

	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// size is cached here and in setListViews, so getCount only changes when one of them
			// runs; a null list gives zero pages.
			size = listViews == null ? 0 : listViews.size();
			// Resets dot tracking before initOvalLayout redraws every dot.
			curIndex = 0;
			oldIndex = 0;
			initOvalLayout();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
			// instead of keeping the existing ones.
			return POSITION_NONE;
		}

		/**
		 * position % size maps the pager position back onto listViews, the same mapping that
		 * instantiateItem uses.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(arg1 % size));

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// addView throws if the view already has a parent; any exception is swallowed and the
			// same view is still returned, and isViewFromObject then matches it by identity.
			try {
				((ViewPager) container).addView(listViews.get(position % size),
						0);
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			count = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The lit dot is the page shown.
		 */
		public void onPageSelected(int position) {
			// The modulo keeps the dot index in range: with three photos, position 4 gives 4 % 3 =
			// 1, the second dot.
			curIndex = position % listViews.size();

			System.out.println("position:" + position);
			// With fewer than two pages initOvalLayout left no dots, so nothing is toggled.
			if (ovalLayout != null && listViews.size() > 1) {
				ovalLayout.getChildAt(oldIndex).setBackgroundResource(
						R.drawable.banner_dot_normal);
				ovalLayout.getChildAt(curIndex).setBackgroundResource(
						R.drawable.banner_dot_focused);
				oldIndex = curIndex;
			}
		}
	}

	/**
	 * Rebuilds the dot row from listViews. With fewer than two pages it removes all dots and
	 * collapses the row to zero height. Otherwise each dot is a square 0.7 of the row height, with
	 * 0.2 of it as left and right margin, so a 20 px row gives 14 px dots with 4 px on each side.
	 */
	private void initOvalLayout() {
		if (ovalLayout != null && listViews.size() < 2) {
			ovalLayout.removeAllViews();
			ovalLayout.getLayoutParams().height = 0;
		} else if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);
			int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(Ovalheight, Ovalheight);
			lllp.setMargins(Ovalmargin, 0, Ovalmargin, 0);
			for (int i = 0; i < listViews.size(); i++) {
				View v = new View(self);
				v.setLayoutParams(lllp);
				v.setBackgroundResource(R.drawable.banner_dot_normal);
				ovalLayout.addView(v);
			}
			// Lights the starting dot, so id must already be a valid page index here.
			ovalLayout.getChildAt(id).setBackgroundResource(
					R.drawable.banner_dot_focused);
		}
	}
}
