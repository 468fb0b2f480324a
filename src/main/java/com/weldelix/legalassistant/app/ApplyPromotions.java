/*
 * Lets the user attach two photos, an ID card and a student card, each picked from the gallery or
 * taken with the camera, and posts both as base64 with the member id. Tapping an image sets
 * pictureType and shows ImagePikerDialog. The dialog launches the gallery (request 25) or the
 * camera (request 24) through the host activity, so the result arrives in onActivityResult. That
 * method resolves a file path, stores it in the field chosen by pictureType and loads a preview
 * into the matching view. Submission runs only once both paths are non-empty, and a 200 reply
 * closes the screen.
 */
package com.weldelix.legalassistant.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_Bitmap;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * {
        "id_card_image":base64,
        "student_card_image":base64,
        "member_id":"1",
    }
 *
 */
public class ApplyPromotions extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Preview views; each placeholder text view is hidden once its image view receives a loaded
	 * bitmap.
	 */
	ImageView iv_ID_card,iv_studentID;
	View tv_ID_card,tv_StudentID;
	/**
	 * Output file for the camera. It is static because the static nested dialog writes it before
	 * launching the camera, and onActivityResult reads it as the default path whenever the request
	 * is not the gallery one.
	 */
	public	static	String	imagePath	=	"";
	/**
	 * Local file paths of the chosen photos; empty means not yet chosen, which blocks submission,
	 * and submitApply encodes them to base64.
	 */
	public	String	imagePathIDCard	=	"";
	public	String	imagePathStudentCard	=	"";
	/**
	 * Which photo the next picker result belongs to: 0 for the ID card, anything else for the
	 * student card. It must be set before the picker opens, because onActivityResult and the load
	 * callback both read it.
	 */
	int	pictureType	=	0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_promotions);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		// The shared title bar's share icon is hidden, and its title shows the activity title.
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		TextView tv_title	=	(TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		
		tv_ID_card	=	findViewById(R.id.id_applyPromotions_tv_ID_card);
		tv_StudentID	=	findViewById(R.id.id_applyPromotions_tv_student_ID);
		iv_ID_card	=	(ImageView) findViewById(R.id.id_applyPromotions_iv_ID_card);
		iv_studentID	=	(ImageView) findViewById(R.id.id_applyPromotions_iv_student_ID);
		
		// Only the prompt labels get this activity as listener here; they open sample images
		// through showImg.
		findViewById(R.id.id_applyPromotions_tv_ID_card_prompt).setOnClickListener(this);
		findViewById(R.id.id_applyPromotions_tv_student_ID_prompt).setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Starts from the camera output path; only a gallery result (request 25) with data
			// replaces it with the path resolved from the returned content URI. For example, a
			// camera result with code 24 keeps imagePath, the file the camera app was asked to
			// write.
			String path = imagePath;
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 25 && data != null) {
					Uri originalUri = data.getData();
					path = Util_Bitmap.getPath(this, originalUri);
				}
				LogUtils.LOGD("path-->>" + path);
				// Target decode size of 250 dp square, converted to pixels, so the preview bitmap
				// is not loaded at full camera resolution.
				ImageSize imageSize = new ImageSize(Util_G.dip2px(250), Util_G.dip2px(250));// 默认显示大小
				// An empty or missing path, such as a cancelled shot whose file was never written,
				// leaves both stored paths and both previews unchanged.
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					
					if(pictureType	==	0)
						imagePathIDCard	=	path;
					else
						imagePathStudentCard	=	path;
					
					ImageLoader.getInstance().loadImage(
							"file://" + path, imageSize,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@SuppressLint("NewApi")
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// pictureType is read again when loading completes, so the
									// preview goes to whichever slot is selected at that moment.
									if(pictureType	==	0)
									{
										tv_ID_card.setVisibility(View.GONE);
										
										iv_ID_card.setImageBitmap(loadedImage);
									}
									else
									{
										tv_StudentID.setVisibility(View.GONE);
										iv_studentID.setImageBitmap(loadedImage);
									}
										

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parameter callback reads the two stored paths and encodes each file to base64 when the
	 * loader asks for parameters, adding the member id from the saved configuration.
	 */
	public void submitApply() {

		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
		async.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {
			
			@Override
			public void onResponse(ModelUtil response, JSONObject json) {
				// Only a 200 key counts as success, both in this callback and in the completion
				// callback below.
				if(response.getKey() == 200)
				{
					try {
						json.getJSONObject("data");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		async.setOnAddParamListener(new JsonRequestParam.OnAddParamListener() {
			
			@Override
			public JSONObject onAddParamListener() {
				JSONObject jsonParams = new JSONObject();

				try {
					jsonParams.put("id_card_image",Util_Bitmap.bitmapToBase64(imagePathIDCard));
					jsonParams.put("student_card_image",Util_Bitmap.bitmapToBase64(imagePathStudentCard));
					jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());//用户ID
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return jsonParams;
			}
		});
		async.startLoad("https://api.example/Home/V200/studentApply", null, ModelUtil.class);

		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {

				// A null result is treated as a failed request and shows the generic retry toast.
				// Otherwise any server message is shown, and a 200 key closes the screen.
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage()))
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					if(result.getKey() == 200)
					{
						finish();
					}
				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});

	}
	
	/**
	 * Bottom sheet for choosing the photo source. It touches no activity field apart from the
	 * static imagePath, and it sends its intents through getActivity() so the results go to the
	 * activity rather than to the fragment.
	 */
	public static class	ImagePikerDialog	extends	DialogFragment	implements	View.OnClickListener{

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomBootmDialog);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.fragment_dlg_photopicker, container, false);
    		v.findViewById(R.id.id_menu_btn_cancle).setOnClickListener(this);
    		v.findViewById(R.id.id_menu_btn_album).setOnClickListener(this);//相册
    		v.findViewById(R.id.id_menu_btn_Photo).setOnClickListener(this);//相机
    		// Anchors the dialog at the bottom and stretches it to the full screen width;
    		// onActivityCreated sets the same width again through setLayout, with wrap-content
    		// height.
    		getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
    		 //改变弹出窗体宽度
        	WindowManager.LayoutParams param=getDialog().getWindow().getAttributes();        	 
        	param.width=UIApplication.getInstance().getScreenWidth();
        	getDialog().getWindow().setAttributes(param);
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			//touch outside dismiss
			getDialog().setCanceledOnTouchOutside(true);
			getDialog().getWindow().setLayout(UIApplication.getInstance().getScreenWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onClick(View v) {
			// Dismisses first for every button, so cancel needs no case of its own and falls
			// through to default.
			dismiss();
			switch (v.getId()) {
			case R.id.id_menu_btn_album:// 相册
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.setType("image/*");
				// Request code 25 is the one onActivityResult treats as a gallery pick carrying a
				// content URI.
				getActivity().startActivityForResult(getImage, 25);
				break;
			case R.id.id_menu_btn_Photo:// 照相
				// The camera writes to external storage, so an unmounted card shows the same toast
				// as a missing camera app.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						String dirPath = ConstsAble.LOCAL_TEMPIMG_DIR;
						// A directory under the app's internal data folder is rewritten to the
						// matching folder on external storage, so the separate camera app can
						// write the output file there.
						if (dirPath.contains("/data/data")) {
							dirPath = dirPath.replace("/data/data", "/sdcard/Android/data");
						}
						File dir = new File(dirPath);
						if (!dir.exists())
							dir.mkdirs();
						
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Stored in the static field before launching, because the camera returns
						// no path and onActivityResult falls back to this value for request code
						// 24.
						imagePath = dir + "/"
								+ sdf.format(new Date()) + ".jpg";
						File file = new File(imagePath);
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						getActivity().startActivityForResult(intent, 24);

					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(),
								R.string.str_public_no_sdcard,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.str_public_no_sdcard,
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_applyPromotions_tv_ID_card_prompt:
			// The prompt labels open a full-screen sample of the matching document.
			showImg(R.drawable.id_card);
			break;
		case R.id.id_applyPromotions_tv_student_ID_prompt:
			showImg(R.drawable.student_id);
			break;
		case R.id.id_applyPromotions_iv_ID_card:
		{
			pictureType	=	0;
			// Any picker already shown under the same tag is looked up before a new one is shown
			// with that tag.
			Fragment	f	=	getSupportFragmentManager().findFragmentByTag("ImagePikerDialog");
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			if(f	!=	null)ft.remove(f);
			ImagePikerDialog	dialog	=	new ImagePikerDialog();
			dialog.show(getSupportFragmentManager(), "ImagePikerDialog");
			break;
		}
		case R.id.id_applyPromotions_iv_student_ID:
		{
			pictureType	=	1;
			Fragment	f	=	getSupportFragmentManager().findFragmentByTag("ImagePikerDialog");
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			if(f	!=	null)ft.remove(f);
			ImagePikerDialog	dialog	=	new ImagePikerDialog();
			dialog.show(getSupportFragmentManager(), "ImagePikerDialog");
			break;
		}
		case R.id.id_applyPromotions_btn_submit:
			// The ID card is checked first, so with both photos missing only the ID card prompt
			// appears.
			if(TextUtils.isEmpty(imagePathIDCard))
				Toast.makeText(instance, R.string.str_applyPromotions_07, Toast.LENGTH_LONG).show();
			else if(TextUtils.isEmpty(imagePathStudentCard))
				Toast.makeText(instance, R.string.str_applyPromotions_08, Toast.LENGTH_LONG).show();
			else
				submitApply();
			break;
		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Shows the given drawable as the background of a bare ImageView, inside a title-less
	 * full-screen dialog.
	 */
	public	void	showImg(int	id)
	{
		Dialog	dlg	=	new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		ImageView	iv	=	new ImageView(this);
		iv.setBackgroundResource(id);
		dlg.setContentView(iv);
		dlg.setTitle(getString(R.string.str_applyPromotions_02));
		dlg.show();
	}
}
