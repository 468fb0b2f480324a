/*
 * Robolectric tests of the membership screens against the stub server, whose data lives in
 * Data.db() and can be edited mid-test. The tests cover listing and reloading packages, opening
 * the feature pages, agreeing to terms and reaching the pay dialog, and the student and promotion
 * photo applications. Robolectric only records started activities, so each test builds the next
 * screen from the recorded intent and feeds results back with receiveResult. The helper agree does
 * the package tap for two tests. photo writes a PNG once per name, so base64 can compare the exact
 * bytes the app uploaded with what the stub stored.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.FeaturesInfo;
import com.weldelix.legalassistant.modles.RenewalsInfos;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.zenmerix.lawsbuddy.DoubleEggAt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MembershipTest extends AppTest {

	/** A member who has not paid. */
	private static final String MEMBER = "{member_id:'501',nickname:'小李',level:1,over_limit:1,tc_end_format:''}";
	/** The addresses the app connects to, recorded from before the first test. */
	static final List<String> connections = AccountTest.connections;

	@Test
	public void packagesShowTheirPricesReloadOnPullAndTheFeaturePagesOpen() throws Exception {
		MemberRenewals screen = Robolectric.setupActivity(MemberRenewals.class);
		ListView list = screen.findViewById(android.R.id.list);
		// The count must equal headers plus three packages plus footers; waiting for it proves the
		// package request has answered and the adapter was filled.
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount());
		assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
		// Row 0 has no discount, so its preferential-price view is hidden. Row 2 shows both
		// prices, with the preferential one visible.
		View same = row(list, 0), cheaper = row(list, 2);
		assertEquals("一个月会员", text(same.findViewById(R.id.id_list_item_tv_limitDate)));
		assertEquals("原价：30元", text(same.findViewById(R.id.id_list_item_tv_originPrice)));
		assertEquals(View.GONE, same.findViewById(R.id.id_list_item_tv_pref).getVisibility());
		assertEquals("原价：298元", text(cheaper.findViewById(R.id.id_list_item_tv_originPrice)));
		assertEquals("优惠价：198.5元", text(cheaper.findViewById(R.id.id_list_item_tv_pref)));
		assertEquals(View.VISIBLE, cheaper.findViewById(R.id.id_list_item_tv_pref).getVisibility());

		// A fourth package is added straight to the stub's memberPackages. The list can only reach
		// four rows if pull(list, false) makes the screen fetch again rather than reuse what it
		// had.
		JsonObject added = new JsonObject();
		added.addProperty("id", "4");
		added.addProperty("title", "两年会员");
		added.addProperty("orig_price", 596);
		added.addProperty("pref_price", 368);
		added.addProperty("limit_length", "24");
		Data.db().getAsJsonArray("memberPackages").add(added);
		pull(list, false);
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 4 + list.getFooterViewsCount());
		assertEquals("两年会员", text(row(list, 3).findViewById(R.id.id_list_item_tv_limitDate)));

		// The three arrays are paired by index. Each container click must start FeatureDetail with
		// a FeatureItem whose content_link is built from the page name, and the detail screen must
		// load that same address.
		int[] links = {R.id.id_layout_fragment_container1, R.id.id_layout_fragment_container2, R.id.id_layout_fragment_container3};
		String[] titles = {"法律计算器", "法条引用", "法条统计"};
		String[] pages = {"count_fun", "fatiao_quote", "fatiao_count"};
		for (int i = 0; i < 3; i++) {
			screen.findViewById(links[i]).performClick();
			Intent started = shadowOf(screen).getNextStartedActivity();
			FeaturesInfo.FeatureItem item = (FeaturesInfo.FeatureItem) started.getSerializableExtra("FeatureItem");
			String url = "http://web.example/Public/html/" + pages[i] + ".html";
			assertEquals(url, item.content_link);
			FeatureDetail detail = Robolectric.buildActivity(FeatureDetail.class, started).setup().get();
			assertEquals(titles[i], text(detail.findViewById(R.id.id_layout_title_bar_tv_title)));
			ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webview));
			assertEquals(url, web.getLastLoadedUrl());
				// onPageFinished stands in for the WebView finishing the load; the loading view
				// must be hidden only after it.
				web.getWebViewClient().onPageFinished(detail.findViewById(R.id.webview), url);
			assertEquals(View.GONE, detail.findViewById(R.id.loading_view).getVisibility());
		}
	}

	@Test
	public void aPackageAgreedToReachesTheBuyStepWhereTheUnpaidAnswerLeavesMembershipAsItWas() {
		// logIn returns the stored member. Its string form is kept so that, at the end, an
		// identical record proves the unpaid answer wrote nothing.
		String before = logIn(MEMBER).toString();
		MemberRenewals screen = Robolectric.setupActivity(MemberRenewals.class);
		// Position 1 is the half-year package; agree checks that its id is "2".
		Intent agreement = agree(screen, 1);
		MemberAgreement rules = Robolectric.buildActivity(MemberAgreement.class, agreement).setup().get();
		assertEquals("http://web.example/Public/html/Agreement.html", shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
		View done = rules.findViewById(R.id.id_layout_title_bar_btn_done);
		assertEquals("同意", text(done));
		done.performClick();
		assertTrue(rules.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rules).getResultCode());
		// Handing RESULT_OK back to the renewals screen is what opens the buy dialog. The
		// one-element array lets the waiting lambda keep the fragment it found.
		shadowOf(screen).receiveResult(agreement, Activity.RESULT_OK, shadowOf(rules).getResultIntent());
		DialogFragment[] buy = new DialogFragment[1];
		waitFor(() -> (buy[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MemberRenewalsDialog")) != null);
		View dialog = buy[0].getDialog().getWindow().getDecorView();
		assertEquals("半年会员", text(dialog.findViewById(R.id.id_dlg_tv_title)));
		assertEquals("应付：128元", text(dialog.findViewById(R.id.id_dlg_tv_price)));
		// The pay click gets the stub's unpaid answer. The dialog stays open showing the result
		// text, and both the stub's member record and the configured over-limit keep the values
		// MEMBER gave them.
		dialog.findViewById(R.id.id_dlg_btn_pay).performClick();
		waitFor(() -> dialog.findViewById(R.id.id_dlg_tv_result).getVisibility() == View.VISIBLE);
		assertEquals("支付未完成，会员状态未改变", text(dialog.findViewById(R.id.id_dlg_tv_result)));
		assertTrue(buy[0].getDialog().isShowing());
		assertEquals(before, Data.db().getAsJsonArray("members").get(0).toString());
		assertEquals(1, Util_Configuration.getInstance().getMemberOverLimit());
	}

	@Test
	public void leavingTheAgreementWithoutAgreeingBuysNothing() {
		logIn(MEMBER);
		MemberRenewals screen = Robolectric.setupActivity(MemberRenewals.class);
		Intent agreement = agree(screen, 0);
		MemberAgreement rules = Robolectric.buildActivity(MemberAgreement.class, agreement).setup().get();
		// Leaving by the back icon instead of the agree button yields RESULT_CANCELED. After idle,
		// no dialog with the buy tag may have been added.
		rules.findViewById(R.id.id_layout_title_bar_iv_back).performClick();
		assertTrue(rules.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rules).getResultCode());
		shadowOf(screen).receiveResult(agreement, shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());
		idle();
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("MemberRenewalsDialog"));
	}

	@Test
	public void aStudentSendsBothPhotosAndAMissingOneIsRefused() throws Exception {
		logIn(MEMBER);
		MemberRenewals screen = Robolectric.setupActivity(MemberRenewals.class);
		screen.findViewById(R.id.id_btn_student).performClick();
		// Each screen in the chain is built from the intent the previous one started: student
		// button, then offer, then apply.
		StudentPreferentialDetail offer = Robolectric.buildActivity(StudentPreferentialDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("学生优惠", text(offer.findViewById(R.id.id_layout_title_bar_tv_title)));
		offer.findViewById(R.id.id_btn_apply).performClick();
		ApplyPromotions apply = Robolectric.buildActivity(ApplyPromotions.class, shadowOf(offer).getNextStartedActivity()).setup().get();
		View submit = apply.findViewById(R.id.id_applyPromotions_btn_submit);
		// Submitting with no photo asks for the ID card first. With only the ID card, it asks for
		// the student card, and nothing has reached studentApplies.
		submit.performClick();
		assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
		pickPhoto(apply, R.id.id_applyPromotions_iv_ID_card, photo("id"));
		// The hint over the image slot hides once the picked photo is in place, so waiting for
		// GONE orders the next submit after the pick.
		waitFor(() -> apply.findViewById(R.id.id_applyPromotions_tv_ID_card).getVisibility() == View.GONE);
		submit.performClick();
		assertEquals("请上传学生证照片", ShadowToast.getTextOfLatestToast());
		assertNull(Data.db().get("studentApplies"));
		pickPhoto(apply, R.id.id_applyPromotions_iv_student_ID, photo("student"));
		waitFor(() -> apply.findViewById(R.id.id_applyPromotions_tv_student_ID).getVisibility() == View.GONE);
		submit.performClick();
		// The screen finishes only after a successful upload. The stub must have received the
		// studentApply address and stored the base64 of exactly the bytes photo() wrote.
		waitFor(apply::isFinishing);
		assertTrue(connections.contains("https://api.example/Home/V200/studentApply"));
		JsonObject sent = Data.db().getAsJsonArray("studentApplies").get(0).getAsJsonObject();
		assertEquals("501", sent.get("member_id").getAsString());
		assertEquals(base64("id"), sent.get("id_card_image").getAsString());
		assertEquals(base64("student"), sent.get("student_card_image").getAsString());
	}

	@Test
	public void aPromotionApplicationSendsItsPhotoAndNoneIsRefused() throws Exception {
		logIn(MEMBER);
		// DoubleEggAt reuses the apply layout's ids but needs only the student photo, stored by
		// the stub under recommendApplies as recommend_img.
		DoubleEggAt egg = Robolectric.setupActivity(DoubleEggAt.class);
		View submit = egg.findViewById(R.id.id_applyPromotions_btn_submit);
		submit.performClick();
		assertEquals("请先上传学生证照片", ShadowToast.getTextOfLatestToast());
		pickPhoto(egg, R.id.id_applyPromotions_iv_student_ID, photo("student"));
		waitFor(() -> egg.findViewById(R.id.id_applyPromotions_tv_student_ID).getVisibility() == View.GONE);
		submit.performClick();
		waitFor(egg::isFinishing);
		JsonObject sent = Data.db().getAsJsonArray("recommendApplies").get(0).getAsJsonObject();
		assertEquals("501", sent.get("member_id").getAsString());
		assertEquals(base64("student"), sent.get("recommend_img").getAsString());
	}

	@Test
	public void theServerRefusesAnApplicationWithoutALogin() throws Exception {
		// There is no logIn here, so the upload goes out without a member. The server's refusal
		// shows the login toast, the screen stays open and nothing is stored.
		ApplyPromotions apply = Robolectric.setupActivity(ApplyPromotions.class);
		pickPhoto(apply, R.id.id_applyPromotions_iv_ID_card, photo("id"));
		pickPhoto(apply, R.id.id_applyPromotions_iv_student_ID, photo("student"));
		apply.findViewById(R.id.id_applyPromotions_btn_submit).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apply.isFinishing());
		assertNull(Data.db().get("studentApplies"));
	}

	/** Taps the package at position; the agreement it asks for, with request 32. */
	static Intent agree(MemberRenewals screen, int position) {
		ListView list = screen.findViewById(android.R.id.list);
		// This waits for at least one package row beyond headers and footers before tapping. The
		// tap must ask for the agreement with request code 32, and the package ids follow list
		// order from "1".
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		row(list, position).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(32, asked.requestCode);
		RenewalsInfos.PackageItem item = (RenewalsInfos.PackageItem) asked.intent.getSerializableExtra("PackageItem");
		assertEquals(String.valueOf(position + 1), item.id);
		return asked.intent;
	}

	/** A small PNG photo in the app's cache folder, made once per name. */
	File photo(String name) throws IOException {
		// The file is reused if it exists, so repeated calls within a run return identical bytes
		// for a name.
		File file = new File(app.getCacheDir(), name + ".png");
		if (!file.exists()) {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			// One pixel is set from the name's hash, so photos of different names can differ in
			// content.
			image.setRGB(0, 0, name.hashCode());
			ImageIO.write(image, "png", file);
		}
		return file;
	}

	String base64(String name) throws IOException {
		// This re-reads the file that photo() made, which is the file the picker was given, so the
		// encoding matches an unaltered upload.
		return Base64.getEncoder().encodeToString(Files.readAllBytes(photo(name).toPath()));
	}
}
