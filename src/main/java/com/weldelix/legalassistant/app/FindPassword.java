/*
 * Two steps share the resetInfo field. Requesting a code for a valid mobile stores the server's
 * data and starts a two-minute lock on the code button. Submit then needs that data, a code and a
 * password of six or more characters. Both requests go through AsyncNetLoaderWithDialog, toast the
 * server's message and act only on key 200; the timer is created in onCreate and cancelled in
 * onDestroy.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.modles.ResetInfo;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：手机号收验证码后设置新密码
 *
 */
public class FindPassword extends BaseActivity implements View.OnClickListener {

	private EditText et_userName, et_code, et_password;
	private Button btn_acceptCode;
	/** 获取验证码的返回：会员与手机号 */
	private ResetInfo.Data resetInfo;

	/**
	 * Counts down 120 seconds in one-second ticks, and is started only after a code request
	 * succeeds.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		((TextView) findViewById(R.id.id_layout_title_bar_tv_title)).setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left by integer division, so 59999 ms left reads as 59.
				btn_acceptCode.setText(getString(R.string.str_register_08, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				// When the count ends, the button gets its original text back and can request a
				// new code.
				btn_acceptCode.setText(R.string.str_register_04);
				btn_acceptCode.setEnabled(true);
			}
		};
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks and onFinish from touching the button after the screen is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		super.initView();
		et_userName = (EditText) findViewById(R.id.id_findPassword_et_account);
		et_code = (EditText) findViewById(R.id.id_findPassword_et_code);
		et_password = (EditText) findViewById(R.id.id_findPassword_et_password);
		btn_acceptCode = (Button) findViewById(R.id.id_findPassword_btn_accept_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_findPassword_btn_accept_code:
			String mobile = et_userName.getText().toString().trim();
			et_userName.setError(null);
			// An empty number and one that fails the mobile pattern get different messages; only a
			// match sends a request.
			if (TextUtils.isEmpty(mobile)) {
				et_userName.setError(getString(R.string.str_bindingVerification_06));
			} else if (!Pattern.compile("^[1][3,4,5,8][0-9]{9}$").matcher(mobile).matches()) {
				et_userName.setError(getString(R.string.str_personal_information_15));
			} else {
				attemptAcceptCode(mobile);
			}
			break;
		case R.id.id_findPassword_btn_submit:
			String code = et_code.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			et_code.setError(null);
			et_password.setError(null);
			// resetInfo is null until a code request succeeds, so submitting before that shows the
			// code error even when a code is typed.
			if (resetInfo == null || TextUtils.isEmpty(code)) {
				et_code.setError(getString(R.string.str_register_03));
			} else if (password.length() < 6) {
				// The length is counted after trimming. An empty password gets its own message,
				// while "abc" gets the too-short one.
				et_password.setError(getString(password.isEmpty() ? R.string.str_register_10 : R.string.str_register_11));
			} else {
				submitReset(code, password);
			}
			break;
		default:
			break;
		}
	}

	private void attemptAcceptCode(String mobile) {
		AsyncNetLoaderWithDialog<ResetInfo> async = new AsyncNetLoaderWithDialog<ResetInfo>(this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		async.startLoad("http://api.example/Home/V200/sendResetCode", jsonParams, ResetInfo.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ResetInfo>() {

			@Override
			public void onLoadComplete(ResetInfo result) {
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					if (result.getKey() == 200) {
						resetInfo = result.getData();
						// The lock starts only on key 200, so a refused number can be retried at
						// once.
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
	 * 新密码设在收到验证码的手机号上
	 */
	private void submitReset(String code, String password) {
		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
		JSONObject jsonParams = new JSONObject();
		try {
			// Sends the mobile the code went to, kept from the code answer rather than the current
			// text of the number box, so editing the box after getting the code has no effect.
			jsonParams.put("mobile", resetInfo.mobile);
			jsonParams.put("code", code);
			jsonParams.put("pass", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		async.startLoad("https://api.example/Home/V200/resetPass", jsonParams, ModelUtil.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					if (result.getKey() == 200) {
						// Only key 200 closes the screen; a wrong code keeps the entries for
						// another try.
						finish();
					}
				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
