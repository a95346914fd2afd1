package com.qualazo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualazo.app.tools.GlobalData;
import com.qualazo.app.tools.UserData;
import com.qualazo.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the server replacement runs on 127.0.0.1 and GlobalData.COMMON_URL
 * points at it (set before the app's classes load); each test starts from the seed data as a guest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected static final StubServer server;

	static {
		try {
			// A static initializer cannot throw checked exceptions, so a failed start is rethrown
			// unchecked and no test in the run can begin.
			server = StubServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Set here so the address is in place before any test first touches the app's classes.
		System.setProperty("qualazo.server.url", server.getBaseUrl());
	}

	@Before
	public void resetServerAndUser() {
		server.reset();
		// Every test starts as a guest, whatever the previous test logged in as.
		GlobalData.user = new UserData();
		GlobalData.pushMessageType = 0;
	}

	@After
	public void resetImageLoader() {
		// ImageLoader is a singleton that outlives the test. Destroying it lets the next test's
		// screens initialise it again.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper until the condition holds, for 10 s at the most. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling runs callbacks that network threads posted to the main looper, so the
				// condition sees their results.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which is not an Exception, so it passes the
					// catch below unchanged. Exceptions thrown by the condition are wrapped.
					fail("timed out waiting for " + what);
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError("waiting for " + what, e);
		}
	}

	/** Lets pending requests and posts run for the given time. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** POSTs a form to an endpoint of the server replacement and returns its JSON reply. */
	public static JSONObject post(String url, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// keyValues must come in key/value pairs; an odd count throws. Example: "a", "1", "b", "2"
		// becomes a=1&b=2.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here on an error status instead of returning the body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Logs in through appLogin.do as the app does and makes that user GlobalData.user. */
	public static UserData loginAs(String phone, String password) throws Exception {
		JSONObject json = post(GlobalData.APP_LOGIN, "phone", phone, "password", password, "token", "");
		// The user is the JSON in the reply's "data" field. A reply without it throws
		// JSONException.
		GlobalData.user = new Gson().fromJson(json.getString("data"), UserData.class);
		return GlobalData.user;
	}
}
