/*
 * Volley request that maps a JSON response body onto one object of a caller-given class with Gson.
 * The constructors pass the method, URL, request JSON and either a listener pair or an
 * OnLoadCompleted callback to JsonRequestParam, which builds the body and delivers the result.
 * This class only supplies the parsing. An optional OnDealWithResponse hook, set before the
 * request runs, receives each parsed object together with an org.json view of the same text while
 * parsing is still under way.
 */
package com.lantenia.libs.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lantenia.libs.util.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequestParam<T> extends JsonRequestParam<T>
{

	/**
	 * Called from parseNetworkResponse with both the Gson result and a JSONObject of the raw text,
	 * so a caller can read fields that the target class does not map.
	 */
	public interface OnDealWithResponse<T>
	{
		public void onResponse(T response, JSONObject result);
	}

	/**
	 * Each constructor creates a new Gson except the last one, which uses the instance the caller
	 * passes in.
	 */
	private final Gson				mGson;
	private final Class<T>			mClazz;
	protected Response.Listener<T>	mListener;

	private OnDealWithResponse<T>	onDealWithResponse;

	public GsonRequestParam(int method, String url, JSONObject jsonRequest, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.mListener = listener;
		mGson = new Gson();
	}

	public GsonRequestParam(int method, String url, JSONObject jsonRequest, Class<T> clazz, OnLoadCompleted<T> listener)
	{
		super(method, url, jsonRequest, listener);
		this.mClazz = clazz;
		mGson = new Gson();
	}

	public GsonRequestParam(String url, JSONObject jsonRequest, Class<T> clazz, OnLoadCompleted<T> listener)
	{
		super(Method.POST, url, jsonRequest, listener);
		this.mClazz = clazz;
		mGson = new Gson();
	}

	/**
	 * retryCount becomes the maximum retry count of the 60 s DefaultRetryPolicy that
	 * JsonRequestParam installs.
	 */
	public GsonRequestParam(String url, JSONObject jsonRequest, Class<T> clazz, OnLoadCompleted<T> listener, int retryCount)
	{
		super(Method.POST, url, jsonRequest, listener, retryCount);
		this.mClazz = clazz;
		mGson = new Gson();
	}

	/**
	 * Creates a new POST request parsed with GSON
	 *
	 * @param url
	 *        URL of the request to make
	 * @param clazz
	 *        Relevant class object, for Gson's reflection
	 * @param listener
	 *        Listener to receive the JSON response
	 * @param errorListener
	 *        Error listener, or null to ignore errors
	 */
	public GsonRequestParam(String url, JSONObject jsonRequest, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.mListener = listener;
		mGson = new Gson();
	}

	public GsonRequestParam(int method, String url, JSONObject jsonRequest, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener, Gson mGson)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.mListener = listener;
		this.mGson = mGson;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// The charset comes from the Content-Type header, and Volley's HttpHeaderParser falls
			// back to ISO-8859-1 when the header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			LogUtils.LOGD("jsonObject-->>" + json);

			T resultT = mGson.fromJson(json, mClazz);
			if (onDealWithResponse != null)
			{
				// new JSONObject throws JSONException for a top-level array such as [1,2], so a
				// body that Gson accepted still ends as a ParseError whenever the hook is set. An
				// empty body passes null instead.
				onDealWithResponse.onResponse(resultT, TextUtils.isEmpty(json) ? null : new JSONObject(json));
			}
			return Response.success(resultT, HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e)
		{
			System.err.println("e.printStackTrace()==>>" + e);
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e)
		{
			System.err.println("e.printStackTrace()==>>" + e);
			return Response.error(new ParseError(e));
		} catch (JSONException e)
		{
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * The hook is read during parsing, so setting it after the response has been parsed has no
	 * effect on that response.
	 */
	public void setOnDealWithResponse(OnDealWithResponse<T> onDealWithResponse)
	{
		this.onDealWithResponse = onDealWithResponse;
	}

}
