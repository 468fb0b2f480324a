/*
 * Stand-in for the form-posting client of xUtils 2 (com.lidroid.xutils), which is not served: the
 * POST goes through Volley, on a queue of its own that stops once the answer is handed on.
 */
package com.lidroid.xutils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public class HttpUtils {

	public void send(HttpRequest.HttpMethod method, String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final RequestQueue queue = newQueue();
		callBack.onStart();
		// Always a POST whatever method is given, and nothing is returned, where xUtils sends with
		// the method passed and returns a handler.
		queue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				queue.stop();
				callBack.onSuccess(new ResponseInfo<String>(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				NetworkResponse response = error.networkResponse;
				String msg = response == null ? String.valueOf(error) : "HTTP " + response.statusCode;
				callBack.onFailure(new HttpException(error), msg);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params == null ? null : params.getBodyParams();
			}
		});
	}

	static RequestQueue newQueue() {
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
		queue.start();
		return queue;
	}
}
