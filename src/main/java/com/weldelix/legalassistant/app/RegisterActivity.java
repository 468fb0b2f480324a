/*
 * Registers a new account from a mobile number, an SMS code and a password. Asking for a code
 * checks the number and posts it to sendRegisterCode; on success a two-minute countdown disables
 * the request button. An observer on the SMS provider watches for the code message, fills the code
 * in and ends the countdown early. Submitting checks all three fields and posts them to register;
 * on success the returned member data is saved as a login, a login-update broadcast is sent and
 * the screen finishes with RESULT_OK.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_APN;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码、密码
 *
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The field texts are copied into mAccount, msgCode and password on each click, so those
	 * strings hold the values from the last click, not the live input.
	 */
	private EditText et_userName, et_code, et_password;
	private Button btn_acceptCode;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * observer outlives the activity.
	 */
	private SmsContent content;

	private MyCountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.id_layout_title_bar_tv_title)).setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		// A Handler created in onCreate is bound to the main thread, so onChange runs there, which
		// it needs because it writes to et_code.
		content = new SmsContent(new Handler());
		// With notifyForDescendants set to true, changes under any sms sub-URI, such as the inbox,
		// trigger onChange.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		// The countdown lasts 120000 ms and ticks every 1000 ms, so the button counts down from
		// about 120 seconds.
		countDownTimer = new MyCountDownTimer(2 * 60 * 1000, 1000);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its ticks from writing to the button after the activity is
		// gone.
		getContentResolver().unregisterContentObserver(content);
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		super.initView();
		et_userName = (EditText) findViewById(R.id.id_register_et_account);
		et_code = (EditText) findViewById(R.id.id_register_et_code);
		et_password = (EditText) findViewById(R.id.id_register_et_password);
		btn_acceptCode = (Button) findViewById(R.id.id_register_btn_accept_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_register_btn_accept_code:
			// Clears the previous error before checking again; checkMobile sets a new error only
			// if the number is still bad.
			et_userName.setError(null);
			mAccount = et_userName.getText().toString().trim();
			if (checkMobile()) {
				attemptAcceptCode();
			}
			break;
		case R.id.id_register_btn_submit:
			// Only submit checks the network here; a code request relies on the loader's null
			// result to show the retry toast.
			if (!Util_APN.checkNetConnect(instance)) {
				Util_G.DisplayToast(R.string.str_public_not_networking, Toast.LENGTH_LONG);
				return;
			}
			et_code.setError(null);
			et_password.setError(null);
			mAccount = et_userName.getText().toString().trim();
			msgCode = et_code.getText().toString().trim();
			password = et_password.getText().toString().trim();

			// focusView ends up as the last invalid field checked, so a bad password takes focus
			// over a missing code.
			View focusView = null;
			if (TextUtils.isEmpty(msgCode)) {
				et_code.setError(getString(R.string.str_register_03));
				focusView = et_code;
			}
			if (TextUtils.isEmpty(password)) {
				et_password.setError(getString(R.string.str_register_10));
				focusView = et_password;
			} else if (password.length() < 6) {
				et_password.setError(getString(R.string.str_register_11));
				focusView = et_password;
			}
			// The number is checked last but still stops the submit. Its error and focus win
			// because checkMobile requests focus itself and returns before focusView is used.
			if (!checkMobile()) {
				return;
			}
			if (focusView != null) {
				focusView.requestFocus();
			} else {
				submitRegister();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The mobile number must be filled in and look like one; else the field shows why.
	 */
	private boolean checkMobile() {
		if (TextUtils.isEmpty(mAccount)) {
			et_userName.setError(getString(R.string.str_bindingVerification_06));
		} else if (!Pattern.compile("^[1][3,4,5,8][0-9]{9}$").matcher(mAccount).matches()) {
			et_userName.setError(getString(R.string.str_personal_information_15));
		} else {
			return true;
		}
		// Both failure branches fall through to here, moving focus to the number field before
		// returning false.
		et_userName.requestFocus();
		return false;
	}

	private String mAccount;
	private String msgCode;
	private String password;

	/**
	 * Posts mobile, code and pass. The response handler stores the login from the raw JSON, and
	 * the completion listener reports to the user and closes the screen.
	 */
	public void submitRegister() {
		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", mAccount);
			jsonParams.put("code", msgCode);
			jsonParams.put("pass", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		async.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {

			@Override
			public void onResponse(ModelUtil response, JSONObject json) {
				// 注册成功即登录，与登录界面保存的内容相同
				if (response.getKey() == 200) {
					try {
						JSONObject jsonObject = json.getJSONObject("data");
						Util_Configuration.getInstance().SaveMemberId(jsonObject.getString("member_id"), jsonObject.get("member_info").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		async.startLoad("https://api.example/Home/V200/register", jsonParams, ModelUtil.class);
		// startLoad returns before the answer arrives, so a listener set right after it still
		// receives the result.
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {
				// A null result means no answer could be had, for example when the server can't be
				// reached, so the user is asked to retry.
				if (result != null) {
					// The server's own message is shown whatever the code, so a refused
					// registration explains itself.
					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					if (result.getKey() == 200) {
						Intent mIntent = new Intent();
						// Tells any receiver registered for this action that a login has just been
						// saved.
						mIntent.setAction("UPDATE_LOGIN_UPDATE_ACTION");
						sendBroadcast(mIntent);
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Asks the server to send a code to mAccount. Only a 200 starts the countdown and disables the
	 * button, so a refused number can be tried again at once.
	 */
	private void attemptAcceptCode() {
		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", mAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		async.startLoad("http://api.example/Home/V200/sendRegisterCode", jsonParams, ModelUtil.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					if (result.getKey() == 200) {
						countDownTimer.start();
						btn_acceptCode.setEnabled(false);
					}
				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Drives the code button: each tick shows the seconds left through str_register_08, and
	 * onFinish restores the label and enables the button again.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: with 119500 ms left, integer division shows 119.
			btn_acceptCode.setText(getString(R.string.str_register_08, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			btn_acceptCode.setText(R.string.str_register_04);
			btn_acceptCode.setEnabled(true);
		}
	}

	/**
	 * 读取收到的验证码短信并自动填入
	 */
	class SmsContent extends ContentObserver {

		/**
		 * The inbox size seen at the last change; a message is treated as new only when the count
		 * grows. It starts at 0, so the first change after registering treats the newest inbox
		 * message as new.
		 */
		private int msgCount = 0;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Sorted newest first, so moveToFirst lands on the latest message.
			Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "read", "body" }, null, null, "date desc");
			try {
				if (cursor != null) {
					if (msgCount < cursor.getCount()) {
						cursor.moveToFirst();
						String item = cursor.getString(cursor.getColumnIndex("body"));
						// Only a message that contains str_register_13 is taken as the code
						// message.
						if (item.contains(getString(R.string.str_register_13))) {
							// Removes every non-digit and keeps the first six digits. Example:
							// "code 482913, valid 5 min" becomes "4829135", which gives "482913".
							// With fewer than six digits, substring throws and the catch skips the
							// rest, including the msgCount update.
							Matcher m = Pattern.compile("[^0-9]").matcher(item);
							et_code.setText(m.replaceAll("").trim().substring(0, 6));
							Util_G.DisplayToast(R.string.str_register_14, Toast.LENGTH_LONG);
							// onFinish is called directly to restore the button at once, and
							// cancel then stops the remaining ticks.
							countDownTimer.onFinish();
							countDownTimer.cancel();
							// 设置短信已读
							ContentValues cv = new ContentValues();
							cv.put("read", true);
							// Marks that one message as read, matching it by its _id.
							getContentResolver().update(Uri.parse("content://sms/inbox"), cv, " _id=?",
									new String[] { cursor.getInt(cursor.getColumnIndex("_id")) + "" });
						}
					}
					// Updated whether or not a code was found, so the next change is compared with
					// this size; a shrinking inbox just lowers the baseline.
					msgCount = cursor.getCount();
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}
}
