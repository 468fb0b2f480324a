/*
 * Shows and edits the signed-in member's profile. initView binds the views and calls initDate,
 * which fetches the member info, saves its "data" object through Util_Configuration and then calls
 * setDefaultView to fill the screen from that saved copy. Row taps either submit a change directly
 * through submitInfo or open another screen whose result arrives in onActivityResult. The avatar
 * flow goes through ImagePikerDialog, which starts the camera or gallery on the host activity and
 * records the camera's target file in the shared static savePicPath. onActivityResult then uploads
 * that image. Each successful save stores the returned member data and redraws the screen.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_Bitmap;
import com.lantenia.libs.util.Util_Date;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.modles.HomePageContent;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
import com.weldelix.legalassistant.widget.ShowPickDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformation extends BaseActivity implements OnClickListener {
	TextView tv_name, tv_sex, tv_email, tv_phone, tv_work_phone, tv_licenseNo, tv_agency, tv_address, tv_date,tv_nickname;
	ImageView iv_header,iv_vip;
	View loading_view;
	/**
	 * Static so that the static nested ImagePikerDialog can set the camera output path that
	 * onActivityResult later reads for request code 16; the gallery branch also overwrites it with
	 * the chosen file's path.
	 */
	private static String savePicPath;
	/**
	 * Input field created by each showPromptDialog call; the dialog's click and dismiss listeners
	 * read it to get the text and to hide the keyboard.
	 */
	EditText et_reasonCancel;
	/**
	 * Sex labels from resources; their order matters because the sex picker maps index 0 to "0",
	 * index 1 to "1" and anything else to "2".
	 */
	String[] array_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		// Loaded before initDate runs so that the sex picker and setDefaultView find the array
		// filled.
		array_sex = getResources().getStringArray(R.array.array_sex);
		((TextView) findViewById(R.id.id_layout_title_bar_tv_title)).setText(R.string.str_personal_information_01);
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		tv_name = (TextView) findViewById(R.id.id_PersonalInformation_name);
		iv_header = (ImageView) findViewById(R.id.id_PersonalInformation_icon_);
		iv_vip = (ImageView) findViewById(R.id.id_PersonalInformation_iv_vip);
		tv_sex = (TextView) findViewById(R.id.id_PersonalInformation_sex);
		tv_email = (TextView) findViewById(R.id.id_PersonalInformation_email);
		tv_phone = (TextView) findViewById(R.id.id_PersonalInformation_phone);
		tv_work_phone = (TextView) findViewById(R.id.id_PersonalInformation_work_phone);
		tv_licenseNo = (TextView) findViewById(R.id.id_PersonalInformation_licenseNo);
		tv_agency = (TextView) findViewById(R.id.id_PersonalInformation_agency);
		tv_address = (TextView) findViewById(R.id.id_PersonalInformation_address);
		tv_date = (TextView) findViewById(R.id.id_PersonalInformation_tv_date);
		tv_nickname = (TextView) findViewById(R.id.id_nick_name);
		loading_view = findViewById(R.id.loading_view);
		// Must run last because its completion callback calls setDefaultView and hides
		// loading_view, which both need the fields assigned above.
		initDate();
	}

	void setDefaultView() {
		// Reads the locally saved member JSON rather than a network response, so the screen shows
		// whatever initDate or submitInfo last stored; if nothing is saved, the views are left as
		// they are.
		JSONObject jsonObject = Util_Configuration.getInstance().getMemberInfo();
		try {
			if (jsonObject != null) {
				// getString throws JSONException when a key is absent; the outer catch then stops
				// the method, so fields after the missing one and the avatar request are skipped.
				tv_name.setText(jsonObject.getString("name"));
				tv_sex.setText(jsonObject.getString("sex"));
				tv_email.setText(jsonObject.getString("email"));
				tv_work_phone.setText(jsonObject.getString("phone"));
				tv_phone.setText(jsonObject.getString("mobile"));
				tv_licenseNo.setText(jsonObject.getString("card_number"));
				tv_agency.setText(jsonObject.getString("org"));
				tv_address.setText(jsonObject.getString("address"));
				tv_nickname.setText(jsonObject.getString("nickname"));
				int over_limit = jsonObject.getInt("over_limit");
				// over_limit 0 means an end date is shown: tc_end_format is parsed with
				// Util_Date.dateFormat3 and reformatted with the pattern held in str_setting_16;
				// any other value shows a fixed string. A parse failure only leaves tv_date
				// unchanged.
				if (over_limit == 0) {
					try {
						Date date = Util_Date.dateFormat3.parse(jsonObject.getString("tc_end_format"));
						SimpleDateFormat format = new SimpleDateFormat(Util_G.getString(R.string.str_setting_16));
						tv_date.setText(format.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else {
					tv_date.setText(R.string.str_bindingVerification_03);
				}
				iv_vip.setImageResource(Util_Configuration.getInstance().getMemberLevelResourceId());
				// Loads the avatar scaled to fit within screen width by 140dp in ARGB_8888; on
				// error the current image stays because the error listener is empty.
				ImageRequest imgRequest = new ImageRequest(Util_Configuration.getInstance().getMemberHeadImg(), new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						iv_header.setImageBitmap(bitmap);
						iv_header.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}, UIApplication.getInstance().getScreenWidth(), Util_G.dip2px(140), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				UIApplication.getInstance().addToRequestQueue(imgRequest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_PersonalInformation_icon_:
			// Looks up any earlier picker dialog by the same tag so it can be removed before a new
			// one is shown.
			Fragment prev = getSupportFragmentManager().findFragmentByTag("ImagePikerDialog");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (prev != null) {
				ft.remove(prev);
			}
			ImagePikerDialog dialog = new ImagePikerDialog();
			dialog.show(getSupportFragmentManager(), "ImagePikerDialog");
			break;
		case R.id.id_layout_fragment_container21:
			// The current text is passed as "value" so the editor opens prefilled; "type" is the
			// server field name. Request code 21 makes onActivityResult redraw from the saved
			// info.
			String str_nickname = tv_nickname.getText().toString();
			Intent intent = new Intent(this, NorAt.class);
			intent.putExtra("name", "修改昵称");
			intent.putExtra("value", str_nickname);
			intent.putExtra("hint", "请输入昵称");
			intent.putExtra("type", "nickname");
			startActivityForResult(intent, 21);
			break;
		case R.id.id_layout_fragment_container212:
			startActivity(new Intent(this,ModifyPassAt.class));
			break;
		case R.id.id_layout_fragment_container2:
			ShowPickDialog sexDialog = new ShowPickDialog();
			sexDialog.setOnChange(new ShowPickDialog.onTypeChange() {
				@Override
				public void onChange(String string) {
					// Maps the chosen label back to a code by position; for example, picking
					// array_sex[1] submits sex=1. Labels matching neither of the first two entries
					// fall through to "2".
					String value = "";
					if (string.equals(array_sex[0])) {
						value = "0";
					} else if (string.equals(array_sex[1])) {
						value = "1";
					} else {
						value = "2";
					}
					submitInfo(1, "sex", value);
				}
			});
			Bundle bundles = new Bundle();
			bundles.putStringArray("pick", array_sex);
			// Passes the label now shown so the picker can preselect it.
			bundles.putString("sortID", tv_sex.getText().toString());
			sexDialog.setArguments(bundles);
			sexDialog.show(getSupportFragmentManager(), "cuisinesDialog");
			break;
		case R.id.id_layout_fragment_container3:

			String str_email = tv_email.getText().toString();
			Intent emailIntent = new Intent(instance, BindingVerification.class);
			// bindingType 1 selects email binding and 0 selects phone binding; the email flow uses
			// request code 22, the phone flow 21, and both redraw the screen on RESULT_OK.
			emailIntent.putExtra("bindingType", 1);
			emailIntent.putExtra("content", str_email);
			startActivityForResult(emailIntent, 22);
			break;
		case R.id.id_layout_fragment_container4:
			String str_phone = tv_phone.getText().toString();
			Intent phoneIntent = new Intent(instance, BindingVerification.class);
			phoneIntent.putExtra("bindingType", 0);
			phoneIntent.putExtra("content", str_phone);
			startActivityForResult(phoneIntent, 21);
			break;
		case R.id.id_layout_fragment_container5:
			String str_work_phone = tv_work_phone.getText().toString();
			Intent workPhoneIntent = new Intent(this, NorAt.class);
			workPhoneIntent.putExtra("name", "修改办公号码");
			workPhoneIntent.putExtra("hint", "请输入办公号码");
			workPhoneIntent.putExtra("value", str_work_phone);
			workPhoneIntent.putExtra("type", "phone");
			startActivityForResult(workPhoneIntent, 21);
			break;
		case R.id.id_layout_fragment_container6:
			String str_licenseNo = tv_licenseNo.getText().toString();
			Intent licenseNoIntent = new Intent(this, NorAt.class);
			licenseNoIntent.putExtra("name", "修改执业证件号");
			licenseNoIntent.putExtra("hint", "请输入执业证件号");
			licenseNoIntent.putExtra("value", str_licenseNo);
			licenseNoIntent.putExtra("type", "card_number");
			startActivityForResult(licenseNoIntent, 21);
			break;
		case R.id.id_layout_fragment_container7:
			String str_agency = tv_agency.getText().toString();
			Intent agencyIntent = new Intent(this, NorAt.class);
			agencyIntent.putExtra("name", "修改执业机构");
			agencyIntent.putExtra("hint", "请输入执业机构");
			agencyIntent.putExtra("value", str_agency);
			agencyIntent.putExtra("type", "org");
			startActivityForResult(agencyIntent, 21);
			break;
		case R.id.id_layout_fragment_container8:
			String str_address = tv_address.getText().toString();
			Intent addressIntent = new Intent(this, NorAt.class);
			addressIntent.putExtra("name", "修改联系地址");
			addressIntent.putExtra("hint", "请输入联系地址");
			addressIntent.putExtra("value", str_address);
			addressIntent.putExtra("type", "address");
			startActivityForResult(addressIntent, 21);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initDate() {
		// The request has no parameters, and the completion callback runs even on failure
		// (errorListener is ignored), so the loading view is always hidden and the screen falls
		// back to previously saved info.
		GsonRequestParam<HomePageContent> gsonRequest = new GsonRequestParam<HomePageContent>("https://api.example/Home/V200/memberInfo", null, HomePageContent.class, new JsonRequestParam.OnLoadCompleted<HomePageContent>() {
			@Override
			public void onLoadCompleted(HomePageContent response, VolleyError errorListener) {
				setDefaultView();
				loading_view.setVisibility(View.GONE);
			}
		});
		gsonRequest.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<HomePageContent>() {
			@Override
			public void onResponse(HomePageContent response, JSONObject jsonObject) {
				// Only a 200 code replaces the saved member info; other codes leave the old copy
				// for setDefaultView to show.
				if (response.getCode() == 200) {
					try {
						JSONObject memberInfo = jsonObject.getJSONObject("data");
						Util_Configuration.getInstance().SaveMemberInfo(memberInfo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		UIApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	/**
	 * 弹出输入框
	 * */
	private void showPromptDialog(boolean isNumber, final String type, final String data) {
		// Builds an input dialog around a prefilled EditText; data must be non-null because its
		// length places the cursor at the end.
		final CheckAlterDialog alterDialog = CheckAlterDialog.newInstance(instance, 4, "");
		et_reasonCancel = new EditText(instance);
		et_reasonCancel.setTextColor(getResources().getColor(android.R.color.black));
		et_reasonCancel.setTextSize(16);
		et_reasonCancel.requestFocus();
		et_reasonCancel.setMaxLines(3);
		et_reasonCancel.setText(data);
		et_reasonCancel.setSelection(data.length());
		if (isNumber) {
			// Phone input type only changes the keyboard; it does not check what is typed.
			et_reasonCancel.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		et_reasonCancel.setBackgroundResource(R.drawable.shape_input_bg);
		et_reasonCancel.setFocusable(true);
		et_reasonCancel.setFocusableInTouchMode(true);
		et_reasonCancel.requestFocus();
		et_reasonCancel.setMinHeight(Util_G.dip2px(40));
		Util_G.showSoftInput(instance, et_reasonCancel);
		alterDialog.setCustomView(et_reasonCancel);
		alterDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String data = et_reasonCancel.getText().toString();
					// Empty input keeps the dialog open and shows a type-specific toast; types not
					// listed below show nothing.
					if (!TextUtils.isEmpty(data)) {
						submitInfo(1, type, data);
						Util_G.hideSoftInput(instance, et_reasonCancel);
						dialog.dismiss();
					} else {
						if (type.equals("name")) {
							Util_G.DisplayToast(R.string.str_personal_information_13, Toast.LENGTH_SHORT);
						} else if (type.equals("email")) {
							Util_G.DisplayToast(R.string.str_personal_information_14, Toast.LENGTH_SHORT);
						} else if (type.equals("mobile")) {
							Util_G.DisplayToast(R.string.str_personal_information_15, Toast.LENGTH_SHORT);
						} else if (type.equals("phone")) {
							Util_G.DisplayToast(R.string.str_personal_information_16, Toast.LENGTH_SHORT);
						} else if (type.equals("card_number")) {
							Util_G.DisplayToast(R.string.str_personal_information_17, Toast.LENGTH_SHORT);
						} else if (type.equals("org")) {
							Util_G.DisplayToast(R.string.str_personal_information_18, Toast.LENGTH_SHORT);
						} else if (type.equals("address")) {
							Util_G.DisplayToast(R.string.str_personal_information_19, Toast.LENGTH_SHORT);
						}
					}
				} else {
					// Any non-positive button closes the dialog without submitting.
					Util_G.hideSoftInput(instance, et_reasonCancel);
					dialog.dismiss();
				}
			}
		});
		alterDialog.show(getSupportFragmentManager(), "DEFAULT_ALTER_DIALOG");
		// Hides the keyboard however the dialog closes, including back press or outside tap, which
		// skip the click listener.
		alterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Util_G.hideSoftInput(instance, et_reasonCancel);
			}
		});
	}

	/**
	 * 提交修改的个人资料字段，dataType 为 0 时按头像图片上传
	 */
	public void submitInfo(int dataType, final String type, final String data) {
		try {
			// dataType 0 sends the image through an add-param callback that encodes the file at
			// path data. Any other dataType puts data under the field name type in jsonParams. For
			// example, submitInfo(1, "org", "X") posts {"org":"X"}.
			AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(instance);
			JSONObject jsonParams = new JSONObject();
			if (dataType == 0) {
				async.setOnAddParamListener(new JsonRequestParam.OnAddParamListener() {
					@Override
					public JSONObject onAddParamListener() {
						JSONObject jsonParams = new JSONObject();
						try {
							// getImageURLToByte64 returns null when decoding fails; org.json's put
							// with a null value stores no mapping, so head_img is then left out of
							// the request.
							jsonParams.put(type, getImageURLToByte64(data));
							jsonParams.put("head_img_type", "png");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return jsonParams;
					}
				});
			} else {
				jsonParams.put(type, data);
			}
			async.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {
				@Override
				public void onResponse(ModelUtil response, JSONObject jsonObject) {
					// On success the server returns the full member object, which replaces the
					// saved copy so setDefaultView below shows the new value.
					if (response.getKey() == 200) {
						try {
							JSONObject memberInfo = jsonObject.getJSONObject("data");
							Util_Configuration.getInstance().SaveMemberInfo(memberInfo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			async.startLoad("https://api.example/Home/V200/infoSave", jsonParams, ModelUtil.class);
			async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
				@Override
				public void onLoadComplete(ModelUtil response) {
					// Any non-empty server message is toasted whether or not the save succeeded;
					// only key 200 redraws and sets RESULT_OK so the calling screen can tell the
					// profile changed.
					if (null != response) {
						if (!TextUtils.isEmpty(response.getMessage())) {
							Util_G.DisplayToast(response.getMessage(), Toast.LENGTH_SHORT);
						}
						if (response.getKey() == 200) {
							setDefaultView();
							setResult(Activity.RESULT_OK);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the image at the given path to 250 by 250 through Util_Bitmap and Base64-encodes it;
	 * a null path or an image that cannot be decoded gives null.
	 */
	public String getImageURLToByte64(String url) {
		String picStr = null;
		if (null != url) {
			Bitmap btm = Util_Bitmap.transImage(url, 250, 250);
			if (btm != null) {
				picStr = Util_Bitmap.bitmapToBase64(btm);
			}
		}
		return picStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			switch (requestCode) {
			case 16:// camera
				// The camera writes to the file chosen in ImagePikerDialog, so upload goes ahead
				// only when that file exists.
				if (!TextUtils.isEmpty(savePicPath) && new File(savePicPath).exists()) {
					submitInfo(0, "head_img", savePicPath);
				}
				break;
			case 17:// phone 相册
				try {
					uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the content Uri to a file path through the MediaStore DATA column;
					// the path is needed because the upload reads the image from the file system.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						getContentResolver();
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(columnIndex);
						// The extension check is case-insensitive; for example, "IMG_1.JPG"
						// becomes "img_1.jpg" and passes, while other types are silently skipped.
						String ext = path.toLowerCase(Locale.ROOT);
						if (ext.endsWith("jpeg") || ext.endsWith("jpg") || ext.endsWith("gif") || ext.endsWith("bmp") || ext.endsWith("png")) {
							savePicPath = path;
							submitInfo(0, "head_img", savePicPath);
						}
					}
				} catch (Exception e) {

				}
				break;
			case 21:
				// Editing and binding screens save the new data themselves, so a redraw from
				// stored info is all that is needed here.
				setDefaultView();
				break;
			case 22:
				setDefaultView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bottom sheet offering gallery, camera or cancel. It launches through getActivity() so
	 * results reach the host's onActivityResult with codes 17 and 16.
	 */
	public static class ImagePikerDialog extends DialogFragment implements OnClickListener {
		/**
		 * kk is the 1–24 hour field, so camera files get a 14-digit timestamp name that changes
		 * each second.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomBootmDialog);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_dlg_photopicker, container, false);
			view.findViewById(R.id.id_menu_btn_cancle).setOnClickListener(this);
			view.findViewById(R.id.id_menu_btn_album).setOnClickListener(this);
			view.findViewById(R.id.id_menu_btn_Photo).setOnClickListener(this);
			// Anchors the dialog to the bottom edge at full screen width.
			getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
			param.width = UIApplication.getInstance().getScreenWidth();
			getDialog().getWindow().setAttributes(param);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getDialog().setCanceledOnTouchOutside(true);
			// Sets the layout again after the dialog window exists, keeping full width and a
			// height that wraps the content.
			getDialog().getWindow().setLayout(UIApplication.getInstance().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onClick(View v) {
			// Dismisses first so the sheet is gone whichever button was pressed, including cancel,
			// which has no case below.
			dismiss();
			switch (v.getId()) {
			case R.id.id_menu_btn_album:
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.setType("image/*");
				getActivity().startActivityForResult(getImage, 17);
				break;
			case R.id.id_menu_btn_Photo:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						String localTempImgDir = ConstsAble.LOCAL_TEMPIMG_DIR;
						// Rewrites a private /data/data path to the shared external app directory,
						// presumably because the camera app writes the photo into it.
						if (localTempImgDir.contains("/data/data")) {
							localTempImgDir = localTempImgDir.replace("/data/data", "/sdcard/Android/data");
						}
						File dir = new File(localTempImgDir);
						if (!dir.exists())
							dir.mkdirs();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 保存路径
						savePicPath = dir + "/" + sdf.format(new Date()) + ".jpg";
						File f = new File(savePicPath);
						LogUtils.LOGD("savePicPath-->>" + savePicPath);
						Uri u = Uri.fromFile(f);
						intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						getActivity().startActivityForResult(intent, 16);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), R.string.str_public_no_sdcard, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), R.string.str_public_no_sdcard, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics library
		// pairs the start and end of each visit.
		MobclickAgent.onPageStart("个人资料"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人资料"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
