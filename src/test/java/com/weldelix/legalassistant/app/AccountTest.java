/*
 * Drives the login, registration, password-recovery, profile and binding screens against the test
 * server, then checks both the screen and the server's data. member builds a server record in the
 * form registration leaves, with the password held as a SHA-256 hex digest. A static ProxySelector
 * records every URI the app connects to, so tests can check which endpoints were hit. Verification
 * codes are never sent anywhere: sentCode reads them from the server's verCodes table, keyed by
 * purpose and target. Most tests log in either through LoginActivity or through the inherited
 * logIn, and then edit the returned server record or check it.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.Util_Configuration;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubserver.Data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, finding a password, the profile, the password and binding. */
public class AccountTest extends AppTest {

	/**
	 * The 7-character password mixes letters and digits and is longer than the 5-character ones
	 * the screens refuse.
	 */
	static final String MOBILE = "13800138000", PASS = "secret1";

	/** A member as registration leaves one on the server. */
	static JsonObject member(String mobile, String pass) throws Exception {
		// Every profile field starts as an empty string, so a screen reading them always finds the
		// key. The member_id is always "7", so a second member made here must be given another id,
		// as the binding test does with "8".
		JsonObject m = new JsonObject();
		for (String k : "name nickname sex email phone card_number org address head_img tc_end_format".split(" ")) {
			m.addProperty(k, "");
		}
		m.addProperty("member_id", "7");
		m.addProperty("mobile", mobile);
		m.addProperty("level", 1);
		m.addProperty("over_limit", 1);
		// BigInteger(1, h) treats the digest as positive, and %064x pads it to 64 hex digits, so a
		// digest that starts with a zero byte still gives the full width.
		byte[] h = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
		m.addProperty("pass", String.format("%064x", new BigInteger(1, h)));
		return m;
	}

	/** Every address the app connects to: the JVM's proxy selector is asked for each. */
	static final List<String> connections = new CopyOnWriteArrayList<>();
	static {
		// The previous default is captured before it is replaced, so select still routes as before
		// and only adds a record. The static block runs once, when the class loads.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				connections.add(uri.toString());
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				// Failures are passed through unchanged, so connection errors reach the app as
				// they would without the recorder.
				direct.connectFailed(uri, address, e);
			}
		});
	}

	static JsonArray members() {
		// This is the live array inside the server data, so adding to it registers a member at
		// once; Data.reset before each test undoes that.
		return Data.db().getAsJsonArray("members");
	}

	static void click(Activity a, int id) {
		// No idle follows, so a test reads the errors set synchronously or waits on its own.
		a.findViewById(id).performClick();
	}

	static CharSequence error(Activity a, int id) {
		// getError is null when the field carries no error, which the tests use to show that a
		// field passed its check.
		return ((TextView) a.findViewById(id)).getError();
	}

	LoginActivity login(String account, String pass) {
		// Each call starts a new LoginActivity and submits at once; the caller waits for the
		// outcome.
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.id_login_et_account, account);
		type(a, R.id.id_login_et_password, pass);
		click(a, R.id.id_login_btn_submit);
		return a;
	}

	/** The drawer shows the nickname with the member's level badge, and it opens the profile. */
	static void drawerShows(String nickname) {
		ActivityMain main = main();
		TextView login = main.findViewById(R.id.id_main_login);
		assertEquals(nickname, text(login));
		// Index 1 of the compound drawables is the top one, where the level badge sits.
		assertEquals(R.drawable.ic_vip1, shadowOf(login.getCompoundDrawables()[1]).getCreatedFromResId());
		login.performClick();
		// The profile is opened for a result with request code 8.
		assertEquals("PersonalInformation/8", next(main));
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		// The member is added before logging in so that the server can find the number and check
		// the digest.
		members().add(member(MOBILE, PASS));
		LoginActivity a = login(MOBILE, PASS);
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("7", Util_Configuration.getInstance().getMemberId());
		assertEquals(MOBILE, Util_Configuration.getInstance().getMemberInfo().getString("mobile"));
		// Index 0 is the first broadcast the application sent in this test.
		assertEquals("UPDATE_LOGIN_UPDATE_ACTION", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void loginRefusesEmptyAndShortInputAndAWrongPassword() throws Exception {
		members().add(member(MOBILE, PASS));
		LoginActivity a = login("", "");
		assertEquals(app.getString(R.string.str_register_02), error(a, R.id.id_login_et_account));
		assertEquals(app.getString(R.string.str_register_10), error(a, R.id.id_login_et_password));
		// A 5-character password is refused before any request: the account field keeps no error
		// and the password field gets the length error.
		a = login(MOBILE, "12345");
		assertNull(error(a, R.id.id_login_et_account));
		assertEquals(app.getString(R.string.str_register_11), error(a, R.id.id_login_et_password));
		// A wrong password of valid length reaches the server, which answers with a toast, and the
		// screen stays open.
		a = login(MOBILE, "secret2");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// With no active network the app shows its offline toast without asking the server, so no
		// member is stored.
		shadowOf((ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login(MOBILE, PASS);
		assertEquals(app.getString(R.string.str_public_not_networking), ShadowToast.getTextOfLatestToast());
		assertNull(Util_Configuration.getInstance().getMemberId());
	}

	@Test
	public void logInWithQqOrWeibo() {
		// Each button gets a new LoginActivity, so both social logins are expected to complete and
		// return RESULT_OK.
		for (int id : new int[] { R.id.id_login_btn_sina, R.id.id_login_btn_qq }) {
			LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
			click(a, id);
			waitFor(a::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		}
		// Index 1 is expected to be the member created by the second button, the QQ one.
		JsonObject qq = members().get(1).getAsJsonObject();
		assertEquals("qzone-user", qq.get("uid").getAsString());
		assertEquals(qq.get("member_id").getAsString(), Util_Configuration.getInstance().getMemberId());
		// over_limit is read with optString, so the number 1 comes back as the string "1".
		assertEquals("1", Util_Configuration.getInstance().getMemberInfo().optString("over_limit"));
		drawerShows("QZone用户");
	}

	static String sentCode(String key) {
		// Keys look like "reg:<mobile>", "reset:<mobile>" and "bind:<member_id>:<target>"; reading
		// the code here replaces receiving the SMS.
		return Data.db().getAsJsonObject("verCodes").get(key).getAsString();
	}

	@Test
	public void registerThenLogIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.id_login_btn_register);
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// Registration is started for a result with request code 7.
		assertEquals(7, started.requestCode);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		type(r, R.id.id_register_et_account, MOBILE);
		click(r, R.id.id_register_btn_accept_code);
		// The code button disables only once the server has issued a code and the countdown
		// starts, so the code is in verCodes after this wait.
		waitFor(() -> !r.findViewById(R.id.id_register_btn_accept_code).isEnabled());
		type(r, R.id.id_register_et_code, sentCode("reg:" + MOBILE));
		type(r, R.id.id_register_et_password, PASS);
		click(r, R.id.id_register_btn_submit);
		waitFor(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertTrue(connections.contains("https://api.example/Home/V200/register"));
		// Passing RESULT_OK back to the login screen makes it finish, and the member id stored by
		// registration remains.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		String id = Util_Configuration.getInstance().getMemberId();
		assertNotNull(id);
		// With an empty nickname the drawer shows the mobile with its middle four digits hidden.
		drawerShows("138****8000");
		// Clearing the stored member logs out locally, so the login below runs from the start;
		// getting the same id back proves the new record accepts the password.
		Util_Configuration.getInstance().SaveMemberId(null, null);
		LoginActivity again = login(MOBILE, PASS);
		waitFor(again::isFinishing);
		assertEquals(id, Util_Configuration.getInstance().getMemberId());
	}

	@Test
	public void registrationCodeCountsDownFillsFromTheSmsAndIsChecked() throws Exception {
		RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
		TextView get = r.findViewById(R.id.id_register_btn_accept_code);
		click(r, R.id.id_register_btn_accept_code);
		// With no mobile typed, the screen asks for one; a 10-digit number gets the format error
		// instead.
		assertEquals(app.getString(R.string.str_bindingVerification_06), error(r, R.id.id_register_et_account));
		type(r, R.id.id_register_et_account, "1380013800");
		click(r, R.id.id_register_btn_accept_code);
		assertEquals(app.getString(R.string.str_personal_information_15), error(r, R.id.id_register_et_account));
		type(r, R.id.id_register_et_account, MOBILE);
		click(r, R.id.id_register_btn_accept_code);
		waitFor(() -> !get.isEnabled());
		String left = text(get);
		// The label shows 120 or 119 depending on whether a countdown tick has already run.
		assertTrue(left, left.equals(app.getString(R.string.str_register_08, 120)) || left.equals(app.getString(R.string.str_register_08, 119)));
		// 121 seconds of scheduler time run every tick, after which the button is enabled again
		// with its first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertTrue(get.isEnabled());
		assertEquals(app.getString(R.string.str_register_04), text(get));
		// a short password is refused before anything is sent; the server refuses a wrong code
		String code = sentCode("reg:" + MOBILE);
		// The wrong code is chosen to differ from the real one: 222222 when the real code is
		// 111111, and 111111 otherwise.
		type(r, R.id.id_register_et_code, code.equals("111111") ? "222222" : "111111");
		type(r, R.id.id_register_et_password, "12345");
		click(r, R.id.id_register_btn_submit);
		assertEquals(app.getString(R.string.str_register_11), error(r, R.id.id_register_et_password));
		type(r, R.id.id_register_et_password, PASS);
		click(r, R.id.id_register_btn_submit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		// the code's SMS fills the field in
		Rows.set("sms", new String[] { "_id", "read", "body" }, 1, 0, app.getString(R.string.str_register_13) + "您的验证码是" + code + "，2分钟内有效。");
		r.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
		assertEquals(code, text(r.findViewById(R.id.id_register_et_code)));
		assertEquals(app.getString(R.string.str_register_14), ShadowToast.getTextOfLatestToast());
		// a number already registered gets no code
		members().add(member("13900139000", PASS));
		type(r, R.id.id_register_et_account, "13900139000");
		click(r, R.id.id_register_btn_accept_code);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(get.isEnabled());
	}

	FindPassword findPassword(String mobile) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.id_login_btn_forget_password);
		// Forgotten password is opened with a plain startActivity, so the intent is taken from the
		// started-activities list.
		FindPassword f = Robolectric.buildActivity(FindPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(f, R.id.id_findPassword_et_account, mobile);
		click(f, R.id.id_findPassword_btn_accept_code);
		return f;
	}

	@Test
	public void findALostPasswordThenLogIn() throws Exception {
		members().add(member(MOBILE, PASS));
		FindPassword f = findPassword(MOBILE);
		waitFor(() -> !f.findViewById(R.id.id_findPassword_btn_accept_code).isEnabled());
		type(f, R.id.id_findPassword_et_code, sentCode("reset:" + MOBILE));
		type(f, R.id.id_findPassword_et_password, "newpass1");
		click(f, R.id.id_findPassword_btn_submit);
		waitFor(f::isFinishing);
		assertTrue(connections.contains("https://api.example/Home/V200/resetPass"));
		LoginActivity a = login(MOBILE, "newpass1");
		waitFor(a::isFinishing);
		assertEquals("7", Util_Configuration.getInstance().getMemberId());
	}

	@Test
	public void findPasswordRefusesAnUnknownNumberAWrongCodeAndAShortPassword() throws Exception {
		// No member exists yet, so the server refuses the number. The same screen is then retried
		// after the member is added.
		FindPassword f = findPassword(MOBILE);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(f.findViewById(R.id.id_findPassword_btn_accept_code).isEnabled());
		members().add(member(MOBILE, PASS));
		click(f, R.id.id_findPassword_btn_accept_code);
		waitFor(() -> !f.findViewById(R.id.id_findPassword_btn_accept_code).isEnabled());
		String code = sentCode("reset:" + MOBILE);
		type(f, R.id.id_findPassword_et_code, code.equals("111111") ? "222222" : "111111");
		type(f, R.id.id_findPassword_et_password, "newpass1");
		click(f, R.id.id_findPassword_btn_submit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(f, R.id.id_findPassword_et_code, code);
		type(f, R.id.id_findPassword_et_password, "12345");
		click(f, R.id.id_findPassword_btn_submit);
		// Once the code is correct, a 5-character password is still refused on the screen, before
		// any request.
		assertEquals(app.getString(R.string.str_register_11), error(f, R.id.id_findPassword_et_password));
		assertFalse(f.isFinishing());
	}

	/** Member 7, logged in; the server's copy. */
	static JsonObject loggedIn() throws Exception {
		// member 7 goes both into the server's members array and into the app's stored login.
		return logIn(member(MOBILE, PASS).toString());
	}

	/** The profile of the member logged in. */
	PersonalInformation profile() {
		PersonalInformation p = Robolectric.setupActivity(PersonalInformation.class);
		// The wait ends once the profile screen has fetched the member and hidden its loading
		// view.
		waitFor(() -> p.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return p;
	}

	@Test
	public void seeTheProfile() throws Exception {
		JsonObject m = loggedIn();
		// what the server holds now differs from what the app stored at login
		m.addProperty("name", "张三");
		m.addProperty("nickname", "老张");
		m.addProperty("sex", "女");
		m.addProperty("email", "zhang@example.com");
		m.addProperty("phone", "0757-12345678");
		m.addProperty("org", "佛山某律师事务所");
		m.addProperty("level", 3);
		m.addProperty("over_limit", 0);
		m.addProperty("tc_end_format", "2099-12-31");
		m.addProperty("head_img", "http://web.example/Public/images/notice.png");
		PersonalInformation p = profile();
		assertEquals("张三", text(p.findViewById(R.id.id_PersonalInformation_name)));
		assertEquals("老张", text(p.findViewById(R.id.id_nick_name)));
		assertEquals("女", text(p.findViewById(R.id.id_PersonalInformation_sex)));
		assertEquals("zhang@example.com", text(p.findViewById(R.id.id_PersonalInformation_email)));
		assertEquals(MOBILE, text(p.findViewById(R.id.id_PersonalInformation_phone)));
		assertEquals("0757-12345678", text(p.findViewById(R.id.id_PersonalInformation_work_phone)));
		assertEquals("佛山某律师事务所", text(p.findViewById(R.id.id_PersonalInformation_agency)));
		// tc_end_format appears as an end date because over_limit is 0; level 3 selects the third
		// badge.
		assertEquals("2099年12月31日到期", text(p.findViewById(R.id.id_PersonalInformation_tv_date)));
		assertEquals(R.drawable.ic_vip3, shadowOf(((ImageView) p.findViewById(R.id.id_PersonalInformation_iv_vip)).getDrawable()).getCreatedFromResId());
		// The avatar loads in the background from the head_img address, so the test waits until a
		// bitmap is set.
		waitFor(() -> ((ImageView) p.findViewById(R.id.id_PersonalInformation_icon_)).getDrawable() instanceof BitmapDrawable);
		// a member who does not pay sees no end date
		m.addProperty("over_limit", 1);
		// A new profile screen fetches again; with over_limit 1 the date line shows a fixed string
		// in place of the end date.
		assertEquals(app.getString(R.string.str_bindingVerification_03), text(profile().findViewById(R.id.id_PersonalInformation_tv_date)));
	}

	@Test
	public void editNicknameOfficePhoneLicenceAgencyAndAddress() throws Exception {
		JsonObject m = loggedIn();
		PersonalInformation p = profile();
		// Each row holds the container to tap, the "type" extra NorAt must receive, the value to
		// type and the view that shows it afterwards.
		Object[][] rows = { { R.id.id_layout_fragment_container21, "nickname", "小张", R.id.id_nick_name },
				{ R.id.id_layout_fragment_container5, "phone", "0757-12345678", R.id.id_PersonalInformation_work_phone },
				{ R.id.id_layout_fragment_container6, "card_number", "14406200910123456", R.id.id_PersonalInformation_licenseNo },
				{ R.id.id_layout_fragment_container7, "org", "佛山某律师事务所", R.id.id_PersonalInformation_agency },
				{ R.id.id_layout_fragment_container8, "address", "佛山市禅城区", R.id.id_PersonalInformation_address } };
		for (Object[] row : rows) {
			click(p, (Integer) row[0]);
			ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
			assertEquals(row[1], started.intent.getStringExtra("type"));
			NorAt n = Robolectric.buildActivity(NorAt.class, started.intent).setup().get();
			type(n, R.id.id_input, (String) row[2]);
			click(n, R.id.id_btn_submit);
			waitFor(n::isFinishing);
			assertEquals(row[2], m.get((String) row[1]).getAsString());
			// Feeding RESULT_OK back to the profile makes it show the saved value, which the next
			// assertion checks.
			shadowOf(p).receiveResult(started.intent, Activity.RESULT_OK, null);
			assertEquals(row[2], text(p.findViewById((Integer) row[3])));
		}
	}

	@Test
	public void officePhoneMustHaveThirteenCharacters() throws Exception {
		JsonObject m = loggedIn();
		PersonalInformation p = profile();
		click(p, R.id.id_layout_fragment_container5);
		NorAt n = Robolectric.buildActivity(NorAt.class, shadowOf(p).getNextStartedActivity()).setup().get();
		// An 8-character number is refused; the toast's example number in area-code form has 13
		// characters, and the server's phone stays empty.
		type(n, R.id.id_input, "12345678");
		click(n, R.id.id_btn_submit);
		assertEquals("请填写正确的办公号码,如:0757-12345678", ShadowToast.getTextOfLatestToast());
		idle();
		assertFalse(n.isFinishing());
		assertEquals("", m.get("phone").getAsString());
	}

	@Test
	public void changeSexWithThePicker() throws Exception {
		JsonObject m = loggedIn();
		// Starting from "男" puts the wheel at item 0, so a one-item turn selects item 1.
		m.addProperty("sex", "男");
		PersonalInformation p = profile();
		click(p, R.id.id_layout_fragment_container2);
		idle();
		DialogFragment picker = (DialogFragment) p.getSupportFragmentManager().findFragmentByTag("cuisinesDialog");
		NumberPicker wheel = picker.getView().findViewById(R.id.id_ChooseAddress_listView_region);
		assertEquals(0, wheel.getValue());
		// the wheel dragged up by one item
		wheel.scrollBy(0, -wheel.getHeight() / 3);
		assertEquals(1, wheel.getValue());
		picker.getView().findViewById(R.id.id_show_types_btn_ok).performClick();
		waitFor(() -> "女".equals(text(p.findViewById(R.id.id_PersonalInformation_sex))));
		assertEquals("女", m.get("sex").getAsString());
		// The profile sets RESULT_OK for its own caller once a change has been saved.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	@Test
	public void changeTheAvatarFromAPickedImage() throws Exception {
		JsonObject m = loggedIn();
		PersonalInformation p = profile();
		// the gallery hands back a photo of 400 x 300
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto(p, R.id.id_PersonalInformation_icon_, photo).getAction());
		waitFor(() -> !m.get("head_img").getAsString().isEmpty());
		// ImageIO fetches the uploaded avatar over HTTP from the address the server stored in
		// head_img.
		BufferedImage served = ImageIO.read(new URL(m.get("head_img").getAsString()));
		assertEquals(250, served.getWidth());
		assertEquals(250, served.getHeight());
		waitFor(() -> ((ImageView) p.findViewById(R.id.id_PersonalInformation_icon_)).getDrawable() instanceof BitmapDrawable);
		// The avatar address the app stored locally must match the server's.
		assertEquals(m.get("head_img").getAsString(), Util_Configuration.getInstance().getMemberHeadImg());
	}

	ModifyPassAt changePassword(String old, String pass, String repeat) throws Exception {
		// Each call logs in again, so a test that calls it more than once resets the data in
		// between to avoid two member-7 records.
		loggedIn();
		PersonalInformation p = profile();
		click(p, R.id.id_layout_fragment_container212);
		ModifyPassAt a = Robolectric.buildActivity(ModifyPassAt.class, shadowOf(p).getNextStartedActivity()).setup().get();
		type(a, R.id.id_ori_pass, old);
		type(a, R.id.id_pass, pass);
		type(a, R.id.id_pass_repeat, repeat);
		click(a, R.id.id_btn_submit);
		return a;
	}

	@Test
	public void changeThePassword() throws Exception {
		ModifyPassAt a = changePassword(PASS, "newpass1", "newpass1");
		waitFor(a::isFinishing);
		assertTrue(connections.contains("https://api.example/Home/V200/editPass"));
		Util_Configuration.getInstance().SaveMemberId(null, null);
		LoginActivity login = login(MOBILE, "newpass1");
		waitFor(login::isFinishing);
		assertEquals("7", Util_Configuration.getInstance().getMemberId());
	}

	@Test
	public void passwordChangeRefusesShortMismatchedAndAWrongOldPassword() throws Exception {
		changePassword(PASS, "12345", "12345");
		// Length and match are checked on the screen, so the toast is there without waiting; only
		// the wrong old password needs the server.
		assertEquals("密码6至20位必须字母与数字组合", ShadowToast.getTextOfLatestToast());
		Data.reset();
		changePassword(PASS, "newpass1", "newpass2");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		Data.reset();
		ModifyPassAt a = changePassword("secret2", "newpass1", "newpass1");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void bindAMobileNumberOrAnEmailWithTheServersCode() throws Exception {
		JsonObject m = loggedIn();
		PersonalInformation p = profile();
		// Each row holds the container to tap, the server field that changes, the new value and
		// the view that shows it; codes are keyed "bind:7:<value>".
		Object[][] rows = { { R.id.id_layout_fragment_container4, "mobile", "13900139000", R.id.id_PersonalInformation_phone },
				{ R.id.id_layout_fragment_container3, "email", "zhang@example.com", R.id.id_PersonalInformation_email } };
		for (Object[] row : rows) {
			click(p, (Integer) row[0]);
			ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
			BindingVerification b = Robolectric.buildActivity(BindingVerification.class, started.intent).setup().get();
			type(b, R.id.id_BindingVerification_et_account, (String) row[2]);
			click(b, R.id.id_BindingVerification_btn_accept_code);
			waitFor(() -> !b.findViewById(R.id.id_BindingVerification_btn_accept_code).isEnabled());
			type(b, R.id.id_BindingVerification_et_code, sentCode("bind:7:" + row[2]));
			click(b, R.id.id_BindingVerification_btn_submit);
			waitFor(b::isFinishing);
			assertEquals(row[2], m.get((String) row[1]).getAsString());
			shadowOf(p).receiveResult(started.intent, Activity.RESULT_OK, null);
			assertEquals(row[2], text(p.findViewById((Integer) row[3])));
		}
	}

	@Test
	public void bindingRefusesABadNumberOrEmailATakenOneAndAWrongCode() throws Exception {
		loggedIn();
		JsonObject other = member("13900139000", PASS);
		other.addProperty("member_id", "8");
		members().add(other);
		// bindingType 1 puts the screen in email mode, and an address without a dotted domain is
		// refused before any request.
		BindingVerification b = Robolectric.buildActivity(BindingVerification.class, new Intent(app, BindingVerification.class).putExtra("bindingType", 1)).setup().get();
		type(b, R.id.id_BindingVerification_et_account, "zhang@example");
		click(b, R.id.id_BindingVerification_btn_accept_code);
		assertEquals(app.getString(R.string.str_personal_information_14), error(b, R.id.id_BindingVerification_et_account));
		// With no bindingType the screen binds a mobile. The "content" extra carries the current
		// number, which changes the submit button's label.
		b = Robolectric.buildActivity(BindingVerification.class, new Intent(app, BindingVerification.class).putExtra("content", MOBILE)).setup().get();
		assertEquals(app.getString(R.string.str_bindingVerification_02), text(b.findViewById(R.id.id_BindingVerification_btn_submit)));
		type(b, R.id.id_BindingVerification_et_account, "12345");
		click(b, R.id.id_BindingVerification_btn_accept_code);
		assertEquals(app.getString(R.string.str_personal_information_15), error(b, R.id.id_BindingVerification_et_account));
		type(b, R.id.id_BindingVerification_et_account, "13900139000");
		click(b, R.id.id_BindingVerification_btn_accept_code);
		// The number is already bound to member 8, so the server refuses to send a code.
		waitFor(() -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
		type(b, R.id.id_BindingVerification_et_account, "13700137000");
		click(b, R.id.id_BindingVerification_btn_accept_code);
		// A final copy for the lambda, because b was reassigned above.
		BindingVerification sent = b;
		waitFor(() -> !sent.findViewById(R.id.id_BindingVerification_btn_accept_code).isEnabled());
		String code = sentCode("bind:7:13700137000");
		type(b, R.id.id_BindingVerification_et_code, code.equals("111111") ? "222222" : "111111");
		click(b, R.id.id_BindingVerification_btn_submit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
		// Member 7, the first record added, still has its old mobile, since the wrong code bound
		// nothing.
		assertEquals(MOBILE, members().get(0).getAsJsonObject().get("mobile").getAsString());
	}

	@Test
	public void onlyAnOpenBindingScreenFillsTheCodeFromTheSms() {
		// This screen is taken through its whole lifecycle to destroy before the SMS arrives, so
		// it must not react.
		ActivityController<BindingVerification> closed = Robolectric.buildActivity(BindingVerification.class).setup();
		closed.pause().stop().destroy();
		BindingVerification open = Robolectric.setupActivity(BindingVerification.class);
		Rows.set("sms", new String[] { "_id", "read", "body" }, 1, 0, app.getString(R.string.str_register_13) + "您的验证码是123456，2分钟内有效。");
		open.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
		assertEquals("123456", text(open.findViewById(R.id.id_BindingVerification_et_code)));
		// The destroyed screen's code field stays empty while the open one has been filled.
		assertEquals("", text(closed.get().findViewById(R.id.id_BindingVerification_et_code)));
	}
}
