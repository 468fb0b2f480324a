/*
 * Tests how Volley errors become user messages and how JSON text converts to and from string maps.
 * Each error type is checked against its text: a 401 body's "error" field is shown as is, while
 * server errors fall back to fixed text. The JSON checks show that values come back as strings,
 * that null or broken input gives empty results instead of throwing, and that maps convert back to
 * JSON.
 */
package com.lantenia.libs;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lantenia.libs.volley.VolleyErrorHelper;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.util.JsonStringUtils;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

public class ErrorsAndJsonTest extends AppTest {

	private static NetworkResponse response(int status, String body) throws Exception {
		// Arguments are the status, the UTF-8 body, not-modified as false, zero network time and
		// no headers.
		return new NetworkResponse(status, body.getBytes("UTF-8"), false, 0, Collections.emptyList());
	}

	private String message(Object error) {
		// Passes the test's app as the context the helper takes.
		return VolleyErrorHelper.getMessage(error, app);
	}

	@Test
	public void eachVolleyErrorGetsItsMessage() throws Exception {
		assertEquals("数据解析错误", message(new ParseError()));
		assertEquals("服务器连接超时，请稍后再试", message(new TimeoutError()));
		// A 401 whose body has an "error" field shows that field's text.
		assertEquals("token expired", message(new AuthFailureError(response(401, "{\"error\":\"token expired\"}"))));
		// A server error shows the same fixed text whether or not its body parses, unlike the 401
		// case.
		assertEquals("服务器连接超时，请稍后再试", message(new ServerError(response(500, "{\"error\":\"x\"}"))));
		assertEquals("服务器连接超时，请稍后再试", message(new ServerError(response(404, "not json"))));
		// An error with no response falls back to the generic text.
		assertEquals("出错了，请稍后重试", message(new ServerError()));
		assertEquals("网络连接不可用，请检查网络", message(new NoConnectionError()));
		assertEquals("出错了，请稍后重试", message(new VolleyError()));
	}

	@Test
	public void jsonConvertsToMapsAndBack() throws Exception {
		HashMap<String, String> one = JsonStringUtils.jsonToHmParser("{\"id\":7,\"name\":\"民法典\"}");
		// A number in the JSON comes back as its string form.
		assertEquals("7", one.get("id"));
		assertEquals("民法典", one.get("name"));

		List<HashMap<String, String>> list = JsonStringUtils.jsonArrayToListHmParser("[{\"a\":\"1\"},{\"a\":\"2\"}]");
		assertEquals(2, list.size());
		assertEquals("2", list.get(1).get("a"));
		// The literal null parses to an empty list, not to null.
		assertTrue(JsonStringUtils.jsonArrayToListHmParser("null").isEmpty());
		// text that is not JSON, such as a cut-off answer or an error page, gives nothing
		assertTrue(JsonStringUtils.jsonToHmParser("{\"id\":").isEmpty());
		assertTrue(JsonStringUtils.jsonToHmParser("<html>").isEmpty());
		assertTrue(JsonStringUtils.jsonArrayToListHmParser("<html>").isEmpty());

		JSONArray back = JsonStringUtils.listToJsonArrayParser(list);
		assertEquals("1", back.getJSONObject(0).getString("a"));
		assertEquals("民法典", JsonStringUtils.hmToJsonObjectParser(one).getString("name"));
	}
}
