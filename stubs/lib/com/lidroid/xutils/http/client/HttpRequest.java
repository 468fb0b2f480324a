/*
 * Stand-in for xUtils 2's request (see com.lidroid.xutils.HttpUtils_2): its methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
