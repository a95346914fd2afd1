/*
 * Tests for the school forum: paging, praising, post details, full-size photos and search, all
 * against the server replacement with real activities. The screens share data through the static
 * ForumActivity.bean, which the tests read to count loaded posts. Pulls are simulated by calling
 * the list's registered refresh listener through reflection. Rows are read from laid-out list
 * children, so row(list, position) uses adapter positions, which include the list's extra views.
 */
package com.qualazo.app.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The school's forum, and the lit dot of the big photos. */
public class ForumTest extends Harness {

	@Test
	public void postsPagingPraiseDetailsPhotosAndSearch() throws Exception {
		loginAs("13800000001", "123456");
		final ForumActivity forum = open(ForumActivity.class, new Intent().putExtra("schoolId", "1"));
		final PullToRefreshListView list = (PullToRefreshListView) forum.findViewById(R.id.list);
		// Page one holds 30 posts, and the list counts two extra views besides them.
		waitFor("the posts", () -> list.getRefreshableView().getCount() == 30 + 2);
		// row 2 of the list is post 2 (position 0 is the pull-to-refresh header)
		View row = row(list.getRefreshableView(), 2);
		assertEquals("陈妈妈", text(row, R.id.name));
		assertEquals("孩子最近午睡很好，谢谢老师（第2帖）", text(row, R.id.data));
		assertEquals("2", text(row, R.id.praise));

		// pulling up appends the next page; one more pull finds none
		pullUp(list);
		// Page two adds 3 posts to the 30 already loaded.
		waitFor("page 2", () -> ForumActivity.bean.getEntities().size() == 33);
		pullUp(list);
		// An empty page leaves the loaded posts as they were and only shows a toast.
		waitFor("the end", () -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(33, ForumActivity.bean.getEntities().size());

		// a praise lights the icon and counts up; its undoing counts back
		row(list.getRefreshableView(), 2).findViewById(R.id.praise_image).performClick();
		waitFor("the praise", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		row = row(list.getRefreshableView(), 2);
		assertEquals("3", text(row, R.id.praise));
		assertIcon(R.drawable.praise_click, row.findViewById(R.id.praise_image));
		row.findViewById(R.id.praise_image).performClick();
		waitFor("the undoing", () -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		row = row(list.getRefreshableView(), 2);
		assertEquals("2", text(row, R.id.praise));
		assertIcon(R.drawable.praise_default, row.findViewById(R.id.praise_image));

		// post 3 opens in full; its third photo opens full-size with the third dot lit
		ListView lv = list.getRefreshableView();
		// Adapter position 3 is post 3.
		lv.performItemClick(row(lv, 3), 3, 3);
		ForumDetailsActivity details = open(ForumDetailsActivity.class, shadowOf(forum).getNextStartedActivity());
		assertEquals("王妈妈", text(details.getWindow().getDecorView(), R.id.name));
		assertEquals("分享一下周末去公园的照片（第3帖）", text(details.getWindow().getDecorView(), R.id.data));
		GridView grid = (GridView) details.findViewById(R.id.noScrollgridview);
		assertEquals(3, grid.getCount());
		// Tapping the third photo opens the full-size view at page index 2.
		grid.performItemClick(row(grid, 2), 2, 0);
		ForumListBigImageActivity big = open(ForumListBigImageActivity.class,
				shadowOf(details).getNextStartedActivity());
		ViewPager pager = (ViewPager) big.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) big.findViewById(R.id.ovalLayout1);
		assertEquals(2, pager.getCurrentItem());
		assertLitDot(dots, 2);
		// Moving the pager moves the lit dot with it.
		pager.setCurrentItem(0);
		assertLitDot(dots, 0);
		pager.setCurrentItem(1);
		assertLitDot(dots, 1);

		// search finds the posts with the text and opens one
		forum.findViewById(R.id.select_btn).performClick();
		ForumSelectActivity select = open(ForumSelectActivity.class, shadowOf(forum).getNextStartedActivity());
		((EditText) select.findViewById(R.id.select_et)).setText("第3帖");
		select.findViewById(R.id.select_btn).performClick();
		final ListView found = (ListView) select.findViewById(R.id.list);
		waitFor("the search", () -> found.getCount() == 1);
		found.performItemClick(row(found, 0), 0, 0);
		ForumSelectDetailsActivity one = open(ForumSelectDetailsActivity.class,
				shadowOf(select).getNextStartedActivity());
		assertEquals("分享一下周末去公园的照片（第3帖）", text(one.getWindow().getDecorView(), R.id.data));
	}

	@Test
	public void refusalsAndEmptyResults() throws Exception {
		// a guest reads the posts but may not praise: icon and count stay
		ForumActivity forum = open(ForumActivity.class, new Intent().putExtra("schoolId", "1"));
		// A guest still gets the 30 posts plus the two extra views.
		final ListView lv = ((PullToRefreshListView) forum.findViewById(R.id.list)).getRefreshableView();
		waitFor("the posts", () -> lv.getCount() == 32);
		View row = row(lv, 1);
		assertEquals("2", text(row, R.id.praise));
		row.findViewById(R.id.praise_image).performClick();
		// The wording of the refusal is not checked, only that some toast appeared.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		row = row(lv, 1);
		assertEquals("2", text(row, R.id.praise));
		assertIcon(R.drawable.praise_default, row.findViewById(R.id.praise_image));

		// a search that matches nothing says so
		loginAs("13800000001", "123456");
		ForumSelectActivity select = open(ForumSelectActivity.class, new Intent().putExtra("schoolId", "1"));
		((EditText) select.findViewById(R.id.select_et)).setText("没有这样的帖子");
		select.findViewById(R.id.select_btn).performClick();
		waitFor("no result", () -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) select.findViewById(R.id.list)).getCount());
	}

	@Test
	public void aFailedPullUpLosesNoPageAndRowsOpenDuringAPullDown() throws Exception {
		loginAs("13800000001", "123456");
		ForumActivity forum = open(ForumActivity.class, new Intent().putExtra("schoolId", "1"));
		final PullToRefreshListView list = (PullToRefreshListView) forum.findViewById(R.id.list);
		final ListView lv = list.getRefreshableView();
		waitFor("the posts", () -> lv.getCount() == 32);

		// a pull-up that fails (the address is not served) leaves page 2 to the next one
		String url = GlobalData.GET_SCHOOL_BBS;
		// A static address is swapped, and the finally block restores it so later pulls and tests
		// use the served one.
		GlobalData.GET_SCHOOL_BBS = GlobalData.COMMON_URL + "noSuchPage.do";
		try {
			pullUp(list);
			// The failure is seen through the app's log entry under the tag bbtong.
			waitFor("the failure", () -> ShadowLog.getLogsForTag("bbtong").stream().anyMatch(l -> "onFailure".equals(l.msg)));
		} finally {
			GlobalData.GET_SCHOOL_BBS = url;
		}
		// Page two still loads on the next pull, so the failed pull did not move the page counter.
		pullUp(list);
		waitFor("page 2", () -> ForumActivity.bean.getEntities().size() == 33);

		// a row tapped while the pull-down's reply is awaited opens that row's post
		synchronized (server) {
			// The row is tapped before the reload's reply is handled, so position 2 must still
			// open page one's post 2.
			pullDown(list);
			lv.performItemClick(row(lv, 2), 2, 2);
			ForumDetailsActivity details = open(ForumDetailsActivity.class, shadowOf(forum).getNextStartedActivity());
			assertEquals("孩子最近午睡很好，谢谢老师（第2帖）", text(details.getWindow().getDecorView(), R.id.data));
		}
		// The reload replaces the loaded posts with page one alone, so the count drops from 33 to
		// 30.
		waitFor("page 1 again", () -> ForumActivity.bean.getEntities().size() == 30);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass keeps the given intent's extras, so an intent taken from a started screen opens
		// with them.
		return Robolectric.buildActivity(type, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	/** The row view shown for an adapter position, after the list has been laid out. */
	static View row(android.widget.AbsListView lv, int position) {
		// Runs posted work first, then lays the list out at 480x800 so its children exist. A
		// position outside the visible range gives null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertIcon(int drawable, View image) {
		// Drawables inflated from the same resource share one constant state, which lets the
		// identity check tell the icons apart.
		assertSame(image.getContext().getDrawable(drawable).getConstantState(),
				((ImageView) image).getDrawable().getConstantState());
	}

	private static void assertLitDot(LinearLayout dots, int lit) {
		// Runs pending page-change callbacks before the dots are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals("dot " + i, i == lit ? dots.getContext().getDrawable(R.drawable.banner_dot_focused).getConstantState()
					: dots.getContext().getDrawable(R.drawable.banner_dot_normal).getConstantState(),
					dots.getChildAt(i).getBackground().getConstantState());
		}
	}

	/** Calls the pull-up handler the screen set, as a finished pull from the end does. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// Reads the private listener field of PullToRefreshBase. If the screen registered no
		// two-way listener, the field is null and the call throws. No scrolling or animation takes
		// place.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullUpToRefresh(list);
	}

	/** Calls the pull-down handler the screen set, as a finished pull from the top does. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void pullDown(PullToRefreshListView list) throws Exception {
		// Same lookup as pullUp, calling the pull-down handler instead.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullDownToRefresh(list);
	}
}
