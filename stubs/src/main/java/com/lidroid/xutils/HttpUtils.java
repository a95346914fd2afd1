/*
 * Stand-in for xUtils' HTTP client (a small working replacement): send() makes the request for real
 * with HttpURLConnection on a background thread and calls the callback back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a request here cannot be cancelled, and the callback hears only
	 * onSuccess or onFailure, once, on the main thread; xUtils' send returns a handler with
	 * cancel() and also calls the callback's start and progress methods.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				HttpException error = null;
				try {
					result = request(method, url, params);
				} catch (HttpException e) {
					error = e;
				} catch (Exception e) {
					error = new HttpException(e.toString(), e);
				}
				final String text = result;
				final HttpException failure = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(text));
						} else {
							callBack.onFailure(failure, failure.getMessage());
						}
					}
				});
			}
		}).start();
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		HttpEntity entity = params == null ? null : params.getBodyEntity();
		if (entity != null) {
			conn.setDoOutput(true);
			if (entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			conn.disconnect();
			throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
