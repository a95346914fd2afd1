/*
 * Tests for the home tab and the school pages it leads to. Each test drives real activities,
 * checks the Intent each one starts, and opens that Intent as the next screen. Network results are
 * awaited by polling with waitFor. WebView pages are checked through Robolectric's record of the
 * HTML they were given. With native graphics mode, real bitmaps are decoded, so banner dots and
 * photos can be compared by the colour of their centre pixel.
 */
package com.qualazo.app.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qualazo.app.Harness;
import com.qualazo.app.R;
import com.qualazo.app.kindergarten.KindergartenHomeActivity;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.playermain.PlayerActivity;
import com.qualazo.app.school.ScanActivity;
import com.qualazo.app.tools.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The home tab and the school pages behind it, against the server replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageTest extends Harness {
	/**
	 * The expected centre pixel of a lit banner dot, as an ARGB int.
	 */
	private static final int ORANGE = 0xFFFF9800;

	/**
	 * extras are key/value pairs, and an odd count throws at extras[i + 1]. setup() creates,
	 * starts and resumes the activity.
	 */
	private static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Opens the screen the activity started last, checking its class and its string extra. */
	private static <T extends Activity> T next(Activity from, Class<T> c, String key, String value) {
		// This removes the started intent from Robolectric's queue, so each intent can be checked
		// only once. If nothing was started, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		if (key != null) {
			assertEquals(value, intent.getStringExtra(key));
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Checks only the class of the started screen and does not open it. Like next, it removes the
	 * intent from the queue.
	 */
	private static void started(Activity from, Class<?> c) {
		assertEquals(c.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits for the page's WebView to show HTML containing the text. */
	private static void showsHtml(final View root, final String text) {
		// Only loadDataWithBaseURL calls count. A page that loads a URL never satisfies this wait.
		final WebView web = (WebView) root.findViewById(R.id.web_view);
		waitFor("html with " + text, () -> {
			ShadowWebView.LoadDataWithBaseURL d = shadowOf(web).getLastLoadDataWithBaseURL();
			return d != null && d.data.contains(text);
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new row, so this works even if the list was
		// never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static AdapterView<?> rows(View root, int id, final int count) {
		final AdapterView<?> list = (AdapterView<?>) root.findViewById(id);
		// The count must match exactly, so a list with more rows also times out.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static BannerGalleryView banners(Activity a, final int count) {
		final BannerGalleryView gallery = (BannerGalleryView) a.findViewById(R.id.adgallery);
		// Reads the gallery's image list directly, which works because the test is in the same
		// package.
		waitFor(count + " banners", () -> gallery.listImgs.size() == count);
		return gallery;
	}

	private static int pixel(ImageView image) {
		// Throws ClassCastException unless the image shows a plain bitmap drawable.
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The centre colour of a picture as the server replacement serves it. */
	private static int served(String path) throws Exception {
		// Downloads and decodes the file outside the app, which gives the colour a correctly
		// loaded photo must have.
		InputStream in = new URL(GlobalData.COMMON_URL + path).openStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void homeShowsBannersAndSchoolsAndOpensThem() throws Exception {
		// The seed data has 3 banners and 12 schools, and school 1 is listed first.
		HomeActivity a = open(HomeActivity.class);
		BannerGalleryView gallery = banners(a, 3);
		// One dot per banner.
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ovalLayout)).getChildCount());
		AdapterView<?> list = rows(a.getWindow().getDecorView(), R.id.list, 12);
		View first = row(list, 0);
		assertEquals("阳光幼儿园", text(first, R.id.name));
		assertEquals("37", text(first, R.id.praise));
		assertEquals("121", text(first, R.id.parentCount));

		// The banner at index 1 is expected to carry id 2.
		gallery.listImgs.get(1).performClick();
		BannerDetailActivity banner = next(a, BannerDetailActivity.class, "bannerId", "2");
		showsHtml(banner.getWindow().getDecorView(), "亲子运动会");

		// Tapping the first school row opens that school by its id, 1.
		list.performItemClick(first, 0, 0);
		SchoolHomeActivity school = next(a, SchoolHomeActivity.class, "id", "1");
		assertEquals("阳光幼儿园", text(school.getWindow().getDecorView(), R.id.school_name));
	}

	@Test
	public void tabsSendAGuestToLoginAndBackTwiceExits() throws Exception {
		HomeActivity a = open(HomeActivity.class);
		// As a guest, the kindergarten tab and the my tab lead to login, while the scan tab opens
		// directly.
		a.findViewById(R.id.tab_kindergarten_btn).performClick();
		started(a, LoginActivity.class);
		a.findViewById(R.id.tab_my_btn).performClick();
		started(a, LoginActivity.class);
		a.findViewById(R.id.tab_2code_btn).performClick();
		started(a, ScanActivity.class);

		// loginAs replaces GlobalData.user, and this is enough for the same tabs to open their own
		// screens.
		loginAs("13800000001", "123456");
		a.findViewById(R.id.tab_kindergarten_btn).performClick();
		started(a, KindergartenHomeActivity.class);
		a.findViewById(R.id.tab_my_btn).performClick();
		started(a, MyActivity.class);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is not consumed and only shows the toast.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Looper time moves on 2.1 s, beyond the exit window, so the next press counts as a first
		// press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a press after 2 s only arms the exit again", a.isFinishing());
		// A second press within the window finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void schoolBannersTurnAndOpenTheirArticles() throws Exception {
		SchoolHomeActivity a = open(SchoolHomeActivity.class, "id", "1", "name", "阳光幼儿园");
		BannerGalleryView gallery = banners(a, 2);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ovalLayout1);
		assertEquals(2, dots.getChildCount());
		// Before any turn, the first dot is lit and the second is not.
		assertEquals(ORANGE, pixel((ImageView) dots.getChildAt(0)));
		assertTrue(pixel((ImageView) dots.getChildAt(1)) != ORANGE);

		// 3 s of looper time turns the gallery one page. With two banners, a second turn wraps
		// back to index 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, gallery.getCurrentItem());
		assertEquals(ORANGE, pixel((ImageView) dots.getChildAt(1)));
		assertTrue(pixel((ImageView) dots.getChildAt(0)) != ORANGE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, gallery.getCurrentItem());

		// Banner index 1 opens the school article with id 2.
		gallery.listImgs.get(1).performClick();
		SchoolBannerDetailActivity detail = next(a, SchoolBannerDetailActivity.class, "bannerId", "2");
		showsHtml(detail.getWindow().getDecorView(), "六一汇演");
	}

	@Test
	public void introductionIsSharedWithTheFirstBannersPhoto() throws Exception {
		SchoolHomeActivity a = open(SchoolHomeActivity.class, "id", "1", "name", "阳光幼儿园");
		// The banners must be loaded first, because the introduction is shared with the first
		// banner's photo.
		banners(a, 2);
		a.findViewById(R.id.introduce_btn).performClick();
		SchoolIntroduceActivity intro = next(a, SchoolIntroduceActivity.class, "schoolId", "1");
		showsHtml(intro.getWindow().getDecorView(), "阳光幼儿园简介");

		intro.findViewById(R.id.share_btn).performClick();
		assertFalse(OnekeyShare.lastShared.isEmpty());
		// Every platform's share parameters are checked, and there must be at least one.
		for (Platform.ShareParams p : OnekeyShare.lastShared) {
			assertEquals("阳光幼儿园", p.getTitle());
			assertEquals(GlobalData.COMMON_URL + "image/sbanner1.png", p.getImageUrl());
			assertTrue(p.getText().startsWith("阳光幼儿园是一所注重游戏与探索的幼儿园"));
			assertEquals(GlobalData.COMMON_URL + "schoolShare.do?schoolId=1", p.getTitleUrl());
		}
	}

	@Test
	public void aSchoolWithoutBannersSharesTheAppLogo() throws Exception {
		SchoolHomeActivity a = open(SchoolHomeActivity.class, "id", "3", "name", "星星幼儿园");
		final BannerGalleryView gallery = (BannerGalleryView) a.findViewById(R.id.adgallery);
		// An adapter is set even for an empty list, so its presence shows that the banner reply
		// was handled.
		waitFor("the empty banner list", () -> gallery.getAdapter() != null);
		assertEquals(0, gallery.listImgs.size());
		a.findViewById(R.id.introduce_btn).performClick();
		// With no banner photo, the intent carries the app logo as the image to share.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(GlobalData.APP_LOGO, intent.getStringExtra("shareImageURL"));
		assertEquals("星星幼儿园", intent.getStringExtra("schoolName"));
	}

	@Test
	public void teachersTheirDetailsAndTheFullSizePhoto() throws Exception {
		SchoolTeacherActivity a = open(SchoolTeacherActivity.class, "schoolId", "1");
		// The seed data has 3 teachers at school 1.
		AdapterView<?> grid = rows(a.getWindow().getDecorView(), R.id.noScrollgridview, 3);
		assertEquals("李老师", text(row(grid, 0), R.id.name));
		// Grid position 1 is expected to be the teacher with id 2.
		grid.performItemClick(row(grid, 1), 1, 1);
		SchoolTeacherDetailActivity detail = next(a, SchoolTeacherDetailActivity.class, "teacherId", "2");
		final View page = detail.getWindow().getDecorView();
		// The name arrives with the network reply, so the test waits for it before reading the
		// position.
		waitFor("the teacher", () -> text(page, R.id.name).equals("陈老师"));
		assertEquals("大一班班主任", text(page, R.id.position));
		showsHtml(page, "科学小实验");

		detail.findViewById(R.id.head_image).performClick();
		BigImageActivity big = next(detail, BigImageActivity.class, "headImage", "image/teacher2.png");
		final ImageView photo = (ImageView) big.findViewById(R.id.head_image);
		// The photo counts as shown only once its centre pixel matches the file the server serves.
		final int colour = served("image/teacher2.png");
		waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable && pixel(photo) == colour);

		// A refused teacher leaves no photo to open.
		SchoolTeacherDetailActivity none = open(SchoolTeacherDetailActivity.class, "teacherId", "99");
		// The server refuses id 99, and the app shows a toast for it.
		waitFor("the refusal", () -> "没有找到该记录".equals(ShadowToast.getTextOfLatestToast()));
		none.findViewById(R.id.head_image).performClick();
		// With no record there is no photo path, so the tap starts nothing.
		assertEquals(null, shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void honours() throws Exception {
		SchoolGloryActivity a = open(SchoolGloryActivity.class, "schoolId", "1");
		showsHtml(a.getWindow().getDecorView(), "市级示范幼儿园");
	}

	@Test
	public void facilityPhotosAndVideos() throws Exception {
		SchoolFacilityActivity a = open(SchoolFacilityActivity.class, "schoolId", "1");
		// The seed data has 4 facility rows. Row 2 is a photo that opens at full size.
		AdapterView<?> list = rows(a.getWindow().getDecorView(), R.id.list, 4);
		assertEquals("户外滑梯", text(row(list, 2), R.id.content));
		list.performItemClick(row(list, 2), 2, 2);
		next(a, BigImageActivity.class, "headImage", "image/facility3.png");

		// The video button swaps in a page with a WebView, and the test waits for that view to
		// appear.
		a.findViewById(R.id.video).performClick();
		final View root = a.getWindow().getDecorView();
		waitFor("the video page", () -> root.findViewById(R.id.web_view) != null);
		WebView web = (WebView) root.findViewById(R.id.web_view);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(GlobalData.COMMON_URL + "schoolSSSP.do?schoolId=1", page);
		// The "\A" delimiter makes next() return the whole page.
		Scanner s = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A");
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(s.next());
		s.close();
		assertTrue(link.find());
		// The first link in the page must be caught by the WebViewClient. This returns true and
		// starts the player instead of loading the link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		PlayerActivity player = next(a, PlayerActivity.class, "vid", "XMTAwMDAwMDAx");
		// The player loads the embed address built from the vid it was given.
		assertEquals("http://player.youku.com/embed/XMTAwMDAwMDAx",
				shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void admissionsAndAnApplication() throws Exception {
		SchoolStudentActivity a = open(SchoolStudentActivity.class, "schoolId", "1");
		// The admissions page must show before the apply button is used.
		showsHtml(a.getWindow().getDecorView(), "招生简章");
		a.findViewById(R.id.apply).performClick();
		final SchoolStudentDataActivity form = next(a, SchoolStudentDataActivity.class, "schoolId", "1");
		((EditText) form.findViewById(R.id.name)).setText("王小明");
		((EditText) form.findViewById(R.id.phone)).setText("13800000001");
		form.findViewById(R.id.submit).performClick();
		// The form closes itself once the server has accepted it.
		waitFor("the answer", () -> form.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIncompleteApplicationIsRefused() throws Exception {
		SchoolStudentDataActivity form = open(SchoolStudentDataActivity.class, "schoolId", "1");
		EditText name = (EditText) form.findViewById(R.id.name);
		EditText phone = (EditText) form.findViewById(R.id.phone);
		phone.setText("13800000001");
		// A name of only spaces is refused, so the name is checked after trimming.
		name.setText("  ");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());
		name.setText("王小明");
		phone.setText("");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		// Gives pending work 300 ms to run, to show that neither refused attempt closes the form
		// later.
		idleFor(300);
		assertFalse(form.isFinishing());
	}
}
