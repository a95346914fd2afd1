/*
 * Robolectric tests of the class syllabus screen. It opens on today, moves one day with the arrow
 * buttons or a horizontal swipe, and hides the arrow at Monday and at Sunday. A day beyond the
 * days in the reply shows an empty morning. The third test serves that reply from a local JDK
 * HttpServer, points GlobalData.GET_SCHOOL_KC at it, and restores both in finally.
 */
package com.qualazo.app.kindergarten;

import static com.qualazo.app.kindergarten.KindergartenHomeTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.tools.GlobalData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.Calendar;

/** SyllabusActivity: a class's courses, day by day from Monday to Sunday. */
public class SyllabusTest extends Harness {
	/**
	 * Index 0 is Monday; MORNINGS holds the expected morning course for the same index.
	 */
	private static final String[] DAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	private static final String[] MORNINGS = {"语言：小班儿歌", "数学：认识数字", "科学：小实验", "英语：问好",
			"社会：认识交通", "放假", "放假"};

	private static SyllabusActivity open() throws Exception {
		Intent intent = KindergartenHomeTest.open(KindergartenHomeTest.home(), R.id.syllabus_btn);
		final SyllabusActivity a = Robolectric.buildActivity(SyllabusActivity.class, intent).setup().get();
		waitFor("the courses", () -> text(a, R.id.forenoon_text).length() > 0);
		return a;
	}

	/** Monday = 0 */
	private static int today() {
		// Calendar counts Sunday as 1 to Saturday as 7, so adding 5 and taking mod 7 maps Monday 2
		// to 0, Saturday 7 to 5 and Sunday 1 to 6.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	private static void assertDay(SyllabusActivity a, int day) {
		assertEquals(DAYS[day], text(a, R.id.title));
		assertEquals(MORNINGS[day], text(a, R.id.forenoon_text));
	}

	private static void swipe(SyllabusActivity a, float fromX, float toX) {
		int[] at = new int[2];
		View forenoon = a.findViewById(R.id.forenoon_text);
		forenoon.getLocationInWindow(at);
		// Touches 5 px below the top of the morning text, in window coordinates.
		float y = at[1] + 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up 100 ms apart with no moves; going 50 to 250 steps back a day and 250 to
		// 50 steps forward.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void showsTodayAndMovesBetweenDays() throws Exception {
		SyllabusActivity a = open();
		assertEquals("孩子班级:小一班", text(a, R.id.classtext));
		assertEquals("班主任:李老师", text(a, R.id.name));
		int day = today();
		assertDay(a, day);
		// Moves forward unless today is Sunday (6), which has no next day.
		int step = day < 6 ? 1 : -1;
		a.findViewById(step > 0 ? R.id.right_btn : R.id.left_btn).performClick();
		assertDay(a, day + step);
		swipe(a, step > 0 ? 50 : 250, step > 0 ? 250 : 50);
		assertDay(a, day);
		swipe(a, step > 0 ? 250 : 50, step > 0 ? 50 : 250);
		assertDay(a, day + step);
	}

	@Test
	public void theWeekEndsOnMondayAndSunday() throws Exception {
		SyllabusActivity a = open();
		// Steps back to Monday first, so the six forward steps always end on Sunday.
		for (int i = today(); i > 0; i--) {
			a.findViewById(R.id.left_btn).performClick();
		}
		for (int i = 0; i < 6; i++) {
			a.findViewById(R.id.right_btn).performClick();
		}
		assertDay(a, 6);
		assertEquals(View.GONE, a.findViewById(R.id.right_btn).getVisibility());
		// A forward swipe on Sunday must keep Sunday.
		swipe(a, 250, 50);
		assertDay(a, 6);
		for (int i = 0; i < 6; i++) {
			a.findViewById(R.id.left_btn).performClick();
		}
		assertDay(a, 0);
		assertEquals(View.GONE, a.findViewById(R.id.left_btn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.right_btn).getVisibility());
		swipe(a, 50, 250);
		assertDay(a, 0);
	}

	@Test
	public void aDayBeyondTheRepliedDaysShowsNoCourses() throws Exception {
		// a class with courses from Monday to Friday only
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			// Builds five objects holding only "morning", Monday to Friday, joined with commas.
			days.append(i == 0 ? "" : ",").append("{\"morning\":\"").append(MORNINGS[i]).append("\"}");
		}
		final byte[] reply = ("{\"status\":\"10000\",\"data\":[" + days + "]}").getBytes("UTF-8");
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer week = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same body, with status 200 and its exact length.
		week.createContext("/", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		week.start();
		String url = GlobalData.GET_SCHOOL_KC;
		// The static URL is overwritten for this test only; finally puts the old one back so later
		// tests are not affected.
		GlobalData.GET_SCHOOL_KC = "http://127.0.0.1:" + week.getAddress().getPort() + "/getSchoolKC.do";
		try {
			final SyllabusActivity a = Robolectric.buildActivity(SyllabusActivity.class,
					new Intent().putExtra("gradeId", "1")).setup().get();
			waitFor("the courses", () -> text(a, R.id.title).length() > 0);
			// Six back steps reach Monday from any day, then four forward steps reach Friday,
			// index 4, which the next assert checks.
			for (int i = 0; i < 6; i++) {
				a.findViewById(R.id.left_btn).performClick();
			}
			for (int i = 0; i < 4; i++) {
				a.findViewById(R.id.right_btn).performClick();
			}
			assertDay(a, 4);
			a.findViewById(R.id.right_btn).performClick();
			assertEquals(DAYS[5], text(a, R.id.title));
			// Saturday has a title but no entry in the five-day reply, so its morning text is
			// empty.
			assertEquals("", text(a, R.id.forenoon_text));
		} finally {
			GlobalData.GET_SCHOOL_KC = url;
			week.stop(0);
		}
	}
}
