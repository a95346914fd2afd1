/*
 * Robolectric tests of the notices screen opened from the kindergarten home, using native graphics
 * mode. It opens on the current month with 30 notices, and a month is picked by dragging the year
 * and month wheels of a popup. The tests cover a long notice folding and unfolding, an empty
 * month, a cancelled pick, and replies to superseded requests being dropped. turn and choose
 * imitate the finger, and refresh calls the list's private refresh listener through reflection.
 */
package com.qualazo.app.kindergarten;

import static com.qualazo.app.kindergarten.KindergartenHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualazo.app.Harness;
import com.qualazo.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.YearMonth;

/** MsgActivity: the school's notices of a month chosen on the date wheels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsgTest extends Harness {

	private static MsgActivity open() throws Exception {
		Intent intent = KindergartenHomeTest.open(KindergartenHomeTest.home(), R.id.msg_btn);
		assertEquals("1", intent.getStringExtra("schoolId"));
		return Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
	}

	private static ListView rowsOf(MsgActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	private static ListAdapter adapter(MsgActivity a) {
		ListAdapter adapter = rowsOf(a).getAdapter();
		// The pull-to-refresh list wraps the screen's adapter in a HeaderViewListAdapter;
		// unwrapping it makes counts the notices alone, unlike the +2 counts in KnowledgeTest.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(MsgActivity a) {
		// Zero while no adapter is set yet.
		return adapter(a) == null ? 0 : adapter(a).getCount();
	}

	/** Drags a wheel of the date popup up by the given number of items, as a finger would. */
	private static void turn(View wheel, int items) {
		// One wheel item is 40 dp in pixels; at density 2 that is 80.
		int item = (int) (40 * wheel.getResources().getDisplayMetrics().density);
		long t = SystemClock.uptimeMillis();
		float y = 200;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Each move lifts the finger one item, 500 ms after the last, and the release happens at
		// the final position.
		for (int i = 1; i <= items; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 10, y - i * item, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * items + 500, MotionEvent.ACTION_UP, 10, y - items * item, 0));
	}

	/** Opens the date popup, turns the year and month wheels and confirms. */
	private static void choose(MsgActivity a, int years, int months) {
		a.findViewById(R.id.province_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		turn(content.findViewById(R.id.year), years);
		turn(content.findViewById(R.id.month), months);
		content.findViewById(R.id.ok).performClick();
		// Confirming with ok must also close the popup.
		assertTrue(!popup.isShowing());
	}

	/** Calls the refresh handler the screen set, as a finished pull from the top does. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void refresh(MsgActivity a) throws Exception {
		// Reads PullToRefreshBase's private mOnRefreshListener, so this breaks if the library
		// renames that field.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(a.findViewById(R.id.list))).onRefresh((PullToRefreshBase) a.findViewById(R.id.list));
	}

	@Test
	public void showsThisMonthAnotherMonthAndUnfoldsALongNotice() throws Exception {
		final MsgActivity a = open();
		YearMonth now = YearMonth.now();
		// The title uses YearMonth's own text form, year and two-digit month.
		assertEquals(now.toString(), text(a, R.id.title_date));
		waitFor("this month's first page", () -> count(a) == 30);
		// Without this idle the rows are not laid out and getChildCount finds none to search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // lays the rows out

		ListView rows = rowsOf(a);
		View longRow = null;
		// Takes the first laid-out row whose tv_all is visible, which marks a long notice; with
		// none, longRow stays null and the next line throws.
		for (int i = 0; i < rows.getChildCount() && longRow == null; i++) {
			View all = rows.getChildAt(i).findViewById(R.id.tv_all);
			if (all != null && all.getVisibility() == View.VISIBLE) {
				longRow = rows.getChildAt(i);
			}
		}
		TextView content = (TextView) longRow.findViewById(R.id.content);
		TextView all = (TextView) longRow.findViewById(R.id.tv_all);
		String folded = content.getText().toString();
		// Folding ends the text with "..."; two clicks must restore exactly the same folded text.
		assertTrue(folded.endsWith("..."));
		all.performClick();
		assertEquals("收起", all.getText().toString());
		assertTrue(!folded.contains("谢谢配合。") && content.getText().toString().contains("谢谢配合。"));
		all.performClick();
		assertEquals("全部", all.getText().toString());
		assertEquals(folded, content.getText().toString());

		YearMonth next = now.plusMonths(1);
		// The year wheel turns by the year difference, which is 1 only when the next month falls
		// in the next year.
		choose(a, next.getYear() - now.getYear(), 1);
		assertEquals(next.toString(), text(a, R.id.title_date));
		waitFor("next month's notices", () -> count(a) == 2);
		View first = adapter(a).getView(0, null, rowsOf(a));
		assertEquals("本月第一周举行家长开放日。", ((TextView) first.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void aMonthWithoutNoticesSaysSo() throws Exception {
		final MsgActivity a = open();
		waitFor("this month's notices", () -> count(a) == 30);
		// One year ahead on the year wheel with the month wheel unturned gives a month with no
		// notices.
		choose(a, 1, 0);
		assertEquals(YearMonth.now().plusYears(1).toString(), text(a, R.id.title_date));
		waitFor("the hint", () -> "暂无相应信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(a));
	}

	@Test
	public void cancelKeepsTheMonthShown() throws Exception {
		final MsgActivity a = open();
		waitFor("this month's notices", () -> count(a) == 30);
		a.findViewById(R.id.province_btn).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		turn(content.findViewById(R.id.month), 1);
		content.findViewById(R.id.cancel).performClick();
		// Keeps the current adapter so the wait below can tell when the refresh has replaced it.
		final ListAdapter before = adapter(a);
		refresh(a);
		waitFor("the refresh", () -> adapter(a) != before);
		// The refresh loaded the shown month, not the month left on the cancelled wheel.
		assertEquals(YearMonth.now().toString(), text(a, R.id.title_date));
		assertEquals(30, count(a));
	}

	@Test
	public void onlyTheLatestRequestFillsTheList() throws Exception {
		Intent intent = KindergartenHomeTest.open(KindergartenHomeTest.home(), R.id.msg_btn);
		final MsgActivity a;
		// the last row seen while page 1 is awaited asks for no other page
		synchronized (server) {
			a = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
			PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list);
			// Before page 1 only the two added rows exist, so a total of 2 with 2 visible puts the
			// last row on screen.
			list.onScroll(rowsOf(a), 0, 2, 2);
			list.onScrollStateChanged(rowsOf(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		waitFor("this month's first page", () -> count(a) == 30);
		idleFor(300);
		assertEquals(30, count(a));

		// a month picked while a refresh is awaited: the refresh's reply is dropped
		YearMonth now = YearMonth.now(), next = now.plusMonths(1);
		// The refresh is asked for before the month is chosen, both inside the block; only the
		// later request's notices may fill the list.
		synchronized (server) {
			refresh(a);
			choose(a, next.getYear() - now.getYear(), 1);
		}
		waitFor("next month's notices", () -> count(a) == 2);
		// Leaves time for a late reply to the refresh; the list must still show next month's two
		// notices.
		idleFor(300);
		assertEquals(2, count(a));
		View first = adapter(a).getView(0, null, rowsOf(a));
		assertEquals("本月第一周举行家长开放日。", ((TextView) first.findViewById(R.id.content)).getText().toString());
	}
}
