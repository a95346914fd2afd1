/*
 * Shows banners as swipeable pages that advance by themselves, with a row of dot images kept in
 * step with the visible page. start builds one ImageView and one dot per banner, installs a pager
 * adapter that hands out those ImageViews, and posts the turn runnable on a Handler. turn moves
 * one page forward and reposts itself, so the cycle runs until its callbacks are removed in start
 * or onDetachedFromWindow. Every page selection, by swipe or by turn, repaints the dots through
 * showDot.
 */
package com.qualazo.app.homepage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:自动轮播的广告图, 下方小圆点标出当前图片
 *
 */
public class BannerGalleryView extends ViewPager {
	/** 每张广告的ImageView, 与start传入的列表同序 */
	public List<ImageView> listImgs = new ArrayList<ImageView>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private MyOnItemClickListener myOnItemClickListener;
	private Handler handler = new Handler();
	private int switchTime, focusedId, normalId;

	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			// Wraps from the last page back to the first: with 3 banners, page 2 gives (2+1)%3 =
			// 0.
			setCurrentItem((getCurrentItem() + 1) % listImgs.size());
			// Reposting from inside run keeps the rotation going every switchTime milliseconds.
			handler.postDelayed(turn, switchTime);
		}
	};

	public BannerGalleryView(Context context) {
		super(context);
	}

	public BannerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MyOnItemClickListener {
		/** @param curIndex 点击的广告在列表中的位置 */
		void onItemClick(int curIndex);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		myOnItemClickListener = listener;
	}

	/**
	 * 显示广告并开始轮播
	 * @param context 		context
	 * @param banners 		广告
	 * @param switchTime 	轮播间隔(毫秒)
	 * @param ovalLayout 	小圆点容器
	 * @param focusedId 	当前圆点图样
	 * @param normalId 		其他圆点图样
	 */
	public void start(Context context, List<BannerBean> banners, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId) {
		this.switchTime = switchTime;
		this.focusedId = focusedId;
		this.normalId = normalId;
		// Drops any pending turn from an earlier start, so a second call does not run two
		// rotations at once.
		handler.removeCallbacks(turn);
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(context));
		// Fresh lists replace the old ones, so the adapter and dots reflect only the banners of
		// this call.
		listImgs = new ArrayList<ImageView>();
		dots = new ArrayList<ImageView>();
		ovalLayout.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			// Copy of i captured so each click listener reports its own banner position.
			final int index = i;
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageloader.displayImage(GlobalData.COMMON_URL + banners.get(i).getPhoto(), img,
					ImageLoaderTools.getOptions());
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myOnItemClickListener != null) {
						myOnItemClickListener.onItemClick(index);
					}
				}
			});
			listImgs.add(img);
			ImageView dot = new ImageView(context);
			dot.setPadding(4, 0, 4, 0);
			ovalLayout.addView(dot);
			dots.add(dot);
		}
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setAdapter(new BannerAdapter());
		setCurrentItem(0);
		showDot(0);
		// A single banner, or none, gets no rotation; this also keeps turn from taking a modulo by
		// zero.
		if (listImgs.size() > 1) {
			handler.postDelayed(turn, switchTime);
		}
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? focusedId : normalId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the rotation when the view leaves the window, so the Handler no longer posts to
		// it.
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listImgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listImgs.get(position));
			return listImgs.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
