/*
 * Provides a reusable single-field editor for one member-profile value. The caller supplies
 * extras: "name" for the title, "type" for both the request key and the validation rule, "value"
 * to prefill the field, and "hint". On submit, check() validates the text, and a one-key JSON
 * object {type: text} is posted to the info-save endpoint. When the reply key is 200, a response
 * hook stores the reply's "data" object as the member info. A completion listener then returns
 * RESULT_OK and closes the screen.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.StringUtils;
import com.weldelix.legalassistant.util.Util_Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写objec对象的某个String
 * 
 */
public class NorAt extends BaseActivity implements View.OnClickListener {
	private EditText et_input;
	private Button btn_submit;
	private String name;
	private String type;
	private String data;
	private String words;
	/**
	 * The empty default is replaced in onCreate, and getStringExtra returns null when the caller
	 * omits "hint".
	 */
	private String hint = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nor);

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		// The "type" extra must be supplied, because initView calls type.equals without a null
		// check.
		type = intent.getStringExtra("type");
		data = intent.getStringExtra("value");
		hint = intent.getStringExtra("hint");

		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(name);
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(
				View.GONE);

		// 控件初始化
		et_input = (EditText) findViewById(R.id.id_input);

		et_input.setHint(hint);

		et_input.setText(data);
		// When prefilled, the cursor is moved to the end of the existing text so the user can keep
		// typing. This is skipped when the value is blank.
		if (!StringUtils.isBlank(data)) {
			et_input.setSelection(data.length());
		}
		if (type.equals("phone")) {
			et_input.setInputType(InputType.TYPE_CLASS_PHONE);
		}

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
			submit(et_input.getText().toString().trim());
			break;
		default:
			break;
		}

	}

	/**
	 * 提交之前判断一下数据是否输入正确
	 * 
	 * @return
	 */
	private boolean check() {
		boolean flag = false;
		if (type != null) {
			String content = et_input.getText().toString().trim();
			if (type.equals("phone")) {
				// Either condition is enough. Any 13-character entry is accepted, so
				// "0757-12345678" passes on length alone. Other entries must match the pattern: a
				// 0 plus 2 or 3 digits, a hyphen, then 7 or 8 digits; or a 1 followed by 10
				// digits, as in "13812345678". Something like "12345" fails both and gets the
				// toast.
				if (content.length() != 13 && !content.matches("0\\d{2,3}-\\d{7,8}|1\\d{10}")) {
					Util_G.DisplayToast("请填写正确的办公号码,如:0757-12345678",
							Toast.LENGTH_SHORT);
				} else {
					flag = true;
				}
			} else {
				// Types other than "phone" have no format rule, so any text, including empty,
				// passes.
				flag = true;
			}
		}
		// A null type returns false, so nothing is submitted.
		return flag;
	}

	public void submit(String data) {
		if (check()) {
			try {
				AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(
						instance);
				JSONObject jsonParams = new JSONObject();

				// The type string is used as the field name, so type "phone" sends
				// {"phone":"0757-12345678"}.
				jsonParams.put(type, data);
				async.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {

					@Override
					public void onResponse(ModelUtil response, JSONObject json) {
						if (response.getKey() == 200) {
							try {
								// If the reply has no "data" object, the JSONException is caught
								// and logged, and the saved member info stays unchanged.
								JSONObject jsonObject = json
										.getJSONObject("data");
								Util_Configuration.getInstance()
										.SaveMemberInfo(jsonObject.toString());

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				async.startLoad("http://api.example/Home/V200/infoSave", jsonParams,
						ModelUtil.class);

				async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

					@Override
					public void onLoadComplete(ModelUtil response) {
						// A null reply or a non-200 key leaves the screen open without any
						// message.
						if (response != null) {
							if (response.getKey() == 200) {
								// RESULT_OK tells the calling screen that the value was saved.
								setResult(Activity.RESULT_OK);
								finish();
							}
						}

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
