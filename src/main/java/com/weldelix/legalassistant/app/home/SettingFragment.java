/*
 * Drives the settings screen. It shows the member's avatar, nickname, level badge and expiry,
 * sends taps on each settings row to the matching activity, and keeps the unread markers for
 * feedback, error reports and the features list in step with the host ActivityMain. onResume
 * always redraws the account area through doAccountShow and then the markers through
 * showOrangePoint, so changes made on other screens appear when the user comes back. Unread state
 * lives in UIApplication's fbStatus and errorStatus strings, where "0" means unread, and in the
 * "new_tag" ACache entry. Logout, the update check and read receipts use network loaders bound to
 * this fragment.
 */
package com.weldelix.legalassistant.app.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.android.pushservice.PushManager;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_Date;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.AboutUs;
import com.weldelix.legalassistant.app.ActivityMain;
import com.weldelix.legalassistant.app.CleanCacheActivity;
import com.weldelix.legalassistant.app.FeaturesList;
import com.weldelix.legalassistant.app.FeedbackList;
import com.weldelix.legalassistant.app.LoginActivity;
import com.weldelix.legalassistant.app.MemberRenewals;
import com.weldelix.legalassistant.app.PersonalInformation;
import com.weldelix.legalassistant.app.ReadHabitAt;
import com.weldelix.legalassistant.modles.CheckUpdate;
import com.weldelix.legalassistant.modles.FeedbackInfos;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
import com.weldelix.legalassistant.widget.UpdateFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener,ConstsAble{
	private 	ImageView iv_icon,iv_vip,iv_new;
	private 	TextView tv_account,tv_date;
	private Button btn_account;
	private boolean  isShowNew=true;
	/**
	 * Cache from onCreate. Only the presence of its "new_tag" entry is ever tested; any stored
	 * value means the features list has been opened.
	 */
	ACache mACache;
	/**
	 * Unread markers for the feedback and error-report rows, toggled by showOrangePoint and by
	 * onClick.
	 */
	public ImageView iv_fb_point,iv_error_point;
	ArrayList<FeedbackInfos.FeedbackItem> itemList2;
	/**
	 * Assigned in onCreate. showOrangePoint does nothing while it is null, and its fbStatus and
	 * errorStatus strings are both read and written from this fragment.
	 */
	UIApplication uiApplication=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mACache is ready when the view checks "new_tag".
		uiApplication = (UIApplication) getActivity().getApplication();
		mACache=ACache.get(getActivity());
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		// Every row and the logout button share this fragment as listener; onClick tells them
		// apart by view id.
		view.findViewById(R.id.id_layout_fragment_container1).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container2).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container3).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container4).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container5).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container6).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container6).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container7).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container8).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_readhabit).setOnClickListener(this);
		// The field is declared near the end of the class. doAccountShow and the logout dialog
		// change its text and colour.
		mTvOpenVip=(TextView) view.findViewById(R.id.id_tv_default01);
		btn_account=(Button) view.findViewById(R.id.id_setting_btn_logout);
		btn_account.setOnClickListener(this);
		
		iv_icon=(ImageView) view.findViewById(R.id.id_setting_iv_icon);
		iv_vip=(ImageView) view.findViewById(R.id.id_setting_iv_vip);
		tv_account=(TextView) view.findViewById(R.id.id_setting_tv_account);
		tv_date=(TextView) view.findViewById(R.id.id_setting_tv_expired);
		iv_new=(ImageView) view.findViewById(R.id.new_tip);
		// A non-null value, such as the "yes" stored when the features row is tapped, hides the
		// "new" tip for good.
		String newTag=mACache.getAsString("new_tag");
		
			if(newTag!=null){
				iv_new.setVisibility(View.INVISIBLE);
			}
		iv_fb_point= (ImageView) view.findViewById(R.id.id_fb_point);
		iv_error_point= (ImageView) view.findViewById(R.id.id_error_point);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Redraws the account header from Util_Configuration. The avatar loads through Volley, decoded
	 * to at most 100x100 ARGB_8888, and any error shows the default icon. When logged in, the
	 * button is enabled and the badge and expiry are filled. When logged out, the button is
	 * disabled and the date and badge are cleared. The nickname is set in both cases.
	 */
	public void doAccountShow(){
		ImageRequest imgRequest=new ImageRequest(
				Util_Configuration.getInstance().getMemberHeadImg(), 
				new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				iv_icon.setImageBitmap(bitmap);
			}
		}, 100, 100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				iv_icon.setImageResource(R.drawable.ic_default_icon);	
			}
		});
		// The request joins the app-wide queue. Its callbacks write to iv_icon directly when the
		// response arrives.
		UIApplication.getInstance().addToRequestQueue(imgRequest);
		if (Util_Configuration.getInstance().isLogin()) {
			btn_account.setText(R.string.str_setting_01);
			btn_account.setEnabled(true);
			btn_account.setFocusable(true);
			btn_account.setClickable(true);
			iv_vip.setImageResource(Util_Configuration.getInstance().getMemberLevelResourceId());
			// Only 0 counts as not expired; any other value takes the expired branch, which shows
			// an expired label in place of a date.
			if(Util_Configuration.getInstance().getMemberOverLimit()==0){//未过期显示
				mTvOpenVip.setText(R.string.str_setting_19);
				mTvOpenVip.setTextColor(getActivity().getResources().getColor(R.color.nor_gray_1));
				try {
					// The stored end date is parsed with Util_Date.dateFormat3 and re-printed with
					// the pattern held in str_setting_16. If parsing fails, tv_date keeps its
					// previous text.
					Date date = Util_Date.dateFormat3.parse(Util_Configuration.getInstance().getMemberEndDate());
					SimpleDateFormat dateFormat3 = new SimpleDateFormat(Util_G.getString(R.string.str_setting_16)); 
					tv_date.setText(dateFormat3.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}//end-try
			}else {		
				tv_date.setText(R.string.str_bindingVerification_03);
				mTvOpenVip.setText(R.string.str_setting_20);
				mTvOpenVip.setTextColor(getActivity().getResources().getColor(R.color.color_all_text27));
			}//end-if
		} else {
			btn_account.setText(R.string.str_setting_08);
			btn_account.setEnabled(false);
			btn_account.setFocusable(false);
			btn_account.setClickable(false);
			// Both are cleared so a previous member's expiry and badge do not remain after logout.
			tv_date.setText(null);
			iv_vip.setImageBitmap(null);
		}//end-if
		tv_account.setText(Util_Configuration.getInstance().getMemberNickname());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraw on every resume, because login, profile and feedback screens may have changed
		// login state or read status while this fragment was paused.
		doAccountShow();
		MobclickAgent.onPageStart("个人设置");
		showOrangePoint();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page started in onResume and must use the same label.
		MobclickAgent.onPageEnd("个人设置");
	}

	@Override
	public void onClick(View v) {
		// Rows that need a login start LoginActivity with request code 23. The account row uses 8
		// for both login and profile, so onActivityResult redraws the header in either case.
		Intent intent;
		switch (v.getId()) {
		case R.id.id_layout_fragment_container1: // 账号信息
			if(!Util_Configuration.getInstance().isLogin()){
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent,8);
			}else{
				intent = new Intent();
				intent.setClass(getActivity(), PersonalInformation.class);
				startActivityForResult(intent, 8);
			}
			break;
		case R.id.id_layout_fragment_container2: // 清除缓存
			intent = new Intent();
			intent.setClass(getActivity(), CleanCacheActivity.class);
			startActivity(intent);
			break;
		case R.id.id_layout_fragment_container3: //检查更新
			submitCheck();
			break;
		case R.id.id_layout_fragment_container4: // 意见反馈
			if (!Util_Configuration.getInstance().isLogin()) {
				Util_G.DisplayToast(R.string.login_account, Toast.LENGTH_SHORT);
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent,23);
			} else {
				Intent mIntent = new Intent(getActivity(), FeedbackList.class);
				mIntent.putExtra("viewType", 0);
				// The marker is hidden at once, the server is told the list was read, and fbStatus
				// is set to "1" locally. showOrangePoint then updates the host marker without
				// waiting for the server.
				iv_fb_point.setVisibility(View.INVISIBLE);
				startActivity(mIntent);
				sendFbReaded();
				uiApplication.fbStatus="1";
				showOrangePoint();
			}
			break;
		case R.id.id_layout_fragment_container5: 	//纠错列表
			if (!Util_Configuration.getInstance().isLogin()) {
				Util_G.DisplayToast(R.string.login_account, Toast.LENGTH_SHORT);
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent,23);
			} else {
				Intent mIntent = new Intent(getActivity(), FeedbackList.class);
				// Same sequence as the feedback row, but for error reports: viewType 1,
				// errorStatus and the errorReaded call.
				iv_error_point.setVisibility(View.INVISIBLE);
				mIntent.putExtra("viewType", 1);
				startActivity(mIntent);
				sendErrorReaded();
				uiApplication.errorStatus="1";
				showOrangePoint();
			}
			break;
		case R.id.id_layout_fragment_container6: // 关于我们
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), AboutUs.class);
			startActivity(mIntent);
			break;
		case R.id.id_layout_fragment_container7: // 功能介绍
			// Storing any value marks the features list as seen, so showOrangePoint stops counting
			// it toward the host marker.
			mACache.put("new_tag", "yes");
			iv_new.setVisibility(View.INVISIBLE);
			showOrangePoint();
			mIntent = new Intent();
			mIntent.setClass(getActivity(), FeaturesList.class);
			startActivity(mIntent);
			break;
		case R.id.id_layout_fragment_container8:
			if (!Util_Configuration.getInstance().isLogin()) {
				Util_G.DisplayToast(R.string.login_account, Toast.LENGTH_SHORT);
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent,23);
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), MemberRenewals.class);
				startActivity(intent);
			}//end-if
			break;
		case R.id.id_setting_btn_logout://注销
			// Logout is only acted on while logged in; doAccountShow also disables the button
			// otherwise.
			if (Util_Configuration.getInstance().isLogin()) {
				CheckAlterDialog alterDialog = CheckAlterDialog.newInstance(getActivity(), "注销账号",
						Util_G.getString(R.string.str_setting_07));
				alterDialog.setOnClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The push tag is the MD5 of the member id. It must be removed before
							// SaveMemberId(null, null) clears the id it is built from.
							List<String>	 tags=new ArrayList<String>();
							tags.add(getMD5Str(Util_Configuration.getInstance().getMemberId()));
							PushManager.delTags(getActivity().getApplicationContext(),tags);
							Util_Configuration.getInstance().SaveMemberId(null, null);
							((ActivityMain)getActivity()).doAccountShow();
							doAccountShow();
							Intent intent = new Intent();
							intent.setAction("UPDATE_LOGOUT_UPDATE_ACTION");
							getActivity().sendBroadcast(intent);
							mTvOpenVip.setText(R.string.str_setting_20);
							mTvOpenVip.setTextColor(getActivity().getResources().getColor(R.color.color_all_text27));
						}//end-if
						// The dialog is dismissed for every button, not only the positive one.
						dialog.dismiss();
					}
				});
				alterDialog.show(getChildFragmentManager(), "DEFAULT_ALTER_DIALOG");
			}//end-if
			
			break;
		case R.id.id_layout_fragment_readhabit:

			 mIntent=new Intent();
			mIntent.setClass(getActivity(),ReadHabitAt.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}//end-switch
	}
	/**
	 * 获取推送的‘tags’
	 */
	public String  getMD5Str(String str) {
        // Hashes the UTF-8 bytes of str with MD5 and hex-encodes each byte as two lowercase
        // digits, giving 32 characters for the 16-byte digest. A missing MD5 algorithm ends the
        // process through System.exit(-1).
        MessageDigest messageDigest = null;
 
        try {
            messageDigest = MessageDigest.getInstance("MD5");
 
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
            // Masking with 0xFF maps a signed byte to 0..255, so -1 becomes "ff" and not the hex
            // of a negative int. One-digit results get a leading zero, so 0x0a becomes "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
 
        return md5StrBuff.toString();
    }

	/**
	 * Posts curVersion and deviceType and handles the parsed CheckUpdate. A null result shows a
	 * retry toast. update_type 0 with a non-empty description shows an up-to-date toast. A key of
	 * 200 with a non-zero update_type opens a fixed download page when appUrl is empty; otherwise
	 * it shows UpdateFragment.
	 */
	public void submitCheck() {
		AsyncNetLoaderWithDialog<CheckUpdate> asyncNetLoader = new AsyncNetLoaderWithDialog<CheckUpdate>(this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("curVersion", UIApplication.getInstance().getVersion());
			jsonParams.put("deviceType", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		asyncNetLoader.startLoad("https://api.example/Home/V200/checkUpdate", jsonParams, CheckUpdate.class);
		asyncNetLoader.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<CheckUpdate>() {
			@Override
			public void onLoadComplete(CheckUpdate result) {
				// Later steps call getString, startActivity and getChildFragmentManager, which
				// need the fragment to still be attached when the response arrives.
				if (getActivity() == null) {
					return;
				}
				if (result != null) {
					CheckUpdate.VersionInfo data = result.getData();
					if (data != null && data.getUpdate_type() == 0&&!TextUtils.isEmpty(data.description)) {
						Util_G.DisplayToast("现在已是最新版本了", Toast.LENGTH_SHORT);
					}
					if (result.getKey() == 200 && result.getData().getUpdate_type() != 0) {
						if(TextUtils.isEmpty(data.appUrl)){
							String url="http://www.download.example/";
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
							} catch (Exception e) {
								Util_G.DisplayToast(R.string.wraning05, Toast.LENGTH_LONG);
								e.printStackTrace();
							}
						}else{
							UpdateFragment.newInstance().show(getChildFragmentManager(), result, false);
						}
					}
				}else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 8://账号信息、账号登录页面
				((ActivityMain)getActivity()).doAccountShow();
				doAccountShow();
				break;
			case 23://意见反馈、我要纠错、会员续费
				break;
			default:
				return;
			}
			((ActivityMain)getActivity()).doAccountShow();
			doAccountShow();
		}
	}
	/**
	 * 如果意见反馈有新id,或者纠错有新id,就显示图标
	 */
	private void showOrangePoint()
	{
		if(uiApplication!=null){
			String newTag=mACache.getAsString("new_tag");
			String error=uiApplication.errorStatus;
			String feedback=uiApplication.fbStatus;
			if(error.equals("0")){
				iv_error_point.setVisibility(View.VISIBLE);
			}else{
				iv_error_point.setVisibility(View.INVISIBLE);
			}
			if(feedback.equals("0")){
				iv_fb_point.setVisibility(View.VISIBLE);
			}else{
				iv_fb_point.setVisibility(View.INVISIBLE);
			}
			if(error.equals("0") || feedback.equals("0") || newTag==null){
				((ActivityMain)getActivity()).showOrangePoint(true);
			}else{
				((ActivityMain)getActivity()).showOrangePoint(false);
			}
		}
	}
	/**
	 * Sends a read receipt with the dialog suppressed and no completion listener, so its result is
	 * ignored. The caller has already updated errorStatus locally.
	 */
	private void sendErrorReaded()
	{
		if(Util_Configuration.getInstance().isLogin()){
			AsyncNetLoaderWithDialog<ModelUtil> async=new AsyncNetLoaderWithDialog<ModelUtil>(this);
			async.setShowDialog(false);
			JSONObject jsonParams=new JSONObject();
			try {
				jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			async.startLoad("http://api.example/Home/V200/errorReaded", jsonParams, ModelUtil.class);
		}
	}
	/**
	 * Same as sendErrorReaded, but for the feedback list; onClick updates fbStatus itself.
	 */
	private void sendFbReaded()
	{
		if(Util_Configuration.getInstance().isLogin()){
			AsyncNetLoaderWithDialog<ModelUtil> async=new AsyncNetLoaderWithDialog<ModelUtil>(this);
			async.setShowDialog(false);
			JSONObject jsonParams=new JSONObject();
			try {
				jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			async.startLoad("http://api.example/Home/V200/feedbackReaded", jsonParams, ModelUtil.class);
		}
	}
	/**
	 * Assigned in onCreateView; doAccountShow and the logout dialog rely on it being set.
	 */
	private TextView mTvOpenVip;

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
}
