/*
 * End-to-end tests of the request classes, run under Robolectric against a stub server whose data
 * stubserver.Data exposes and edits. Requests go onto the application's queue, Outcome records
 * what the callback delivered, and waitFor blocks until a flag set by a callback turns true. They
 * cover Gson, JSONObject and String requests, list parsing, error delivery, retry timeouts, the
 * dialog-backed loader and the HiHttpTool form poster.
 */
package com.lantenia.libs;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.GsonRequestParamList;
import com.lantenia.libs.volley.JsonObjectRequestParam;
import com.lantenia.libs.volley.JsonParerHelper;
import com.lantenia.libs.volley.JsonRequestParam;
import com.lantenia.libs.volley.StringRequestParam;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lantenia.libs.util.Util_DeviceToken;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.modles.CheckUpdate;
import com.weldelix.legalassistant.modles.HomePageContent;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.HiHttpTool;
import com.weldelix.legalassistant.util.Util_Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stubserver.Data;

import static org.junit.Assert.*;

public class RequestsTest extends AppTest {

	static final String API = "http://api.example/Home/V200/";

	/** What a request handed back. */
	static class Outcome<T> implements JsonRequestParam.OnLoadCompleted<T> {
		T result;
		VolleyError error;
		boolean done;

		@Override
		public void onLoadCompleted(T result, VolleyError error) {
			this.result = result;
			this.error = error;
			// done is set last, after result and error, because waitFor watches only done.
			done = true;
		}
	}

	/**
	 * Queues the request and waits for its callback; the outcome passed in must be the request's
	 * listener, or done is never set.
	 */
	private <T> Outcome<T> send(JsonRequestParam<T> request, Outcome<T> outcome) {
		BaseUIApplication.getInstance().addToRequestQueue(request);
		waitFor(() -> outcome.done);
		return outcome;
	}

	private <T> Outcome<T> post(String call, Class<T> type) {
		Outcome<T> out = new Outcome<T>();
		// The body is null: the request adds the common fields itself, as the next test checks.
		return send(new GsonRequestParam<T>(API + call, null, type, out), out);
	}

	@Test
	public void gsonPostCarriesTheCommonFieldsAndComesBackParsed() {
		Outcome<CheckUpdate> out = post("checkUpdate", CheckUpdate.class);
		assertNull(out.error);
		assertEquals(200, out.result.getKey());
		// curVersion 2.0.0 went with the common fields, and the seed's 2.1.0 is newer
		assertEquals(1, out.result.getData().getUpdate_type());
		assertEquals("http://web.example/download/legalassistant-2.1.0.apk", out.result.getData().appUrl);

		// member_id goes too: logged out the server asks for a login, logged in it knows the member
		assertEquals(401, post("isVip", ModelUtil.class).result.getKey());
		// Adds member m7 directly to the stub's data and saves the same id locally, so the next
		// isVip is sent with that id.
		Data.db().getAsJsonArray("members").add(com.google.gson.JsonParser.parseString(
				"{\"member_id\":\"m7\",\"over_limit\":1,\"tc_end_format\":\"\"}"));
		Util_Configuration.getInstance().SaveMemberId("m7", "{\"over_limit\":1}");
		ModelUtil notVip = post("isVip", ModelUtil.class).result;
		// A member the server knows but who is not a VIP gets 403 with the server's message.
		assertEquals(403, notVip.getKey());
		assertEquals("您还不是会员，请开通会员", notVip.getMessage());
	}

	@Test
	public void jsonObjectAndStringRequestsComeBackWhole() throws Exception {
		Outcome<JSONObject> out = new Outcome<JSONObject>();
		send(new JsonObjectRequestParam(API + "count", null, out), out);
		assertEquals(29, out.result.getJSONObject("data").getJSONArray("rates").length());
		// The counts are compared with the stub's seeded data, so they follow the seed instead of
		// fixed numbers.
		assertEquals(String.valueOf(Data.db().getAsJsonArray("laws").size()), out.result.getJSONObject("data").getString("lawCount"));

		// A one-element array lets the anonymous listener set a value that the test then reads.
		final String[] body = new String[1];
		BaseUIApplication.getInstance().addToRequestQueue(new StringRequestParam(API + "count", null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				body[0] = response;
			}
		}));
		waitFor(() -> body[0] != null);
		// The raw string is parsed afterwards: first the data object, then its rates list through
		// a TypeToken.
		HomePageContent.HomeInfo info = JsonParerHelper.fromJson(body[0], "data", HomePageContent.HomeInfo.class);
		assertEquals(String.valueOf(Data.db().getAsJsonArray("books").size()), info.bookCount);
		ArrayList<HomePageContent.RateItem> rates = JsonParerHelper.listFromJson(JsonParerHelper.fromJson(body[0], "data"), "rates",
				new TypeToken<ArrayList<HomePageContent.RateItem>>() {
				}.getType());
		assertEquals("2015-10-24", rates.get(0).getDateStr());
		assertEquals(4.90f, rates.get(0).interest[4], 0.001f);

		// a reader's array is bound to the element class asked for
		String dates = "[{\"date\":\"2015-10-24\"}]";
		assertEquals("2015-10-24", JsonParerHelper.listFromJson(new InputStreamReader(new ByteArrayInputStream(dates.getBytes())),
				HomePageContent.RateItem.class).get(0).getDateStr());
		// The list request's own listFromJson binds the same way, using an instance that has no
		// listeners.
		assertEquals("2015-10-24", new GsonRequestParamList<Object>(API + "count", null, Object.class, null, null)
				.listFromJson(new InputStreamReader(new ByteArrayInputStream(dates.getBytes())), HomePageContent.RateItem.class).get(0).getDateStr());
	}

	@Test
	public void failuresComeBackAsTheError() throws Exception {
		// An unknown call comes back as a ServerError carrying the 404 response, and with no
		// result.
		Outcome<CheckUpdate> missing = post("noSuchCall", CheckUpdate.class);
		assertNull(missing.result);
		assertTrue(missing.error instanceof ServerError);
		assertEquals(404, missing.error.networkResponse.statusCode);

		// "data" of count is an object, not the list the request was told to expect, by the list
		// type or by the element class alone
		final List<VolleyError> errors = new ArrayList<VolleyError>();
		BaseUIApplication.getInstance().addToRequestQueue(new GsonRequestParamList<HomePageContent.RateItem>(API + "count", null,
				GsonRequestParamList.JsonParerType.LIST_FROM_TAG, new TypeToken<ArrayList<HomePageContent.RateItem>>() {
				}.getType(), "data", HomePageContent.RateItem.class, null, errors::add));
		BaseUIApplication.getInstance().addToRequestQueue(new GsonRequestParamList<HomePageContent.RateItem>(Request.Method.POST, API + "count",
				GsonRequestParamList.JsonParerType.LIST_FROM_TAG, null, "data", HomePageContent.RateItem.class, null, errors::add, new Gson()));
		waitFor(() -> errors.size() == 2);
		assertTrue(errors.get(0) instanceof ParseError);
		// Both errors are ParseError, so their delivery order does not matter.
		assertTrue(errors.get(1) instanceof ParseError);

		// a request built for two retries keeps them across Volley's attempts, each timeout twice the last
		RetryPolicy retries = new GsonRequestParam<CheckUpdate>(API + "checkUpdate", null, CheckUpdate.class, new Outcome<CheckUpdate>(), 2).getRetryPolicy();
		retries.retry(new TimeoutError());
		retries.retry(new TimeoutError());
		assertEquals(240000, retries.getCurrentTimeout());
	}

	@Test
	public void loaderDeliversTheTypedAnswerBehindADialog() {
		// A real activity gives the loader a window for its ProgressDialog.
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		final JSONObject[] raw = new JSONObject[1];
		// A sentinel string marks "not delivered yet", because null is itself a possible answer,
		// as the unreachable case below shows.
		final Object[] answer = { "none" };
		AsyncNetLoaderWithDialog<CheckUpdate> loader = new AsyncNetLoaderWithDialog<CheckUpdate>(activity);
		loader.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<CheckUpdate>() {
			@Override
			public void onResponse(CheckUpdate response, JSONObject result) {
				raw[0] = result;
			}
		});
		loader.startLoad(API + "checkUpdate", null, CheckUpdate.class);
		// The dialog is already showing when startLoad returns, before the answer arrives.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the listener is set after the start, as every caller does
		loader.setOnLoadCompleteListener(result -> answer[0] = result);
		waitFor(() -> !"none".equals(answer[0]));
		assertEquals("2.1.0", ((CheckUpdate) answer[0]).getData().version);
		// The raw JSON given to OnDealWithResponse still holds the server's code field.
		assertEquals(200, raw[0].optInt("code"));
		// Once the answer is delivered, the dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loaderSendsTheHookBodyAndGivesNullWhenTheServerCantBeReached() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		final Object[] answer = { "none" };
		AsyncNetLoaderWithDialog<ModelUtil> loader = new AsyncNetLoaderWithDialog<ModelUtil>(activity);
		// With the dialog turned off, none is ever shown, as the assertNull below checks.
		loader.setShowDialog(false);
		// The hook supplies the body, since startLoad is given null params.
		loader.setOnAddParamListener(() -> {
			try {
				return new JSONObject().put("id", "n1");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		loader.startLoad(API + "introReaded", null, ModelUtil.class);
		loader.setOnLoadCompleteListener(result -> answer[0] = result);
		waitFor(() -> !"none".equals(answer[0]));
		assertEquals(200, ((ModelUtil) answer[0]).getKey());
		assertNull(ShadowDialog.getLatestDialog());
		// the notice the hook's body named is now read on this device
		assertTrue(Data.db().getAsJsonObject("introReads").toString().contains("n1"));

		// Resets the sentinel so the next wait only ends on the new answer.
		answer[0] = "none";
		AsyncNetLoaderWithDialog<ModelUtil> lost = new AsyncNetLoaderWithDialog<ModelUtil>(activity);
		// An unreachable host gives the completion listener null, not an error object.
		lost.startLoad("http://nowhere.example/Home/V200/count", null, ModelUtil.class);
		lost.setOnLoadCompleteListener(result -> answer[0] = result);
		waitFor(() -> !"none".equals(answer[0]));
		assertNull(answer[0]);
	}

	@Test
	public void formPostReachesTheServerAndCallsBack() {
		RequestParams params = new RequestParams();
		// These are form fields, not JSON: the device token and the notice id.
		params.addBodyParameter("deviceid", Util_DeviceToken.getInstance().getDeviceToken());
		params.addBodyParameter("id", "n1");
		// two posts out at once on one tool: each answer comes back with its own call's key
		final String[] reply = new String[2];
		HiHttpTool tool = new HiHttpTool(app);
		for (int i = 0; i < 2; i++) {
			// Copied into a final local so each callback writes to its own slot.
			final int call = i;
			// The keys are 1 and 2 so the two answers can be told apart.
			tool.sendPost(i + 1, params, API + "introReaded", new HiHttpTool.HiRequestCallBack() {
				@Override
				public void onSuccess(int httpKey, ResponseInfo<String> responseInfo) {
					reply[call] = httpKey + " " + responseInfo.result;
				}

				@Override
				public void onFailure(int httpKey, HttpException error, String msg) {
					reply[call] = "failed " + msg;
				}
			});
		}
		waitFor(() -> reply[0] != null && reply[1] != null);
		// Each reply must start with its own key, showing that concurrent posts don't swap keys;
		// the message argument prints the reply if the check fails.
		assertTrue(reply[0], reply[0].startsWith("1 {\"code\":200"));
		assertTrue(reply[1], reply[1].startsWith("2 {\"code\":200"));
	}
}
