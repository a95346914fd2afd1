/*
 * Stand-in for xUtils' HTTP request class: only its method enum, which HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only POST here; xUtils also has GET, PUT, DELETE and others.
		 */
		POST
	}
}
