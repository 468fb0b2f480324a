package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.Util_Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubserver.Data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, finding a password, the profile, the password and binding. */
public class AccountTest extends AppTest {

	static final String MOBILE = "13800138000", PASS = "secret1";

	/** A member on the server, as registration leaves one. */
	static JsonObject member(String mobile, String pass) throws Exception {
		JsonObject m = new JsonObject();
		for (String k : "name nickname sex email phone card_number org address head_img tc_end_format".split(" ")) {
			m.addProperty(k, "");
		}
		m.addProperty("member_id", "7");
		m.addProperty("mobile", mobile);
		m.addProperty("level", 1);
		m.addProperty("over_limit", 1);
		byte[] h = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
		m.addProperty("pass", String.format("%064x", new BigInteger(1, h)));
		members().add(m);
		return m;
	}

	static JsonArray members() {
		return Data.db().getAsJsonArray("members");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static CharSequence error(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getError();
	}

	LoginActivity login(String account, String pass) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.id_login_et_account, account);
		type(a, R.id.id_login_et_password, pass);
		click(a, R.id.id_login_btn_submit);
		return a;
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		member(MOBILE, PASS);
		LoginActivity a = login(MOBILE, PASS);
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("7", Util_Configuration.getInstance().getMemberId());
		assertEquals(MOBILE, Util_Configuration.getInstance().getMemberInfo().getString("mobile"));
		assertEquals("UPDATE_LOGIN_UPDATE_ACTION", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void loginRefusesEmptyAndShortInputAndAWrongPassword() throws Exception {
		member(MOBILE, PASS);
		LoginActivity a = login("", "");
		assertEquals(app.getString(R.string.str_register_02), error(a, R.id.id_login_et_account));
		assertEquals(app.getString(R.string.str_register_10), error(a, R.id.id_login_et_password));
		a = login(MOBILE, "12345");
		assertNull(error(a, R.id.id_login_et_account));
		assertEquals(app.getString(R.string.str_register_11), error(a, R.id.id_login_et_password));
		a = login(MOBILE, "secret2");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		shadowOf((ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login(MOBILE, PASS);
		assertEquals(app.getString(R.string.str_public_not_networking), ShadowToast.getTextOfLatestToast());
		assertNull(Util_Configuration.getInstance().getMemberId());
	}
}
