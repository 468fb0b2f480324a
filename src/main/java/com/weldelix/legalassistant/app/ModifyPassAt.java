/*
 * Lets the signed-in member change their password. On submit, the three fields are trimmed and
 * checked locally: each must be at least 6 characters, and the new password must equal its repeat.
 * The old and new passwords are then sent with the stored member id through a loader that shows a
 * dialog. Any non-empty message in the reply is toasted. A key of 200 closes the screen, and a
 * null reply shows a retry toast. Analytics session tracking is paired across onResume and
 * onPause.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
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
import com.weldelix.legalassistant.util.Util_Configuration;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改新密码
 * 
 */
public class ModifyPassAt extends BaseActivity implements View.OnClickListener {
	private EditText et_ori_pass;

	private EditText et_pass_repeat;

	private EditText et_pass;

	private Button btn_submit;

	private String words;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypass);

		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		// The shared title bar shows this activity's own title, and its share icon is hidden
		// because there is nothing to share here.
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(
				View.GONE);

		// 控件初始化
		et_ori_pass = (EditText) findViewById(R.id.id_ori_pass);
		et_pass = (EditText) findViewById(R.id.id_pass);
		et_pass_repeat = (EditText) findViewById(R.id.id_pass_repeat);

		btn_submit = (Button) findViewById(R.id.id_btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_btn_submit:
			String oriPass = et_ori_pass.getText().toString().trim();
			String pass = et_pass.getText().toString().trim();
			String pass_repeat = et_pass_repeat.getText().toString().trim();

			// Only a minimum length is enforced here, after trimming. For example, "abc12" has 5
			// characters and is rejected even if the other two fields are valid.
			if (oriPass.length() < 6 || pass.length() < 6
					|| pass_repeat.length() < 6) {
				Util_G.DisplayToast("密码6至20位必须字母与数字组合", Toast.LENGTH_SHORT);
			} else if (!pass.equals(pass_repeat)) {
				Util_G.DisplayToast("两次输入密码不一致", Toast.LENGTH_SHORT);
			} else {
				doneSubmit();
			}
			break;
		default:
			break;
		}

	}

	protected void doneSubmit() {
		// The fields are read again rather than passed in, so doneSubmit sees the same trimmed
		// values that onClick just validated.
		final String oriPass = et_ori_pass.getText().toString().trim();
		final String pass = et_pass.getText().toString().trim();

		final AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(
				this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("member_id",
					Util_Configuration.getInstance().getMemberId());
			jsonParams.put("oldPass", oriPass);
			jsonParams.put("newPass", pass);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		async.startLoad("https://api.example/Home/V200/editPass", jsonParams, ModelUtil.class);

		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage())) {
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					}
					// Any other key leaves the screen open after showing the server message, so
					// the user can correct the input and retry.
					if (result.getKey() == 200) {
						finish();
					}
				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry),
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
