/*
 * Single-line TextView whose marquee keeps scrolling, because the view always reports itself as
 * focused.
 */
package com.qualazo.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字一直滚动的TextView
 */
public class ScrollAlwaysTextView extends TextView {

	public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee with no end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs a marquee only while the view is focused or selected, so the marquee runs
		// even when the view has no real focus.
		return true;
	}
}
