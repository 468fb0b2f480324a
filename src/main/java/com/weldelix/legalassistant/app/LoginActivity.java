/*
 * Signs a user in either with an account and password typed into two fields or through a ShareSDK
 * authorization with the QZone or SinaWeibo platform. Button taps reach onClick, while the SDK's
 * onComplete, onError and onCancel callbacks pack their outcome into a Message and pass it to
 * UIHandler.sendMessage with this activity as the callback, so the follow-up runs in
 * handleMessage. Both paths end in submitLogin, which posts mAccount and password to the login
 * endpoint. A key of 200 stores the member data, tags push delivery with an MD5 hex of the member
 * id, broadcasts a login update and closes the screen with RESULT_OK. The isAuth and isLoad flags
 * stop a second authorization or request from starting while one is pending.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.baidu.android.pushservice.PushManager;
import com.lantenia.libs.AppManager;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_APN;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity
		implements Handler.Callback, View.OnClickListener, PlatformActionListener {

	private EditText et_userName, et_password;
	Button btn_qq, btn_sina;
	// 是否请求过网络了
	private boolean isLoad = false;
	// 账号
	private String mAccount;
	// 密码
	private String password;
	/**
	 * Set when a third-party authorization starts and cleared in handleMessage whatever the
	 * outcome, so further taps on either third-party button are ignored until the SDK reports
	 * back.
	 */
	private boolean isAuth = false;

	/**
	 * Scrolled to its bottom shortly after either input field is touched; see setEtEvent.
	 */
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// ShareSDK is started here after the views are built and stopped in onDestroy, so its
		// lifetime matches this activity's.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		et_userName = (EditText) findViewById(R.id.id_login_et_account);
		et_password = (EditText) findViewById(R.id.id_login_et_password);
		btn_qq = (Button) findViewById(R.id.id_login_btn_qq);
		btn_sina = (Button) findViewById(R.id.id_login_btn_sina);
		mScrollView = (ScrollView) findViewById(R.id.sc);
		setEtEvent(et_userName);
		setEtEvent(et_password);
	}

	private void setEtEvent(EditText et) {
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 输入框获得焦点后滚动到底部，避免被软键盘遮挡
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The scroll is posted 300 ms later rather than run at once, so it happens
					// after the touch has been handled and the layout has had time to change.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mScrollView.scrollTo(0, mScrollView.getBottom());
						}
					}, 300);

				}
				// Returning false leaves the touch unconsumed, so the field still gets its normal
				// focus and cursor handling.
				return false;
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_login_btn_qq:

			// isAuth is shared by both third-party buttons, so while one authorization is
			// outstanding neither button starts another.
			if (!isAuth) {
				Platform plat = ShareSDK.getPlatform(instance, QZone.NAME);
				plat.setPlatformActionListener(this);
				plat.authorize();
				isAuth = true;
			}
			break;
		case R.id.id_login_btn_sina:
			if (!isAuth) {
				Platform plat = ShareSDK.getPlatform(instance,
						SinaWeibo.NAME);
				plat.setPlatformActionListener(this);
				plat.authorize();
				isAuth = true;
			}
			break;
		case R.id.id_login_btn_submit:
			// The network check runs before form validation, so with no connection the user sees
			// only the toast and no field errors.
			if (Util_APN.checkNetConnect(instance)) {
				attemptLogin();
			} else {
				Util_G.DisplayToast(R.string.str_public_not_networking, Toast.LENGTH_LONG);
			}
			break;
		case R.id.id_login_btn_register:
			Intent intent = new Intent();
			intent.setClass(instance, RegisterActivity.class);
			// Request code 7 is matched in onActivityResult, where an OK result from registration
			// closes this screen as well.
			startActivityForResult(intent, 7);
			break;
		case R.id.id_login_btn_forget_password:
			intent = new Intent();
			intent.setClass(instance, FindPassword.class);
			startActivity(intent);
			break;
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both conditions must hold; a cancelled registration, or any other request code, leaves
		// the login screen open.
		if (resultCode == RESULT_OK && requestCode == 7) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 carries the outcome code that handleMessage switches on: 1 for completion here, 2
		// in onError and 3 in onCancel. arg2 keeps the SDK action and obj the platform.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;

		// Only the log receives res; handleMessage reads the user id and exported data from the
		// platform's db instead.
		LogUtils.LOGD("plat--<<" + res);
		UIHandler.sendMessage(msg, this);

	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {

			// On completion the platform's user id and exported data replace mAccount and
			// password, and submitLogin(1) sends them under the uid and data keys instead of
			// account and pass.
			mAccount = plat.getDb().getUserId();
			password = plat.getDb().exportData();

			submitLogin(1);
		}
			break;
		case 2: {
			text = plat.getName() + " caught error";
		}
			break;
		case 3: {
			text = plat.getName() + " authorization canceled";
		}
			break;
		}
		// Reset for every outcome, so the third-party buttons respond again after success, error
		// or cancel.
		isAuth = false;
		return false;
	}

	/**
	 * Only ACTION_AUTHORIZING is compared through the SDK constant; the other cases compare raw
	 * values, and any unmatched code gives UNKNOWN.
	 */
	public static String actionToString(int action) {
		switch (action) {
			case Platform.ACTION_AUTHORIZING:
				return "ACTION_AUTHORIZING";
			case 2:
				return "ACTION_GETTING_FRIEND_LIST";
			case 6:
				return "ACTION_FOLLOWING_USER";
			case 5:
				return "ACTION_SENDING_DIRECT_MESSAGE";
			case 7:
				return "ACTION_TIMELINE";
			case 8:
				return "ACTION_USER_INFOR";
			case 9:
				return "ACTION_SHARE";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * 登陆
	 */
	public void attemptLogin() {
		// Reset errors.
		et_userName.setError(null);
		et_password.setError(null);

		// Store values at the time of the login attempt.
		mAccount = et_userName.getText().toString();
		// Only the password is trimmed; the account is sent exactly as typed, surrounding spaces
		// included.
		password = et_password.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			et_password.setError(getString(R.string.str_register_10));
			focusView = et_password;
			cancel = true;
		} else if (password.length() < 6) {
			// Length is counted after trimming, so a password with five characters once trimmed
			// gets this error, while six non-space characters pass.
			et_password.setError(getString(R.string.str_register_11));
			focusView = et_password;
			cancel = true;
		}

		// Check for a valid account.
		if (TextUtils.isEmpty(mAccount)) {
			// Checked after the password so that, when both fields fail, focusView ends on the
			// account field and that field receives focus.
			et_userName.setError(getString(R.string.str_register_02));
			focusView = et_userName;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			// 执行登陆功能
			submitLogin(0);
		}
	}

	/**
	 * 登陆
	 *
	 * @param type 0 为账号密码登陆，其他为第三方授权登陆
	 */
	public void submitLogin(final int type) {
		// isLoad stays true until onLoadComplete clears it, so a tap while a login is in flight
		// does nothing. Type 0 sends the fields as account and pass; any other type sends the same
		// two fields as uid and data.
		if (!isLoad) {
			isLoad = true;
			AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
			JSONObject jsonParams = new JSONObject();
			try {
				if (type == 0) {
					jsonParams.put("account", mAccount);
					jsonParams.put("pass", password);
				} else {
					jsonParams.put("uid", mAccount);
					jsonParams.put("data", password);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This handler gets the parsed ModelUtil together with the raw JSON. On key 200 it
			// saves member_id and member_info and sets the MD5 hex of member_id as the only push
			// tag, while leaving the screen change to onLoadComplete.
			async.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {

				public void onResponse(ModelUtil response, JSONObject json) {
					// 登录成功的时候需要保存
					if (response.getKey() == 200) {
						try {
							JSONObject jsonObject = json.getJSONObject("data");
							Util_Configuration.getInstance().SaveMemberId(jsonObject.getString("member_id"), jsonObject.get("member_info").toString());
							List<String> list = new ArrayList<String>();
							String md5Str = getMD5Str(jsonObject.getString("member_id"));
							list.add(md5Str);
							PushManager.setTags(getApplicationContext(), list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			async.startLoad("https://api.example/Home/V200/login", jsonParams, ModelUtil.class);
			async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
				@Override
				public void onLoadComplete(ModelUtil result) {
					// A null result is treated as failure and shows the retry toast; a non-null
					// result shows any server message, whatever its key.
					if (result != null) {
						if (!TextUtils.isEmpty(result.getMessage())) {
							Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
						}
						// Key 200 broadcasts the login update action, returns RESULT_OK to the
						// caller and finishes this screen, also asking AppManager to finish it.
						if (result.getKey() == 200) {
							Intent mIntent = new Intent();
							mIntent.setAction("UPDATE_LOGIN_UPDATE_ACTION");
							sendBroadcast(mIntent);

							setResult(RESULT_OK);
							finish();
							AppManager.getAppManager().finishActivity(instance);
						}
					} else {
						Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
					}
					// Cleared on every completion, success or not, so a failed login can be tried
					// again.
					isLoad = false;
				}
			});
		}
	}

	// 定义加密方式
	// MD5是最常见的摘要算法，速度很快，生成结果是固定的128 bit字节
	private static final String KEY_MD5 = "MD5";

	//生成MD5 仅供参考
	public String getMD5Str(String str) {
		// Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of str; submitLogin uses
		// it to build the push tag.
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance(KEY_MD5);

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// 0xFF & widens the signed byte, so -1 becomes ff rather than ffffffff.
			// Integer.toHexString drops leading zeros, so a byte of 0x0a gives "a" and gets a "0"
			// prefix, keeping two digits per byte.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart matches the one given to onPageEnd in onPause, so the
		// analytics start and end for this screen pair up.
		MobclickAgent.onPageStart("登陆界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登陆界面");
		MobclickAgent.onPause(this);
	}


}
