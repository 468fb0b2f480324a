/*
 * Volley request that returns the response body as an org.json JSONObject, delivered to an
 * OnLoadCompleted callback by JsonRequestParam. The shorter constructor uses POST.
 */
package com.lantenia.libs.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lantenia.libs.util.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequestParam extends JsonRequestParam<JSONObject>
{

	public JsonObjectRequestParam(int method, String url, JSONObject jsonRequest, OnLoadCompleted<JSONObject> completed)
	{
		super(method, url, jsonRequest, completed);
		if (jsonRequest == null)
			jsonRequest = new JSONObject();
	}

	public JsonObjectRequestParam(String url, JSONObject jsonRequest, OnLoadCompleted<JSONObject> completed)
	{
		super(Method.POST, url, jsonRequest, completed);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// The body is decoded with the Content-Type charset. A body that is not a JSON object,
			// such as an array or empty text, fails in new JSONObject and becomes a ParseError.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			LogUtils.LOGD("jsonObject-->>" + jsonString);
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		} catch (JSONException je)
		{
			return Response.error(new ParseError(je));
		}
	}
}
