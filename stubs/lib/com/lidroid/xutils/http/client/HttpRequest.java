/*
 * Stand-in for xUtils 2's request (see com.lidroid.xutils.HttpUtils): its methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST; xUtils has GET and others too.
		 */
		POST
	}
}
