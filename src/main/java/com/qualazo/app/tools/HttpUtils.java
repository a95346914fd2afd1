/*
 * Builds request objects for the app's calls: clients with a fixed timeout and new, empty
 * parameter sets.
 */
package com.qualazo.app.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	/**
	 * 15 × 1000 = 15000 milliseconds.
	 */
	private final static int TIMEOUT = 15 * 1000;
	
	/**
	 * 获得设置了超时时间的请求客户端
	 * */
	public static AsyncHttpClient getAsyncHttpClient(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIMEOUT);
		return client;
	}
	
	public static RequestParams getParams(){
		RequestParams params = new RequestParams();
		return params;
	}
	
}
