package com.qualazo.app.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualazo.app.Harness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps of the login/my tests: start a screen, type, click, wait for a toast or the next screen. */
public abstract class Screens extends Harness {
	/**
	 * Builds the activity with setup(), which runs it through create, start and resume, so its
	 * views exist and their listeners are set when it returns.
	 */
	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Uses a plain intent with no extras, for screens that need none.
	 */
	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Waits for the next screen a started and checks that it is c. */
	protected static Intent next(Activity a, Class<?> c) {
		Intent[] got = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes one start.
		// The array carries the intent out of the lambda.
		waitFor(c.getSimpleName(), () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(c.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the toast, then forgets the toasts shown so far. */
	protected static void toast(String text) {
		// Matches the exact text, trailing spaces included.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast so a later call for the same text cannot match this one.
		ShadowToast.reset();
	}
}
