package com.lantenia.libs;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.modles.CheckUpdate;

import org.junit.Test;

import static org.junit.Assert.*;

public class RequestsTest extends AppTest {

	@Test
	public void gsonPostCarriesTheCommonFieldsAndComesBackParsed() {
		final CheckUpdate[] out = new CheckUpdate[1];
		final VolleyError[] err = new VolleyError[1];
		final boolean[] done = new boolean[1];
		BaseUIApplication.getInstance().addToRequestQueue(new GsonRequestParam<CheckUpdate>("http://api.example/Home/V200/checkUpdate", null, CheckUpdate.class,
				new JsonRequestParam.OnLoadCompleted<CheckUpdate>() {
					@Override
					public void onLoadCompleted(CheckUpdate result, VolleyError error) {
						out[0] = result;
						err[0] = error;
						done[0] = true;
					}
				}));
		waitFor(() -> done[0]);
		assertNull(err[0]);
		assertEquals(200, out[0].getKey());
		// curVersion 2.0.0 went with the common fields, and the seed's 2.1.0 is newer
		assertEquals(1, out[0].getData().getUpdate_type());
		assertEquals("http://web.example/download/legalassistant-2.1.0.apk", out[0].getData().appUrl);
	}
}
