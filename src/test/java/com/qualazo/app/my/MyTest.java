/*
 * Robolectric tests of the parent's own screens: the my tab, a child's pick-up password, teacher
 * comments and leave, settings, profile edits, projects and orders, and local input refusals. Each
 * test logs in through the inherited helpers, starts a screen, types and clicks, then checks a
 * toast, the next started screen or what the server now returns. A screen reached from another is
 * started with the Intent that `next` or `childButton` returns, so the extras set by the caller
 * reach it. `list` and `row` read rows through the adapter instead of laid-out children.
 */
package com.qualazo.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.kindergarten.KindergartenHomeActivity;
import com.qualazo.app.login.LoginActivity;
import com.qualazo.app.login.Screens;
import com.qualazo.app.school.ScanActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MyTest extends Screens {
	/**
	 * Waits until the adapter exists and reports exactly `count` rows, so callers see data that
	 * has finished loading; the label passed to waitFor names the expected count.
	 */
	private static ListView list(Activity a, int count) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The null check comes first because the adapter is set only once the data arrives;
		// calling getCount before that would throw.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Builds a new row view with a null convertView, so a row can be read even when the list has
	 * never been measured or laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The my tab of parent 1 with its two children loaded. */
	private static MyActivity myTab() throws Exception {
		// Logging in first matters: the tab shows this parent's nickname and children only for a
		// logged-in user, and the test waits for both children before returning.
		loginAs("13800000001", "123456");
		MyActivity my = start(MyActivity.class);
		list(my, 2);
		return my;
	}

	/** Clicks a button of the first child's row and returns the screen it opens. */
	private static Intent childButton(MyActivity my, int id) {
		// Returns null when the button starts no screen, which is how the paid-service tests
		// detect a refusal. getNextStartedActivity also consumes the intent, so each later check
		// sees only newer screens.
		row(list(my, 2), 0).findViewById(id).performClick();
		return shadowOf(my).getNextStartedActivity();
	}

	/** Nickname, avatar, service days and children; the tabs go where the code says. */
	@Test
	public void myTabShowsUserAndChildren() throws Exception {
		MyActivity my = myTab();
		assertEquals("王妈妈", text(my.getWindow().getDecorView(), R.id.head_name));
		assertEquals("视频天数剩余: 0天", text(my.getWindow().getDecorView(), R.id.head_day));
		ImageView head = (ImageView) my.findViewById(R.id.head_image);
		waitFor("avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
		View row = row((ListView) my.findViewById(R.id.list), 1);
		assertEquals("王小红", text(row, R.id.name));
		assertEquals("(学生ID:2)", text(row, R.id.c_id));
		int[] tabs = {R.id.set_btn, R.id.pay_btn, R.id.tab_area_btn, R.id.tab_kindergarten_btn, R.id.tab_2code_btn};
		Class<?>[] screens = {SettingsActivity.class, BBProjectActivity.class, HomeActivity.class,
				KindergartenHomeActivity.class, ScanActivity.class};
		// `tabs` and `screens` are paired by index. `next` consumes each started intent, so every
		// pass checks only the screen that its own click opened.
		for (int i = 0; i < tabs.length; i++) {
			click(my, tabs[i]);
			next(my, screens[i]);
		}
		// An empty UserData stands for a user who is not logged in, and with it the kindergarten
		// tab leads to LoginActivity instead.
		GlobalData.user = new UserData();
		click(my, R.id.tab_kindergarten_btn);
		next(my, LoginActivity.class);
	}

	/** A wrong old pick-up password is refused, the right one changes it. */
	@Test
	public void pickUpPassword() throws Exception {
		// Starting from the intent of the first child's code button carries that child's extras
		// into CodeActivity.
		CodeActivity c = start(CodeActivity.class, childButton(myTab(), R.id.code));
		type(c, R.id.phoneoremail, "13800000001");
		click(c, R.id.get_verification);
		// The private field verificationCode is read by reflection, because the test types back
		// the code it received instead of knowing it in advance.
		waitFor("code", () -> !"".equals(ReflectionHelpers.getField(c, "verificationCode")));
		type(c, R.id.verification, ReflectionHelpers.getField(c, "verificationCode"));
		// The wrong old password "000000" is refused first. The fields stay filled, so only the
		// old password has to be retyped before the second confirm.
		type(c, R.id.old_password, "000000");
		type(c, R.id.new_password, "333333");
		type(c, R.id.confirm_password, "333333");
		click(c, R.id.confirm);
		toast("原接送密码错误");
		type(c, R.id.old_password, "111111");
		click(c, R.id.confirm);
		toast("接送密码修改成功");
		assertTrue(c.isFinishing());
		// Asks the server directly whether "333333" is now child 1's password, instead of trusting
		// the toast alone.
		assertEquals("true", post(GlobalData.CHECK_CHILDREN_PASSWORD, "childrenId", "1", "password", "333333").getString("data"));
	}

	/** Teacher comments: unpaid users meet the toast; paid ones page the comments and delete one. */
	@Test
	public void teacherComments() throws Exception {
		// Before the parent is made a paying user, the comment button starts no screen and only
		// shows a toast.
		assertNull(childButton(myTab(), R.id.comment));
		toast("请购买校园看护服务");
		server.setVip("13800000001", "30");
		CommentActivity c = start(CommentActivity.class, childButton(myTab(), R.id.comment));
		ListView list = list(c, 30);
		String first = text(row(list, 0), R.id.content);
		// Selecting the last of the 30 rows, then measuring and laying out the list at 480 by 800,
		// gives it real visible positions. The test then calls the scroll listener directly with
		// SCROLL_STATE_IDLE, which makes the screen load another page: 30 rows plus 2 gives 32.
		list.setSelection(29);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list(c, 32);
		// The first row is unchanged, so the new page was appended to the list rather than
		// replacing it.
		assertEquals(first, text(row(list, 0), R.id.content));

		// A long click on row 0 opens a confirm dialog, and its ok button deletes that comment.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The expected toast ends with a space and must match exactly.
		toast("评语删除成功 ");
		// After the reload the count is back to 30 and row 0 holds different text, so the deleted
		// comment is gone.
		waitFor("reloaded", () -> list.getAdapter().getCount() == 30 && !first.equals(text(row(list, 0), R.id.content)));
	}

	/** The leave request, behind the same paid-service check; an empty reason is refused, a reason is sent. */
	@Test
	public void leaveRequest() throws Exception {
		assertNull(childButton(myTab(), R.id.leave));
		toast("请购买校园看护服务");
		server.setVip("13800000001", "30");
		LeaveActivity l = start(LeaveActivity.class, childButton(myTab(), R.id.leave));
		click(l, R.id.submit);
		toast("请输入请假原因");
		type(l, R.id.content, "发烧，请假一天");
		click(l, R.id.submit);
		toast("提交成功");
		assertTrue(l.isFinishing());
	}

	/** Push off and on, update check, share, log out as a guest. */
	@Test
	public void settings() throws Exception {
		loginAs("13800000001", "123456");
		SettingsActivity s = start(SettingsActivity.class);
		ImageView push = (ImageView) s.findViewById(R.id.push_icon_image);
		click(s, R.id.push_btn);
		assertTrue(JPushInterface.isPushStopped(s));
		// Compares the resource id the icon drawable was created from, which is how the on and off
		// icons are told apart.
		assertEquals(R.drawable.push_off, shadowOf(push.getDrawable()).getCreatedFromResId());
		click(s, R.id.push_btn);
		assertEquals(R.drawable.push_on, shadowOf(push.getDrawable()).getCreatedFromResId());
		click(s, R.id.update);
		waitFor("update", () -> "1.0当前最新版本".equals(text(s.getWindow().getDecorView(), R.id.versions)));
		click(s, R.id.shareBtn);
		// OnekeyShare.lastShared records each share request, so the title and the URL built from
		// COMMON_URL can be checked without a share sheet.
		assertEquals("BB通", OnekeyShare.lastShared.get(0).getTitle());
		assertEquals(GlobalData.COMMON_URL + "setting.jsp", OnekeyShare.lastShared.get(0).getUrl());
		click(s, R.id.cancel_login);
		LoginActivity login = start(LoginActivity.class, next(s, LoginActivity.class));
		// After logging out, GlobalData.user holds the guest's securityword shown here.
		assertEquals("12345678", GlobalData.user.getSecurityword());
		click(login, R.id.back_btn);
		next(login, HomeActivity.class);
	}

	/** Nickname, password (wrong old one refused), feedback, About. */
	@Test
	public void profileScreens() throws Exception {
		loginAs("13800000001", "123456");
		ModifiedDataActivity m = start(ModifiedDataActivity.class);
		assertEquals("王妈妈", text(m.getWindow().getDecorView(), R.id.nickname));
		type(m, R.id.nickname, "小明妈妈");
		click(m, R.id.save);
		toast("修改成功");
		// Logging in again returns the server's copy of the user, which proves the new nickname
		// was saved and not only shown.
		assertEquals("小明妈妈", loginAs("13800000001", "123456").getNickname());

		ChangePasswordActivity p = start(ChangePasswordActivity.class);
		type(p, R.id.old_password, "000000");
		type(p, R.id.new_password, "654321");
		type(p, R.id.confirm_password, "654321");
		click(p, R.id.reset);
		toast("原密码错误");
		type(p, R.id.old_password, "123456");
		click(p, R.id.reset);
		toast("修改成功");
		// The new password is accepted and the nickname saved earlier is still there.
		assertEquals("小明妈妈", loginAs("13800000001", "654321").getNickname());

		FeedbackActivity f = start(FeedbackActivity.class);
		type(f, R.id.content, "希望增加相册功能");
		click(f, R.id.submit);
		toast("提交成功");
		assertTrue(f.isFinishing());

		WebView web = (WebView) start(AboutActivity.class).findViewById(R.id.web_view);
		// The About page is loaded with loadDataWithBaseURL, so the test waits for that call and
		// then searches its data.
		waitFor("about", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
	}

	/** The projects, one's details and an order, which the pay records list unpaid. */
	@Test
	public void projectsAndOrders() throws Exception {
		loginAs("13800000001", "123456");
		BBProjectActivity b = start(BBProjectActivity.class);
		ListView list = list(b, 3);
		assertEquals("宝宝成长相册", text(row(list, 0), R.id.name));
		// Clicks position 1 directly through the list; `row` is not needed because the click only
		// has to reach the screen's item listener.
		list.performItemClick(null, 1, 1);
		ProjectDetailsActivity d = start(ProjectDetailsActivity.class, next(b, ProjectDetailsActivity.class));
		waitFor("details", () -> "视频看护服务".equals(text(d.getWindow().getDecorView(), R.id.name)));
		click(d, R.id.order);
		toast("订单已提交");
		click(b, R.id.pay_btn);
		PayRecordActivity r = start(PayRecordActivity.class, next(b, PayRecordActivity.class));
		// Three pay records, the newest first: the order just placed is unpaid, and the user's vip
		// value stays "0".
		View order = row(list(r, 3), 0);
		assertEquals("视频看护服务", text(order, R.id.name));
		assertEquals("未支付", text(order, R.id.status));
		assertEquals("0", loginAs("13800000001", "123456").getVip());
	}

	/** The record screen opens from the my tab and goes back. */
	@Test
	public void recordScreen() throws Exception {
		MyActivity my = myTab();
		click(my, R.id.record_btn);
		RecordActivity r = start(RecordActivity.class, next(my, RecordActivity.class));
		click(r, R.id.back_btn);
		assertTrue(r.isFinishing());
	}

	/** Local refusals of the my screens. */
	@Test
	public void refusals() throws Exception {
		loginAs("13800000001", "123456");
		ChangePasswordActivity p = start(ChangePasswordActivity.class);
		type(p, R.id.old_password, "123456");
		type(p, R.id.new_password, "654321");
		type(p, R.id.confirm_password, "654322");
		click(p, R.id.reset);
		toast("密码不一致请重新确认");
		// Using the old password as the new one is the second local refusal, checked after the
		// mismatch case.
		type(p, R.id.new_password, "123456");
		type(p, R.id.confirm_password, "123456");
		click(p, R.id.reset);
		toast("新密码不能与旧密码相同");

		CodeActivity c = start(CodeActivity.class, childButton(myTab(), R.id.code));
		type(c, R.id.phoneoremail, "nobody@example.com");
		click(c, R.id.get_verification);
		toast("手机或邮箱不存在");

		ModifiedDataActivity m = start(ModifiedDataActivity.class);
		// A nickname of a single space is refused like an empty one.
		type(m, R.id.nickname, " ");
		click(m, R.id.save);
		toast("请输入昵称");
		FeedbackActivity f = start(FeedbackActivity.class);
		click(f, R.id.submit);
		toast("请输入反馈内容");
	}
}
