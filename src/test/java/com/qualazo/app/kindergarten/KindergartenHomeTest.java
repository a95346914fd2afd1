/*
 * Robolectric tests of the kindergarten home page for a logged-in parent. They check the first
 * child's name, class and school, and that the banner dots match the number of banners the server
 * lists for that school. They also cover switching to the other child through a popup list, and
 * the toast and finish for an account with no children. The static helpers text, home and open are
 * reused by the other kindergarten tests to build this page and read the Intent a button starts.
 */
package com.qualazo.app.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** KindergartenHomeActivity: the kindergarten tab of a logged-in parent. */
public class KindergartenHomeTest extends Harness {

	/**
	 * Casts the found view to TextView, so an id that is absent or not a TextView throws instead
	 * of returning a value.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs the parent in and opens the kindergarten home, waiting for the first child. */
	static KindergartenHomeActivity home() throws Exception {
		loginAs("13800000001", "123456");
		// setup() drives the activity through create, start and resume, which is where the page
		// starts loading its children.
		final KindergartenHomeActivity a = Robolectric.buildActivity(KindergartenHomeActivity.class).setup().get();
		// Callers get the page only after the first child's name is shown, that is, after the
		// reply has filled it, not the empty layout.
		waitFor("the first child", () -> "王小明".equals(text(a, R.id.childNameText)));
		return a;
	}

	/** Clicks a button of the page and returns the Intent it started. */
	static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so it is null when the
		// click started nothing; MonitorTest relies on that.
		return shadowOf(a).getNextStartedActivity();
	}

	private static int banners(String schoolId) throws Exception {
		// Asks the server the page itself uses for the school's banners and counts the data array,
		// giving the expected number of dots; GlobalData.user must already be logged in.
		return post(GlobalData.GET_SCHOOL_BANNERS, "securityword", GlobalData.user.getSecurityword(),
				"schoolId", schoolId).getJSONArray("data").length();
	}

	@Test
	public void showsTheFirstChildAndSwitchesToTheOther() throws Exception {
		final KindergartenHomeActivity a = home();
		assertEquals("王小明", text(a, R.id.childNameText2));
		assertEquals("小一班", text(a, R.id.class_name));
		assertEquals("阳光幼儿园", text(a, R.id.kindergartenName));
		final LinearLayout dots = (LinearLayout) a.findViewById(R.id.ovalLayout);
		final int school1 = banners("1");
		// One dot per banner, so the dot count must equal the banner count.
		waitFor("school 1's banners", () -> dots.getChildCount() == school1);
		assertTrue(school1 > 1);

		a.findViewById(R.id.name_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Builds row 1, the second child, with no recycled view, so its name can be read without
		// laying out the popup.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
		list.performItemClick(row, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("王小红", text(a, R.id.childNameText));
		assertEquals("王小红", text(a, R.id.childNameText2));
		assertEquals("中二班", text(a, R.id.class_name));
		assertEquals("彩虹幼儿园", text(a, R.id.kindergartenName));
		// The old dots are cleared first so the wait below can pass only once school 2's dots are
		// drawn, even if both schools had the same banner count.
		dots.removeAllViews();
		final int school2 = banners("2");
		waitFor("school 2's banners", () -> dots.getChildCount() == school2);
		// The recipe button must now carry the selected child's school, "2", not the first
		// child's.
		assertEquals("2", open(a, R.id.recipe_btn).getStringExtra("schoolId"));
	}

	@Test
	public void aParentWithoutChildrenIsToldToContactTheSchool() throws Exception {
		loginAs("13800000002", "123456");
		final KindergartenHomeActivity a = Robolectric.buildActivity(KindergartenHomeActivity.class).setup().get();
		waitFor("the hint", () -> "请联系工作人员，绑定孩子".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}
}
