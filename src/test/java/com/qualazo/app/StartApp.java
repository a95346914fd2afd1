/*
 * Starts the app as a launcher would, inside Robolectric and against the server replacement, then
 * follows at most one screen change. The test advances the paused main looper's clock and also
 * waits in real time, so delayed posts run and network replies arrive. It prints the class of the
 * screen it ends on and every non-empty text in that screen's visible views. It then draws the
 * window into a bitmap and writes it to target/start-screen.png.
 */
package com.qualazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, with Robolectric as its host (README: "Start the app"): launches the manifest's
 * launcher activity against the server replacement, lets it run on to the screen it opens, prints that
 * screen and its visible texts, and saves a picture of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends Harness {

	@Test
	public void start() throws Exception {
		// The launch intent comes from the manifest, so the starting activity is not named here.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start and resume, so it is on screen before
		// the clocks advance.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("started: " + activity.getClass().getName());
		// Moves the looper's clock ahead by 3 s so delayed posts are due, then gives 1 s of real
		// time for replies from the server replacement.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		idleFor(1000);
		// getNextStartedActivity removes the intent it returns, and only this one hop is followed.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			idleFor(1000);
		}
		System.out.println("screen: " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// A window that was never laid out gets 720x1280 pixels, which is the 360x640 dp of the
		// @Config qualifiers at xhdpi's factor of 2. Without this step, createBitmap would be
		// asked for a zero width.
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 720, 1280);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
