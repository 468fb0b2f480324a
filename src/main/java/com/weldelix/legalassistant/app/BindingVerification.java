/*
 * Binds a phone number or email address to the member account; bindingType from the launching
 * intent chooses which (0 phone, 1 email), and the content extra prefills the field. The get-code
 * button validates the field and asks the server to send a code, and on success a two-minute
 * countdown keeps the button disabled. Meanwhile an SMS inbox observer, registered in onCreate and
 * unregistered in onDestroy, copies a code from an incoming message into the code field. Submit
 * validates both fields and posts them; a 200 reply saves the returned member data and closes the
 * screen with RESULT_OK.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.ContentValues;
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

import com.lantenia.libs.AppManager;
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
 * 绑定手机号或邮箱
 *
 */
public class BindingVerification extends BaseActivity implements
		View.OnClickListener {

	private EditText et_userName, et_code;
	private Button btn_acceptCode, btn_submit;
	private	int	bindingType	=	0;//0，手机，1邮箱
	/**
	 * Registered for the whole SMS provider including descendants, so any change there triggers an
	 * inbox check.
	 */
	private SmsContent content;

	String mContent;
	
	private MyCountDownTimer countDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_verification);
		bindingType	=	getIntent().getIntExtra("bindingType", 0);
		mContent = getIntent().getStringExtra("content");
		((TextView)findViewById(R.id.id_layout_title_bar_tv_title)).setText(bindingType	==	0 ? getString(R.string.str_personal_information_21):getString(R.string.str_personal_information_20));
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		content = new SmsContent(new Handler());
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		// 2 * 60 * 1000 = 120000 ms, ticking every 1000 ms, so the label counts down from about
		// 119 seconds.
		countDownTimer = new MyCountDownTimer(2 * 60 * 1000, 1000);
		initView();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		super.initView();
		et_userName = (EditText) findViewById(R.id.id_BindingVerification_et_account);
		et_code = (EditText) findViewById(R.id.id_BindingVerification_et_code);
		btn_acceptCode = (Button) findViewById(R.id.id_BindingVerification_btn_accept_code);
		btn_submit = (Button) findViewById(R.id.id_BindingVerification_btn_submit);

		et_userName.setText(mContent);
		// An empty prefill selects one button text and background, and a non-empty one selects the
		// other.
		if (TextUtils.isEmpty(mContent)) {
			btn_submit.setText(R.string.str_bindingVerification_01);
			btn_submit.setBackgroundResource(R.drawable.shape_btn_login_submit);
		} else {
			btn_submit.setText(R.string.str_bindingVerification_02);
			btn_submit.setBackgroundResource(R.drawable.shape_btn_login_sina);
		}
		if(bindingType	==	0)
			et_userName.setHint(R.string.str_bindingVerification_06);
		else
			et_userName.setHint(R.string.str_bindingVerification_05);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_BindingVerification_btn_accept_code:
			et_userName.setError(null);

			View focusView = null;
			boolean cancel = false;
			// The trimmed account is stored in the field that attemptAcceptCode reads, so it must
			// be assigned before that call.
			mAccount = et_userName.getText().toString().trim();

			// Checks run in order: empty, then phone format for type 0, then email format for type
			// 1; only the first failure sets an error.
			if (TextUtils.isEmpty(mAccount)) {
				et_userName.setError(getString(bindingType	==	0 ? R.string.str_bindingVerification_06: R.string.str_bindingVerification_05));
				focusView = et_userName;
				cancel = true;
			}else if(bindingType== 0 && !isMobile(mAccount)){
				et_userName.setError(getString(R.string.str_personal_information_15));
				focusView = et_userName;
				cancel = true;
			}else if(bindingType== 1 && !Util_G.isEmail(mAccount)){
				et_userName.setError(getString(R.string.str_personal_information_14));
				focusView = et_userName;
				cancel = true;
			}
			if (cancel) {
				// There was an error; focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {

				attemptAcceptCode();
			}
			break;
		case R.id.id_BindingVerification_btn_submit:
			// Submission needs a network connection; requesting a code does not check for one
			// here.
			if (!Util_APN.checkNetConnect(instance)) {
				Util_G.DisplayToast(R.string.str_public_not_networking, Toast.LENGTH_LONG);
				return;
			}

			View focusView2 = null;
			boolean cancel2 = false;
			et_userName.setError(null);
			et_code.setError(null);
			mAccount = et_userName.getText().toString().trim();
			msgCode	=	et_code.getText().toString().trim();

			// The code is checked before the account, so when both fail focusView2 ends on the
			// account field, and that field gets focus.
			if (TextUtils.isEmpty(msgCode)) {
				et_code.setError(getString(R.string.str_register_03));
				focusView2 = et_code;
				cancel2 = true;
			}
			if (TextUtils.isEmpty(mAccount)) {
				et_userName.setError(getString(bindingType	==	0 ? R.string.str_bindingVerification_06: R.string.str_bindingVerification_05));
				focusView2 = et_userName;
				cancel2 = true;
			}else if(bindingType== 0 && !isMobile(mAccount)){
				et_userName.setError(getString(R.string.str_personal_information_15));
				focusView2 = et_userName;
				cancel2 = true;
			}else if(bindingType== 1 && !Util_G.isEmail(mAccount)){
				et_userName.setError(getString(R.string.str_personal_information_14));
				focusView2 = et_userName;
				cancel2 = true;
			}
			if (cancel2) {
				// There was an error; focus the first
				// form field with an error.
				focusView2.requestFocus();
			} else {
				submitBinding();
			}
			break;
		default:
			break;

		}

	}
	/**
	 * Accepts exactly 11 characters: a 1, then one character from the class [3,4,5,8], then nine
	 * digits. For example, 13812345678 matches, while 12812345678 or a 10-digit number does not.
	 * The pattern is compiled on every call.
	 */
	private boolean isMobile(String account) {
		Pattern pattern = Pattern.compile("^[1][3,4,5,8][0-9]{9}$");
		return pattern.matcher(account).matches();
	}
	private String mAccount;
	private String msgCode;
	/**
	 * Reads mAccount and msgCode as set by the submit click, sending the account under "mobile" or
	 * "email" and the code under "code".
	 */
	public void submitBinding() {

		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
		JSONObject jsonParams = new JSONObject();

		try {
			jsonParams.put(bindingType	==	0 ? "mobile" : "email", mAccount);//手机号或邮箱
			jsonParams.put("code", msgCode);//验证码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		async.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {

			@Override
			public void onResponse(ModelUtil response, JSONObject json) {
				// On a 200 key, the data object of the raw reply is saved as a string through
				// Util_Configuration; a reply without it throws JSONException, which is only
				// printed.
				if (response.getKey() == 200) {
					try{
					Util_Configuration.getInstance().SaveMemberInfo(
							json.getJSONObject("data").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
		async.startLoad("http://api.example/Home/V200/infoSave", jsonParams,	ModelUtil.class);

		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {

				if (result != null) {

					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);

					// After success the caller gets RESULT_OK, and the activity is also passed to
					// AppManager's finishActivity.
					if (result.getKey() == 200) {
						setResult(Activity.RESULT_OK);
						finish();
						AppManager.getAppManager().finishActivity(instance);
					}

				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});

	}
	private void attemptAcceptCode() {

		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(
				this);
		JSONObject jsonParams = new JSONObject();

		try {
			jsonParams.put(bindingType	==	0 ? "mobile" : "email", mAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		// The endpoint follows bindingType, and the parameter key matches it.
		async.startLoad(bindingType==0	?		"http://api.example/Home/V200/sendBindMobileCode"
				: "http://api.example/Home/V200/sendBindEmailCode", jsonParams, ModelUtil.class);
		
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {

				if (result != null) {

					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);

					// The button stays disabled until the timer's onFinish, which runs at the end
					// of the countdown or when the SMS observer calls it.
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
	class MyCountDownTimer extends CountDownTimer {
		String acceptCodeText = "";

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			acceptCodeText = getString(R.string.str_register_04);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left through a format string; for example, 119500 ms remaining
			// gives 119.
			btn_acceptCode.setText(getString(R.string.str_register_08, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			btn_acceptCode.setText(R.string.str_register_04);
			btn_acceptCode.setEnabled(true);
		}
	}

	/**
	 * Watches the SMS provider and, when a new inbox message contains the marker text, fills in
	 * the code.
	 */
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;
		/**
		 * Inbox size seen on the last change. The newest message is examined only when the count
		 * has grown, so edits or deletions do not re-read it. The first change after start
		 * compares against 0, so any non-empty inbox counts as growth.
		 */
		private int msgCount = 0;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			cursor = getContentResolver().query(
					Uri.parse("content://sms/inbox"),
					new String[] { "_id", "read", "body" }, null, null,
					"date desc");
			try {
				if (cursor != null) {
					if (msgCount < cursor.getCount()) {
						int smsbodyColumn = cursor.getColumnIndex("body");
						int idColumn = cursor.getColumnIndex("_id");
						cursor.moveToFirst();
						String item = cursor.getString(smsbodyColumn);
						if (item.contains(getString(R.string.str_register_13))) {
							// Every non-digit is removed, and the first six remaining digits
							// become the code. For example, a body containing 482913 and a later 5
							// gives digits 4829135 and code 482913. A body with fewer than six
							// digits makes substring throw, and the empty catch drops it.
							Pattern p = Pattern.compile("[^0-9]");
							Matcher m = p.matcher(cursor.getString(smsbodyColumn));
							et_code.setText(m.replaceAll("").trim().substring(0, 6));
							Util_G.DisplayToast(R.string.str_register_14, Toast.LENGTH_LONG);
							// onFinish restores the button text and enables it, and cancel stops
							// further ticks from overwriting that.
							countDownTimer.onFinish();
							countDownTimer.cancel();
							// 设置短信已读
							ContentValues cv = new ContentValues();
							// Marks only the matched message as read, selected by its _id.
							cv.put("read", true);
							Uri uri = Uri.parse("content://sms/inbox");
							getContentResolver().update(uri, cv, " _id=?",
									new String[] { cursor.getInt(idColumn) + "" });

						}
					}
					// Updated whether or not the message matched, so the same message is not
					// examined twice.
					msgCount = cursor.getCount();
				}
			} catch (Exception e) {
			} finally {
				// The cursor is closed on every path, including after a swallowed exception.
				if (cursor != null)
					cursor.close();
			}
		}
	}
}
