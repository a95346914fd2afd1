/*
 * Robolectric tests of the knowledge article list and its detail screen. They cover pages of 30
 * articles, an age type picked in a popup, a search with no match, and the share from the detail
 * screen. A shadow of MyTools.saveMyBitmap keeps the Bitmap the list hands over when a row is
 * tapped, so the test can prove it is the tapped row's own picture. lastRowSeen imitates the list
 * reaching its end, which is what asks for the next page.
 */
package com.qualazo.app.kindergarten;

import static com.qualazo.app.kindergarten.ForumTest.row;
import static com.qualazo.app.kindergarten.ForumTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.MyTools;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** The knowledge articles, with the share picture and its URL. */
@Config(shadows = KnowledgeTest.SavedPicture.class, instrumentedPackages = "com.qualazo.app.tools")
public class KnowledgeTest extends Harness {

	/** Keeps the picture the app hands to MyTools.saveMyBitmap (the file path is the device's). */
	@Implements(MyTools.class)
	public static class SavedPicture {
		/**
		 * Static, so it outlives a test; the test that checks it sets it to null before building
		 * the screen.
		 */
		static Bitmap saved;

		@Implementation
		protected static void saveMyBitmap(Bitmap bmp) {
			// Only the reference is kept, which lets assertSame check identity rather than equal
			// pixels.
			saved = bmp;
		}
	}

	@Test
	public void articlesByTypePagedDetailsAndShare() throws Exception {
		loginAs("13800000001", "123456");
		SavedPicture.saved = null;
		KnowledgeListActivity screen = Robolectric.buildActivity(KnowledgeListActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
		final ListView lv = list.getRefreshableView();
		// The ListView holds two rows the pull-to-refresh list adds besides the articles, so 30
		// articles give a count of 32 and the first article is row 1.
		waitFor("the articles", () -> lv.getCount() == 30 + 2);
		assertEquals("如何培养孩子的阅读习惯（1）", text(row(lv, 1), R.id.content));

		// an age type from the chooser lists that type's articles
		screen.findViewById(R.id.item_select_btn).performClick();
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type4).performClick();
		assertEquals("四岁知识", ((TextView) screen.findViewById(R.id.typeName)).getText().toString());
		// Fetches the same query directly (type 4, page 1, size 30, empty search) to know the
		// expected titles and their order.
		final JSONArray fours = post(GlobalData.GET_KNOWLEDGES, "securityword", GlobalData.user.getSecurityword(),
				"type", "4", "pageNo", "1", "pageSize", "30", "search", "").getJSONObject("data").getJSONArray("entities");
		waitFor("the type-4 articles", () -> lv.getCount() == fours.length() + 2);
		for (int i = 0; i < fours.length(); i++) {
			// Offset by one because row 0 is the added row before the articles.
			assertEquals(fours.getJSONObject(i).getString("title"), text(row(lv, i + 1), R.id.content));
		}

		// all types again; the last row seen loads the next page, and no page past the last
		screen.findViewById(R.id.item_select_btn).performClick();
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type1).performClick();
		assertEquals("全部", ((TextView) screen.findViewById(R.id.typeName)).getText().toString());
		waitFor("all articles", () -> lv.getCount() == 30 + 2);
		lastRowSeen(list, lv);
		waitFor("page 2", () -> lv.getCount() == 32 + 2);
		lastRowSeen(list, lv);
		// After page 2 brings two more articles (34 rows), a further end-of-list must ask for
		// nothing; the count is rechecked after 300 ms of idle time.
		idleFor(300);
		assertEquals(32 + 2, lv.getCount());

		// the last row, scrolled to, opens its article with its own picture saved for the share
		lv.setSelection(32);
		// The loading placeholder's bitmap; both rows must have replaced it before the pictures
		// are compared.
		final Bitmap loading = ((BitmapDrawable) screen.getDrawable(R.drawable.tools_loading)).getBitmap();
		waitFor("the pictures", () -> picture(row(lv, 32)) != loading && picture(row(lv, 31)) != loading);
		View tapped = row(lv, 32);
		Bitmap shown = picture(tapped);
		// The two pictures differ, so the identity check below can only pass for the tapped row's
		// picture.
		assertTrue(shown != picture(row(lv, 31)));
		lv.performItemClick(tapped, 32, 32);
		assertSame(shown, SavedPicture.saved);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("32", intent.getStringExtra("knowledgeId"));
		String photo = "image/knowledge32.png";
		// The share image URL is COMMON_URL followed by the article's picture path.
		assertEquals(GlobalData.COMMON_URL + photo, intent.getStringExtra("shareImageURL"));
		final KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent)
				.setup().get();
		final String title = "宝宝不爱吃饭怎么办（32）";
		waitFor("the article", () -> title.equals(text(detail.getWindow().getDecorView(), R.id.title)));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.read_time).startsWith("阅读次数:"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.source).startsWith("来自:"));

		// the share through the one-key share stand-in
		detail.findViewById(R.id.share_btn).performClick();
		assertTrue(!OnekeyShare.lastShared.isEmpty());
		// Each ShareParams recorded must carry the title, the picture URL, and a knowledgeShare.do
		// URL built from the same knowledgeId the list passed.
		for (Platform.ShareParams shared : OnekeyShare.lastShared) {
			assertEquals(title, shared.getTitle());
			assertEquals(GlobalData.COMMON_URL + photo, shared.getImageUrl());
			assertEquals(GlobalData.COMMON_URL + "knowledgeShare.do?knowledgeId=" + intent.getStringExtra("knowledgeId"),
					shared.getUrl());
		}
	}

	@Test
	public void searchWithNoMatchEmptiesTheList() throws Exception {
		loginAs("13800000001", "123456");
		KnowledgeListActivity screen = Robolectric.buildActivity(KnowledgeListActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		waitFor("the articles", () -> lv.getCount() == 32);
		((EditText) screen.findViewById(R.id.select_et)).setText("没有这样的知识");
		screen.findViewById(R.id.select_btn).performClick();
		waitFor("no result", () -> "没有找到相关知识".equals(ShadowToast.getTextOfLatestToast()));
		// Only the two added rows remain, and no screen is opened.
		assertEquals(2, lv.getCount());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theLastRowSeenBeforeTheFirstReplyAsksForNoPage() throws Exception {
		loginAs("13800000001", "123456");
		final ListView lv;
		// Building the screen and reporting its end both happen inside a block synchronized on
		// server; this is how the test places the end-of-list report before page 1's reply, as its
		// name says.
		synchronized (server) {
			KnowledgeListActivity screen = Robolectric.buildActivity(KnowledgeListActivity.class).setup().get();
			lv = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
			lastRowSeen((PullToRefreshListView) screen.findViewById(R.id.list), lv);
		}
		waitFor("the articles", () -> lv.getCount() == 32);
		// Gives any second request 300 ms to land; the count must stay at 30 articles plus 2.
		idleFor(300);
		assertEquals(32, lv.getCount());
	}

	private static Bitmap picture(View row) {
		// Assumes head_image holds a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.head_image)).getDrawable()).getBitmap();
	}

	/** Scrolls to the end and stops, as the list reports to its last-item listener. */
	private static void lastRowSeen(PullToRefreshListView list, ListView lv) {
		// Reports the first visible row as 0 with all rows visible, which puts the last row on
		// screen; the idle state change that follows is when the list tells its last-item
		// listener.
		list.onScroll(lv, 0, lv.getCount(), lv.getCount());
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
