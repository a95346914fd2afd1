/*
 * Grid that measures to its full content height instead of scrolling.
 */
package com.qualazo.app.kindergarten;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 帖子图片九宫格（noScrollgridview）：放在列表行里时显示全部图片，不自己滚动
 */
public class ForumNoScrollGridView extends GridView {

	public ForumNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST lets every
		// row fit.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
