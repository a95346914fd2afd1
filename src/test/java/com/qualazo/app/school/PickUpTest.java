/*
 * Robolectric tests of PickUpActivity opened for school 1 on a given date: a parent or a guest
 * chooses a child, the direction is set, and the pick-up is confirmed with a password dialog.
 * Native graphics mode gives the check and direction images real bitmaps, so selection is read
 * from the colour of one pixel compared with ORANGE. The direction is changed by button clicks and
 * by synthetic swipes below the next button. One test also scans every captured log message for
 * the password and the securityword.
 */
package com.qualazo.app.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.app.Harness;
import com.qualazo.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** PickUpActivity: a parent's or a guest's pick-up of a child at school 1. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickUpTest extends Harness {
	/**
	 * Opaque colour of a selected check or direction image.
	 */
	private static final int ORANGE = 0xFFFF8C00;

	/**
	 * Supplies the schoolId and date extras that every test here opens the screen with.
	 */
	private static PickUpActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickUpActivity.class);
		intent.putExtra("schoolId", "1");
		intent.putExtra("date", "2024-01-01");
		return Robolectric.buildActivity(PickUpActivity.class, intent).setup().get();
	}

	private static ListView listOf(PickUpActivity a, final int rows) {
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor("the children", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Requires the image to hold a BitmapDrawable of at least 25 by 25 pixels, since it samples
	 * the pixel at (24, 24).
	 */
	private static int colorOf(View a, int id) {
		ImageView image = (ImageView) a.findViewById(id);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
	}

	/**
	 * The swipe is placed 20 pixels below the bottom of the next button's grandparent, in window
	 * coordinates. It is only a DOWN and an UP 100 ms apart that differ in x, with no MOVE events
	 * in between.
	 */
	private static void swipe(PickUpActivity a, float fromX, float toX) {
		View below = (View) a.findViewById(R.id.next).getParent().getParent();
		int[] at = new int[2];
		below.getLocationInWindow(at);
		float y = at[1] + below.getHeight() + 20;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/**
	 * Fills the password of the latest dialog and presses ok; it returns the dialog so that a
	 * caller can check it stays open after a refusal.
	 */
	private static Dialog enterPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	@Test
	public void parentPicksUpAChild() throws Exception {
		loginAs("13800000001", "123456");
		final PickUpActivity a = open();
		ListView list = listOf(a, 1);
		assertEquals("王小明", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		assertTrue(colorOf(row(list, 0), R.id.check) != ORANGE);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(ORANGE, colorOf(row(list, 0), R.id.check));

		// With nothing clicked yet, goToSchool is the selected direction.
		assertEquals(ORANGE, colorOf(a.getWindow().getDecorView(), R.id.goToSchool));
		a.findViewById(R.id.schoolIsOver).performClick();
		assertEquals(ORANGE, colorOf(a.getWindow().getDecorView(), R.id.schoolIsOver));
		assertTrue(colorOf(a.getWindow().getDecorView(), R.id.goToSchool) != ORANGE);
		// Runs the main thread's queued work first, so the window positions that `swipe` reads are
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		// Swiping right from 100 to 250 selects goToSchool again; swiping left from 250 to 100
		// selects schoolIsOver.
		swipe(a, 100, 250);
		assertEquals(ORANGE, colorOf(a.getWindow().getDecorView(), R.id.goToSchool));
		assertTrue(colorOf(a.getWindow().getDecorView(), R.id.schoolIsOver) != ORANGE);
		swipe(a, 250, 100);
		assertEquals(ORANGE, colorOf(a.getWindow().getDecorView(), R.id.schoolIsOver));

		a.findViewById(R.id.next).performClick();
		enterPassword("111111");
		waitFor("the pick-up", () -> a.isFinishing());
		assertEquals("接送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickUpPasswordAndSecuritywordStayOutOfTheLog() throws Exception {
		String securityword = loginAs("13800000001", "123456").getSecurityword();
		final PickUpActivity a = open();
		ListView list = listOf(a, 1);
		list.performItemClick(row(list, 0), 0, 0);
		a.findViewById(R.id.next).performClick();
		enterPassword("111111");
		waitFor("the pick-up", () -> a.isFinishing());
		// Every log message captured during the pick-up must contain neither the typed password
		// nor the user's securityword.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("111111") || item.msg.contains(securityword));
		}
	}

	@Test
	public void guestPicksUpAChildByName() {
		// With no login, the screen asks for the child's name: name entry is shown, and both the
		// choose-child label and the next button are hidden.
		final PickUpActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.pushChildNameLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_choice_child).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.next).getVisibility());
		((EditText) a.findViewById(R.id.childName)).setText("王小明");
		a.findViewById(R.id.confirm).performClick();
		ListView list = listOf(a, 1);
		// A guest's rows have no check image, and clicking a row goes straight to the password
		// dialog.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.check).getVisibility());
		list.performItemClick(row(list, 0), 0, 0);
		enterPassword("111111");
		waitFor("the pick-up", () -> a.isFinishing());
		assertEquals("接送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickUpRefusals() throws Exception {
		loginAs("13800000001", "123456");
		final PickUpActivity a = open();
		ListView list = listOf(a, 1);
		// Pressing next before any child is chosen is refused with a toast.
		a.findViewById(R.id.next).performClick();
		assertEquals("请选择孩子", ShadowToast.getTextOfLatestToast());
		list.performItemClick(row(list, 0), 0, 0);
		a.findViewById(R.id.next).performClick();
		// Keeps the first dialog, so that after the wrong password the test can show it is still
		// open and the screen is not finishing.
		Dialog dialog = enterPassword("");
		assertEquals("请输入接送密码", ShadowToast.getTextOfLatestToast());
		enterPassword("222222");
		waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());

		// a parent with no child at this school, and a guest, type a name
		loginAs("13800000002", "123456");
		final PickUpActivity b = open();
		// A parent with no child at this school also gets name entry; it appears only after
		// loading, hence the wait.
		waitFor("name entry", () -> b.findViewById(R.id.pushChildNameLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, b.findViewById(R.id.next).getVisibility());
		b.findViewById(R.id.confirm).performClick();
		assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());
		((EditText) b.findViewById(R.id.childName)).setText("王小红");
		b.findViewById(R.id.confirm).performClick();
		waitFor("no such child", () -> "无相关孩子信息".equals(ShadowToast.getTextOfLatestToast()));
		// After the no-such-child toast the list is empty.
		assertEquals(0, ((ListView) b.findViewById(R.id.list)).getAdapter().getCount());
	}
}
