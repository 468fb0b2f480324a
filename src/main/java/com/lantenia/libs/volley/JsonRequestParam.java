/*
 * Base Volley request that sends a JSON object body and hands results to either a
 * Response.Listener or an OnLoadCompleted callback. Subclasses supply parseNetworkResponse. This
 * class builds the body in getBody, where an optional OnAddParamListener can swap in a new
 * JSONObject before fixed client fields are added. Each constructor installs a DefaultRetryPolicy
 * with a 60 s timeout and a retry count that defaults to zero.
 */
package com.lantenia.libs.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.lantenia.libs.BaseUIApplication;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_Base_Configuration;
import com.lantenia.libs.util.Util_DeviceToken;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制自己的HTTP POST JSON请求
 */
public abstract class JsonRequestParam<T> extends Request<T> implements Response.Listener<T>
{

	/**
	 * Queried on each getBody call. A non-null result replaces the stored request JSON before the
	 * common fields are added.
	 */
	public static interface OnAddParamListener
	{
		public JSONObject onAddParamListener();
	}

	/** http 请求之 content type */
	private static final String				PROTOCOL_CONTENT_TYPE	= String.format("application/json; charset=%s", "utf-8");

	/** http request content charset */
	private static final String				PROTOCOL_CHARSET		= "utf-8";

	/**
	 * Listener constructors set mListener and callback constructors set completed. deliverResponse
	 * uses mListener whenever it is non-null.
	 */
	private Response.Listener<T>			mListener;
	private OnLoadCompleted<T>				completed;
	private String							url;

	private JSONObject						jsonRequest;

	/** default socket timeout: 60s */
    private static final int    SOCKET_TIMEOUT = 60000;

	private OnAddParamListener				addParam;

	public JsonRequestParam(int method, String url, JSONObject jsonRequest, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		this.url = url;
		this.mListener = listener;
		// A null request object is replaced, so getBody always has an object to add fields to.
		this.jsonRequest = jsonRequest == null ? new JSONObject() : jsonRequest;
		setRetryPolicy(getRetryPolicy(0));
	}

	public JsonRequestParam(int method, String url, JSONObject jsonRequest, Response.Listener<T> listenenr, Response.ErrorListener errorListener, int retryCount)
	{
		// Chains to the first constructor, then replaces its zero-retry policy with one that uses
		// retryCount.
		this(method, url, jsonRequest, listenenr, errorListener);
		this.url = url;
		this.mListener = listenenr;
		this.jsonRequest = jsonRequest == null ? new JSONObject() : jsonRequest;
		setRetryPolicy(getRetryPolicy(retryCount));
	}

	public JsonRequestParam(int method, String url, JSONObject jsonRequest, final OnLoadCompleted<T> completed)
	{
		// Volley errors go to completed with a null result, so one callback sees both outcomes.
		super(method, url, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				completed.onLoadCompleted(null, error);
			}
		});
		if (jsonRequest == null)
			jsonRequest = new JSONObject();
		this.url = url;
		this.completed = completed;
		this.jsonRequest = jsonRequest;
		setRetryPolicy(getRetryPolicy(0));
	}

	/**
	 * 重发次数
	 */
	public JsonRequestParam(int method, String url, JSONObject jsonRequest, final OnLoadCompleted<T> completed, int retryCount)
	{
		this(method, url, jsonRequest, completed);
		if (jsonRequest == null)
			jsonRequest = new JSONObject();
		this.url = url;
		this.completed = completed;
		this.jsonRequest = jsonRequest;
		setRetryPolicy(getRetryPolicy(retryCount));
	}

	@Override
	protected void deliverResponse(T response)
	{
		if (mListener != null)
			mListener.onResponse(response);
		else
			completed.onLoadCompleted(response, null);
	}

	@Override
	public String getPostBodyContentType()
	{
		return getBodyContentType();
	}

	/**
	 * Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout on each retry. With
	 * multiplier 1 the timeout doubles, so retryCount 2 allows three attempts at 60 s, 120 s and
	 * 240 s.
	 */
	public RetryPolicy getRetryPolicy(int retryCount)
	{
		return new DefaultRetryPolicy(SOCKET_TIMEOUT, retryCount, 1f);
	}

	@Override
	public RetryPolicy getRetryPolicy()
	{
		// The policy a constructor set, which Volley counts the retries on.
		return super.getRetryPolicy();
	}

	@Override
	public String getBodyContentType()
	{
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody()
	{
		// Fields are read when the body is built, not when the request is created. A failure
		// prints the stack trace and returns null, which sends no body.
		byte[] body = null;
		try
		{
			if (addParam != null)
			{
				JSONObject tempjson = addParam.onAddParamListener();
				if (tempjson != null)
					jsonRequest = tempjson;
			}

			// put overwrites existing keys, so these fields replace any same-named entries the
			// caller supplied.
			jsonRequest.put("username", "YOUR_API_USERNAME");
			jsonRequest.put("password", "YOUR_API_PASSWORD");
			jsonRequest.put("curVersion", BaseUIApplication.getInstance().getVersion());
			jsonRequest.put("SCREEN_SIZE", BaseUIApplication.getInstance().getScreenWH());
			jsonRequest.put("deviceType", "Android");
			jsonRequest.put("member_id", Util_Base_Configuration.getInstance().getMemberId());
			jsonRequest.put("deviceid", Util_DeviceToken.getInstance().getDeviceToken());
			// Joins language and country, for example en-US. A locale without a country gives en-
			// with a trailing dash.
			jsonRequest.put("LANG", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

			LogUtils.LOGD("url-->>" + url);
			// the password is left out of the logged parameters
			JSONObject loggedParam = new JSONObject(jsonRequest.toString());
			loggedParam.remove("password");
			LogUtils.LOGD("Param-->>" + loggedParam);

			if (jsonRequest != null)
			{
				body = jsonRequest.toString().getBytes(PROTOCOL_CHARSET);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return body;
	}

	public void setOnAddParamListener(OnAddParamListener addParam)
	{
		this.addParam = addParam;
	}

	public static interface OnLoadCompleted<T>
	{
		public void onLoadCompleted(T result, VolleyError error);
	}

	/**
	 * Implements Response.Listener by forwarding to completed, so the request itself can be passed
	 * where a listener is expected.
	 */
	@Override
	public void onResponse(T response)
	{
		completed.onLoadCompleted(response, null);
	}
}
