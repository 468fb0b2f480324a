/*
 * Volley request that returns the raw response body as a String for the caller to parse. The JSON
 * request body and retry policy come from JsonRequestParam, and each result goes straight to the
 * Response.Listener given here.
 */
package com.lantenia.libs.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 定制自己的HTTP POST 请求,返回的结果是String类型，自己再进行解析
 */
public class StringRequestParam extends JsonRequestParam<String>
{

	private final Response.Listener<String>		mListener;

	public StringRequestParam(int method, String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.mListener = listener;
		if (jsonRequest == null)
			jsonRequest = new JSONObject();
	}

	public StringRequestParam(String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, url, jsonRequest, listener, errorListener);
		this.mListener = listener;
		if (jsonRequest == null)
			jsonRequest = new JSONObject();
	}

	public StringRequestParam(String url, JSONObject jsonObject, Response.Listener<String> listener)
	{
		// No error listener is registered with this constructor, so failures never reach the
		// caller.
		super(Method.POST, url, jsonObject, listener, null);
		this.mListener = listener;
		if (jsonObject == null)
			jsonObject = new JSONObject();
	}

	@Override
	protected void deliverResponse(String response)
	{
		// Overrides the base delivery so that results go only to the listener stored in this
		// class.
		mListener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// Always decodes as UTF-8. Unlike the JSON subclasses, this ignores the Content-Type
			// charset.
			String jsonString = new String(response.data, "UTF-8");
			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
	}
}
