/*
 * Robolectric tests of finding a school, opening its code with the school password, and scanning
 * codes on the code tab. ZXing is used both to decode the QR image the school code screen displays
 * and to draw arbitrary codes for ScanActivity.scanPicture. Native graphics mode keeps the
 * bitmaps' pixels real, so both directions work. Each navigation is checked through the next
 * intent that Robolectric recorded, and one test temporarily swaps the static school lookup URL to
 * provoke a server error.
 */
package com.qualazo.app.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.kindergarten.KindergartenHomeActivity;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.tools.GlobalData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** The school's code (SchoolDataActivity, SchoolCodeActivity) and the code tab (ScanActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolCodeScanTest extends Harness {

	/**
	 * Copies the ARGB pixels row by row with a stride of w, then binarizes and decodes them as a
	 * QR code. ZXing throws when no code is found, which the image wait treats as not ready yet.
	 */
	private static String qrText(Bitmap bmp) throws Exception {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	/**
	 * Draws the 200 by 200 ZXing matrix into a bitmap: set modules become opaque black and the
	 * rest opaque white, with x as the column and y as the row.
	 */
	private static Bitmap qrBitmap(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		return bmp;
	}

	/**
	 * Returns as soon as confirm is pressed; a lookup that goes to the server must be waited for
	 * by the caller.
	 */
	private static SchoolDataActivity findSchool(String id) {
		final SchoolDataActivity a = Robolectric.buildActivity(SchoolDataActivity.class).setup().get();
		((EditText) a.findViewById(R.id.school_id)).setText(id);
		a.findViewById(R.id.confirm).performClick();
		return a;
	}

	/**
	 * Waits for the search result, then clicks the first row, which opens the password dialog
	 * returned here.
	 */
	private static Dialog openPasswordDialog(SchoolDataActivity a) {
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor("the school", () -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void schoolPasswordOpensTheSchoolCode() throws Exception {
		SchoolDataActivity a = findSchool("1");
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor("the school", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("阳光幼儿园", ((TextView) row.findViewById(R.id.name)).getText().toString());

		Dialog dialog = openPasswordDialog(a);
		((EditText) dialog.findViewById(R.id.password)).setText("888888");
		dialog.findViewById(R.id.ok).performClick();
		// A correct password starts SchoolCodeActivity with schoolId "1" and closes the dialog.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SchoolCodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("schoolId"));
		assertFalse(dialog.isShowing());

		SchoolCodeActivity code = Robolectric.buildActivity(SchoolCodeActivity.class, next).setup().get();
		final ImageView image = (ImageView) code.findViewById(R.id.code_image);
		final String[] shown = new String[1];
		// The image may still hold a placeholder or a bitmap not yet readable as a code, so a
		// non-bitmap drawable or a decode exception both count as not yet.
		waitFor("the code image", () -> {
			if (!(image.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			try {
				shown[0] = qrText(((BitmapDrawable) image.getDrawable()).getBitmap());
				return true;
			} catch (Exception notYet) {
				return false;
			}
		});
		// The code's text is JSON whose schoolId is the school that was opened.
		assertEquals("1", new JSONObject(shown[0]).getString("schoolId"));
	}

	@Test
	public void schoolDataRefusals() {
		// An empty id is refused at once, so no wait is needed; the unknown id "999" needs the
		// server, so its toast is awaited.
		SchoolDataActivity a = findSchool("");
		assertEquals("请输入学校ID", ShadowToast.getTextOfLatestToast());

		a = findSchool("999");
		waitFor("the unknown id toast", () -> "无此学校ID记录".equals(ShadowToast.getTextOfLatestToast()));

		a = findSchool("2");
		Dialog dialog = openPasswordDialog(a);
		// Pressing ok with no password is refused first, then the wrong password; neither starts a
		// screen, and the dialog stays open.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("请输入学校密码", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.password)).setText("000000");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("学校密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void scanningTheCodeOpensPickUp() throws Exception {
		loginAs("13800000001", "123456");
		Bitmap code;
		// The code is fetched straight from the test server's schoolCode.do, so the scan uses a
		// code the server itself made.
		try (InputStream in = new URL(server.getBaseUrl() + "schoolCode.do?schoolId=1").openStream()) {
			code = BitmapFactory.decodeStream(in);
		}
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

		// a code of no school: refused, and scanning starts again
		scan.scanPicture(qrBitmap("{\"schoolId\":\"999\",\"date\":\"2024-01-01\"}"));
		waitFor("scan failed", () -> "扫描失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(scan).getNextStartedActivity());

		scan.scanPicture(code);
		waitFor("scan succeeded", () -> "扫描成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(PickUpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("schoolId"));
		// PickUpActivity receives both the schoolId extra and a SchoolBean for school 1.
		assertEquals("1", ((SchoolBean) next.getSerializableExtra("bean")).getId());

		// The pick-up screen opened from that intent lists the logged-in parent's one child at the
		// school.
		PickUpActivity pickUp = Robolectric.buildActivity(PickUpActivity.class, next).setup().get();
		final ListView list = (ListView) pickUp.findViewById(R.id.list);
		waitFor("the children", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("王小明", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void failedScansLetTheUserScanAgain() throws Exception {
		Bitmap code;
		try (InputStream in = new URL(server.getBaseUrl() + "schoolCode.do?schoolId=1").openStream()) {
			code = BitmapFactory.decodeStream(in);
		}
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		// a code that is not a school's
		scan.scanPicture(qrBitmap("hello"));
		assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());

		// the server answers with an error
		String url = GlobalData.GET_SCHOOL_BY_ID;
		GlobalData.GET_SCHOOL_BY_ID = server.getBaseUrl() + "noSuchPage.do";
		try {
			scan.scanPicture(code);
			waitFor("the server error", () -> "服务器异常(404)".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			GlobalData.GET_SCHOOL_BY_ID = url;
		}

		// After the server error, the same code scans successfully, so a failed scan does not stop
		// scanning.
		scan.scanPicture(code);
		waitFor("scan succeeded", () -> "扫描成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PickUpActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codeTabBar() throws Exception {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		// Each pair is a button and the screen it should open for a guest; the kindergarten and my
		// tabs both lead to LoginActivity.
		Object[][] guestTabs = { { R.id.tab_area_btn, HomeActivity.class },
				{ R.id.tab_kindergarten_btn, LoginActivity.class }, { R.id.tab_my_btn, LoginActivity.class },
				{ R.id.school_btn, SchoolDataActivity.class } };
		for (Object[] tab : guestTabs) {
			scan.findViewById((Integer) tab[0]).performClick();
			assertEquals(((Class<?>) tab[1]).getName(),
					shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		}
		// After logging in, those two tabs open their own screens instead.
		loginAs("13800000001", "123456");
		scan.findViewById(R.id.tab_kindergarten_btn).performClick();
		assertEquals(KindergartenHomeActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		scan.findViewById(R.id.tab_my_btn).performClick();
		assertEquals(MyActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		// The man button starts no screen.
		scan.findViewById(R.id.man_button).performClick();
		assertNull(shadowOf(scan).getNextStartedActivity());

		assertFalse(scan.isLightOn());
		scan.findViewById(R.id.flash_button).performClick();
		assertTrue(scan.isLightOn());
		scan.findViewById(R.id.flash_button).performClick();
		assertFalse(scan.isLightOn());

		// The first back press only shows a toast. After 2100 ms the next press counts as a first
		// press again and does not finish the screen, and a third press right after it does.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		scan.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		scan.dispatchKeyEvent(back);
		assertFalse(scan.isFinishing());
		scan.dispatchKeyEvent(back);
		assertTrue(scan.isFinishing());
	}
}
