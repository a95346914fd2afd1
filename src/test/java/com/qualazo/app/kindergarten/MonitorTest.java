/*
 * Robolectric tests of the school camera screen. Until server.setVip marks the parent's account,
 * the monitoring button starts nothing and shows a toast. Once marked, cameras load ten per page,
 * a pull-up loads the rest, and a cell's play button opens the player with that camera's info. The
 * refresh button returns the grid to page one. The second test covers a school whose cameras end
 * within one page and a school with none; pullUp imitates a finger and find searches views by
 * their text.
 */
package com.qualazo.app.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.ys.util.CameraListAdapter;
import com.ys.util.RealPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MonitorActivity: the school's cameras, behind the paid service. */
public class MonitorTest extends Harness {

	/**
	 * setup() runs create, start and resume with the intent's schoolId already in place.
	 */
	private static MonitorActivity open(Intent intent) {
		return Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
	}

	private static CameraListAdapter cameras(MonitorActivity m) {
		GridView grid = ((PullToRefreshGridView) m.findViewById(R.id.gridview_camera)).getRefreshableView();
		// Null until the first reply sets an adapter, which is why the waits check for null first.
		return (CameraListAdapter) grid.getAdapter();
	}

	/** Scrolls the grid to its end and pulls it up, as a finger would. */
	private static void pullUp(MonitorActivity m) {
		PullToRefreshGridView ptr = (PullToRefreshGridView) m.findViewById(R.id.gridview_camera);
		// Selects the last cell so the grid is at its end before the drag; the 200 ms idle lets
		// that selection settle.
		ptr.getRefreshableView().setSelection(cameras(m).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Drags from 80% of the height upward in ten moves of y/12, 20 ms apart; for a height of
		// 1000, y is 800 and the finger ends near 133.
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() * 0.8f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - i * y / 12, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 10 * y / 12, 0));
	}

	/** The view under root that shows the text. */
	private static View find(View root, String text) {
		// Depth-first in child order, returning the first TextView whose text matches exactly, or
		// null when none does.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View b = find(((ViewGroup) root).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void theServiceCheckThenTheSchoolsCameras() throws Exception {
		// Without the paid service the click starts no activity, so open returns null.
		assertNull(KindergartenHomeTest.open(KindergartenHomeTest.home(), R.id.monitoring_btn));
		assertEquals("请购买校园看护服务", ShadowToast.getTextOfLatestToast());

		server.setVip("13800000001", "30");
		Intent intent = KindergartenHomeTest.open(KindergartenHomeTest.home(), R.id.monitoring_btn);
		assertEquals("1", intent.getStringExtra("schoolId"));
		final MonitorActivity m = open(intent);
		// The first page holds ten cameras.
		waitFor("the first ten cameras", () -> cameras(m) != null && cameras(m).getCount() == 10);
		final CameraListAdapter cams = cameras(m);
		assertEquals("大门", cams.getItem(0).getCameraName());
		// Waits until the last camera of the page has status 1, after its details arrive, before
		// pulling for more.
		waitFor("the camera cloud's details", () -> cams.getItem(9).getStatus() == 1);

		pullUp(m);
		// Ten from page one plus two more gives 12.
		waitFor("the next cameras", () -> cams.getCount() == 12);
		assertEquals("沙池", cams.getItem(11).getCameraName());

		// Builds cell 2 fresh, with no recycled view, to reach its play button.
		View cell = cams.getView(2, null, ((PullToRefreshGridView) m.findViewById(R.id.gridview_camera)).getRefreshableView());
		find(cell, "播放").performClick();
		Intent player = shadowOf(m).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), player.getComponent().getClassName());
		CameraInfo info = (CameraInfo) player.getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO");
		assertEquals("小一班教室", info.getCameraName());
		RealPlayActivity p = Robolectric.buildActivity(RealPlayActivity.class, player).setup().get();
		assertNotNull(find(p.getWindow().getDecorView(), "小一班教室"));

		// the refresh button (joined in the layout) goes back to the first page
		m.findViewById(R.id.btn_camera_list_refresh).performClick();
		// Checked right after the click, with no wait.
		assertEquals(10, cams.getCount());
	}

	@Test
	public void noMoreCamerasAndASchoolWithoutAny() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class);
		intent.putExtra("schoolId", "2");
		final MonitorActivity m = open(intent);
		// School 2 has only two cameras, fewer than a page, so the pull-up must find nothing more.
		waitFor("school 2's cameras", () -> cameras(m) != null && cameras(m).getCount() == 2);
		pullUp(m);
		waitFor("the end", () -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, cameras(m).getCount());

		// The same intent is reused with its schoolId replaced.
		intent.putExtra("schoolId", "3");
		final MonitorActivity none = open(intent);
		// With no cameras, the fail panel shows its text while the grid and the refresh button are
		// GONE.
		waitFor("the empty panel", () -> none.findViewById(R.id.layout_get_camera_list_fail).getVisibility() == View.VISIBLE);
		assertEquals("无监控设备", ((TextView) none.findViewById(R.id.tv_get_camera_list_fail)).getText().toString());
		assertEquals(View.GONE, none.findViewById(R.id.gridview_camera).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.btn_camera_list_refresh).getVisibility());
	}
}
