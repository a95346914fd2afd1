/*
 * Vertical picker wheel that draws items from a WheelViewAdapter around a highlighted centre band
 * and lets the user drag or fling it. Position is currentItem plus scrollingOffset in pixels, and
 * doScroll turns whole item heights of offset into item steps. Touch moves feed doScroll directly;
 * a release either starts a Scroller fling stepped by flingStep on the main-thread Handler, or
 * snaps at once through finishScrolling, which also tells listeners the scroll ended.
 */
package com.qualazo.app.kindergarten.datepicker.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.qualazo.app.kindergarten.datepicker.wheelview.adapter.WheelViewAdapter;

/**
 * 转轮视图：拖动或快速滑动转动，停下时对齐到最近的项目并通知滚动侦听器
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private int itemHeight;
	private int scrollingOffset;		// 当前项目相对中心的偏移(像素)
	private boolean isScrolling;
	private float lastTouchY;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<View> itemViews = new ArrayList<View>();
	private Paint centerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each row is 40 dp; at density 2.0 that is 80 px.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		centerPaint.setColor(0x33ff8800);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 转动到指定项目，循环时超出范围的编号按项目数取余
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// Double modulo keeps negatives in range: -1 with 10 items gives (-1 + 10) % 10 = 9.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
		int count = itemsCount();
		// One extra row on each side, so rows sliding in at the edges are drawn: 5 visible items
		// draw i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// Rows past either end are skipped, and with no items every row is skipped, so the
				// adapter is never asked.
				continue;
			}
			int slot = i + half;
			View old = slot < itemViews.size() ? itemViews.get(slot) : null;
			View item = viewAdapter.getItem(index, old, null);
			if (old == null) {
				itemViews.add(item);
			}
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, top + i * itemHeight + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are consumed and ignored, which also keeps doScroll from dividing
		// by a zero count.
		if (itemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			handler.removeCallbacks(flingStep);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; the tracker is then recycled and cleared for the
			// next gesture.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A fling needs an actual drag first and a speed above the system minimum; a tap or
			// slow release just snaps.
			if (isScrolling && Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				lastScrollY = 0;
				// The fling starts at 0 with lastScrollY reset, and its range is wide enough to
				// act unbounded.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.post(flingStep);
			} else {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	private Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			doScroll(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, 16);
			} else {
				finishScrolling();
			}
		}
	};

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 对齐到最近的项目，然后通知滚动结束 */
	private void finishScrolling() {
		// Snaps to the nearer row: with itemHeight 80, an offset of 50 adds 30 to reach the next
		// row, while an offset of 30 moves back by -30.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		} else {
			doScroll(-scrollingOffset);
		}
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** 内容向下移动delta像素，越过整个项目时改变当前项目；不循环时停在两端 */
	private void doScroll(int delta) {
		int count = itemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows count: offset 90 with
		// itemHeight 80 gives steps 1 and leaves 10; -90 gives steps -1 and leaves -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else {
			// Non-cyclic wheels clamp the item and recompute steps, so only the rows actually
			// moved are taken out of the offset.
			pos = Math.max(0, Math.min(count - 1, pos));
			steps = currentItem - pos;
		}
		scrollingOffset -= steps * itemHeight;
		// At either end the leftover pull past the edge is dropped, so the first row cannot be
		// dragged below centre nor the last above it.
		if (!isCyclic && (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		currentItem = pos;
		invalidate();
	}
}
