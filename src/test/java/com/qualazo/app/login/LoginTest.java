/*
 * Robolectric tests of the start and account screens. The splash leads to the guide or to home,
 * and a phone-and-password login checks its input locally before sending. Registration uses the
 * code read from the activity's private field, the terms open in a page, the password is reset by
 * phone and by e-mail, a WeChat sign-in is tested, and the server's refusals are shown as toasts.
 * start, click, type, toast and next are inherited from Screens.
 */
package com.qualazo.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.qualazo.app.R;
import com.qualazo.app.homepage.HomeActivity;
import com.qualazo.app.my.MyActivity;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.UserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class LoginTest extends Screens {
	/**
	 * The "userData" preferences, where autoLogin keeps the securityword of the last login.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE);
	}

	private static Intent splash() {
		BeginActivity begin = start(BeginActivity.class);
		// Advances two seconds of main-looper time for the splash's delay before looking for the
		// started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent[] got = new Intent[1];
		// The assignment inside the condition keeps the intent found, since getNextStartedActivity
		// removes it from the queue.
		waitFor("splash", () -> (got[0] = shadowOf(begin).getNextStartedActivity()) != null);
		return got[0];
	}

	/** The app's start: splash, guide, home; then the guide is skipped; a saved log-in logs in. */
	@Test
	public void firstStartShowsGuideThenHome() throws Exception {
		Intent guide = splash();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity g = start(GuideActivity.class, guide);
		click(g, R.id.start_btn);
		next(g, HomeActivity.class);

		// A second start skips the guide already seen.
		assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());

		// Saves a fresh login's securityword as autoLogin, then empties GlobalData.user so the
		// nickname checked after the splash can only come from the automatic login.
		prefs().edit().putString("autoLogin", loginAs("13800000001", "123456").getSecurityword()).commit();
		GlobalData.user = new UserData();
		assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
		assertEquals("王妈妈", GlobalData.user.getNickname());
	}

	/** The local checks send nothing; a good log-in lands on the my tab and is remembered. */
	@Test
	public void logInWithPhoneAndPassword() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.confirm);
		toast("请输入手机号");
		type(a, R.id.phone, "13800000001");
		type(a, R.id.password, "123");
		click(a, R.id.confirm);
		toast("密码长度应为6~20个数字或者字母");
		// Waits 200 ms so a request, if one were sent, could start a screen; none must.
		idleFor(200);
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.password, "123456");
		click(a, R.id.confirm);
		next(a, MyActivity.class);
		// A good login stores its securityword under autoLogin.
		assertEquals(GlobalData.user.getSecurityword(), prefs().getString("autoLogin", ""));
	}

	/** Register, then log in with the new account; the counting button is dimmed. */
	@Test
	public void registerThenLogIn() {
		RegisterActivity r = start(RegisterActivity.class);
		Button get = (Button) r.findViewById(R.id.get_verification);
		type(r, R.id.phone, "13900000009");
		get.performClick();
		// While counting down the button text changes and the button is dimmed below full alpha.
		waitFor("countdown", () -> get.getText().toString().startsWith("重获"));
		assertTrue(get.getAlpha() < 1f);
		// Reads the expected code from the activity's private field, since the test receives no
		// message.
		String code = ReflectionHelpers.getField(r, "verificationCode");
		type(r, R.id.password, "abc123");
		type(r, R.id.confirm_password, "abc123");
		// Appending "1" gives a code that cannot match.
		type(r, R.id.verification, code + "1");
		click(r, R.id.confirm);
		toast("验证码错误");
		type(r, R.id.verification, code);
		click(r, R.id.confirm);
		toast("请查看并同意注册服务条款");
		click(r, R.id.agreement_icon);
		click(r, R.id.confirm);
		Intent info = next(r, RegisterInformationActivity.class);
		// Advances 60 seconds so the countdown ends; the text and full alpha come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", get.getText().toString());
		assertEquals(1f, get.getAlpha(), 0f);

		RegisterInformationActivity i = start(RegisterInformationActivity.class, info);
		type(i, R.id.nickname, "新妈妈");
		click(i, R.id.confirm);
		toast("注册成功,请登录");
		LoginActivity a = start(LoginActivity.class, next(i, LoginActivity.class));
		type(a, R.id.phone, "13900000009");
		type(a, R.id.password, "abc123");
		click(a, R.id.confirm);
		next(a, MyActivity.class);
		assertEquals("新妈妈", GlobalData.user.getNickname());
	}

	/** The terms open from the register screen. */
	@Test
	public void readTerms() {
		RegisterActivity r = start(RegisterActivity.class);
		click(r, R.id.agreement_text);
		RegisterClauseActivity c = start(RegisterClauseActivity.class, next(r, RegisterClauseActivity.class));
		WebView web = (WebView) c.findViewById(R.id.web_view);
		waitFor("terms", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("注册服务条款"));
	}

	/** A new password by phone, then by e-mail; each logs in. */
	@Test
	public void forgottenPasswordByPhoneAndEmail() throws Exception {
		// Each pair is the account to reset and its new password; both change the same account.
		String[][] ways = {{"13800000001", "654321"}, {"wang@example.com", "abcdef1"}};
		for (String[] way : ways) {
			ForgetPasswordActivity f = start(ForgetPasswordActivity.class);
			type(f, R.id.phoneoremail, way[0]);
			click(f, R.id.get_verification);
			// The code field is filled only once the server's reply has arrived.
			waitFor("code", () -> !"".equals(ReflectionHelpers.getField(f, "verificationCode")));
			type(f, R.id.verification, ReflectionHelpers.getField(f, "verificationCode"));
			type(f, R.id.password, way[1]);
			type(f, R.id.confirm_password, way[1]);
			click(f, R.id.confirm);
			toast("密码修改成功,请重新登录");
			assertTrue(f.isFinishing());
			// Logs in by phone with the new password, proving each reset took effect.
			assertEquals("王妈妈", loginAs("13800000001", way[1]).getNickname());
		}
	}

	/** WeChat sign-in through the ShareSDK stand-in logs in with thirdLogin.do. */
	@Test
	public void thirdPartyLogIn() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.weiXin);
		next(a, MyActivity.class);
		// The third-party account is stored with type "2", and its securityword is kept for auto
		// login.
		assertEquals("2", GlobalData.user.getType());
		assertEquals(GlobalData.user.getSecurityword(), prefs().getString("autoLogin", ""));
	}

	/** Refusals: wrong or unknown log-in, a taken phone, unmatched passwords, no nickname. */
	@Test
	public void refusals() {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.phone, "13800000001");
		type(a, R.id.password, "999999");
		click(a, R.id.confirm);
		toast("手机号或密码错误");
		type(a, R.id.phone, "13900000000");
		click(a, R.id.confirm);
		toast("该手机号未注册");
		// Neither refused login started a screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		RegisterActivity r = start(RegisterActivity.class);
		type(r, R.id.phone, "13800000001");
		click(r, R.id.get_verification);
		toast("该手机号已注册");
		type(r, R.id.password, "abc123");
		type(r, R.id.confirm_password, "abc124");
		click(r, R.id.confirm);
		toast("密码不一致请重新确认");

		// Built by hand with an already registered phone, so the final step must be refused.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterInformationActivity.class);
		RegisterInformationActivity i = start(RegisterInformationActivity.class,
				intent.putExtra("phone", "13800000001").putExtra("password", "abc123"));
		click(i, R.id.confirm);
		toast("请输入昵称");
		type(i, R.id.nickname, "重复");
		click(i, R.id.confirm);
		toast("该手机号已注册");
	}
}
