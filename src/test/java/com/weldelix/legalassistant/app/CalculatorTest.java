/*
 * Serves as the base for the calculator tests. Before each test it fetches the count answer
 * through the app's request queue and saves the rates from it, so every calculation runs on a
 * known rate table.
 */
package com.weldelix.legalassistant.app;

import com.lantenia.libs.BaseUIApplication;
import com.lantenia.libs.volley.GsonRequestParam;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.modles.HomePageContent;
import com.weldelix.legalassistant.util.Util_Configuration;

import org.junit.Before;

import static org.junit.Assert.assertFalse;

/**
 * The calculators' tests: the rate table comes from the stand-in's count and is stored as the home
 * screen stores it.
 */
public abstract class CalculatorTest extends AppTest {

	@Before
	public void storeRates() {
		// A one-element array lets the lambda set the flag. waitFor polls it until the listener
		// has run.
		final boolean[] done = new boolean[1];
		GsonRequestParam<HomePageContent> count = new GsonRequestParam<HomePageContent>("http://api.example/Home/V200/count",
				null, HomePageContent.class, (response, error) -> done[0] = true);
		count.setOnDealWithResponse((response, json) -> {
			// A zero code stores nothing, and the assertion below then fails.
			if (response != null && response.getCode() != 0) {
				try {
					Util_Configuration.getInstance().SaveRates(json.getJSONObject("data").get("rates").toString());
				} catch (org.json.JSONException e) {
					throw new AssertionError(e);
				}
			}
		});
		BaseUIApplication.getInstance().addToRequestQueue(count);
		waitFor(() -> done[0]);
		assertFalse(Util_Configuration.getInstance().getRates().isEmpty());
	}
}
