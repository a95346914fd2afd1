/*
 * Robolectric tests of the notice dot on the kindergarten home, driven by JPush custom messages.
 * Text "1" shows the dot, and opening the notices hides it and sets GlobalData.pushMessageType
 * back to 0. On a paused page the type is recorded but the dot appears only on resume. Text that
 * is not a number leaves type and dot unchanged, and type "2" hides the dot.
 */
package com.qualazo.app.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

/** The notice dot on the kindergarten home: set by a pushed message, cleared by opening the notices. */
public class PushTest extends Harness {

	@Test
	public void aPushedMessageShowsTheDotAndTheNoticesClearIt() throws Exception {
		final KindergartenHomeActivity a = KindergartenHomeTest.home();
		final View dot = a.findViewById(R.id.messageTips);
		assertEquals(View.GONE, dot.getVisibility());
		JPushInterface.sendCustomMessage(a, "1", "");
		waitFor("the dot", () -> dot.getVisibility() == View.VISIBLE);

		Intent intent = KindergartenHomeTest.open(a, R.id.msg_btn);
		assertEquals(MsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(View.GONE, dot.getVisibility());
		// Opening the notices also resets the shared global type, not only the view.
		assertEquals(0, GlobalData.pushMessageType);
	}

	@Test
	public void theDotFollowsTheLastMessageTypeAndWaitsForTheReturn() throws Exception {
		loginAs("13800000001", "123456");
		ActivityController<KindergartenHomeActivity> c = Robolectric.buildActivity(KindergartenHomeActivity.class).setup();
		View dot = c.get().findViewById(R.id.messageTips);
		// away from the page: shown on the return
		c.pause();
		JPushInterface.sendCustomMessage(c.get(), "1", "");
		// Runs the queued main-thread work so the message is handled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GlobalData.pushMessageType);
		assertEquals(View.GONE, dot.getVisibility());
		c.resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		// a text that is no type changes nothing
		JPushInterface.sendCustomMessage(c.get(), "新通知", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GlobalData.pushMessageType);
		assertEquals(View.VISIBLE, dot.getVisibility());
		// another type hides it
		JPushInterface.sendCustomMessage(c.get(), "2", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, GlobalData.pushMessageType);
		assertEquals(View.GONE, dot.getVisibility());
	}
}
