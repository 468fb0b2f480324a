/*
 * Lets a member pick a student-card photo, from the gallery or a new camera shot, preview it and
 * send it Base64-encoded to the server. Clicking either image view opens ImagePikerDialog, which
 * starts the picker (request code 25) or the camera (request code 24) on the hosting activity.
 * onActivityResult then resolves a file path, stores it in imagePathStudentCard and shows a
 * thumbnail. A camera shot's path travels through the static imagePath, which the dialog sets
 * before the capture starts and which is read back when the result arrives. The submit button
 * calls submitApply only when imagePathStudentCard is non-empty, and a reply key of 200 closes the
 * screen.
 */
package com.zenmerix.lawsbuddy;

import android.annotation.SuppressLint;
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
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleEggAt extends BaseActivity implements View.OnClickListener {

    /**
     * Placeholder label over the image slot, hidden once a thumbnail has loaded into iv_studentID.
     */
    View tv_StudentID;
    ImageView iv_studentID;
    /**
     * Static so the nested static dialog can write it. The camera branch sets it before launching,
     * and onActivityResult uses it as the default path.
     */
    public static String imagePath = "";
    /**
     * Stays empty until a result resolves to an existing file. The submit button checks it, and
     * submitApply encodes the file it names.
     */
    public String imagePathStudentCard = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_egg_at);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
        tv_title.setText(getTitle());

        // Both views are kept in fields because the image-loading callback in onActivityResult
        // swaps one for the other.
        tv_StudentID = findViewById(R.id.id_applyPromotions_tv_student_ID);
        iv_studentID = (ImageView) findViewById(R.id.id_applyPromotions_iv_student_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Starts as the camera file chosen by the dialog. Only request code 25 replaces it
            // with the gallery URI resolved by Util_Bitmap.getPath, so code 24 and any other code
            // keep the camera path.
            String path = imagePath;
            if (resultCode == RESULT_OK) {
                if (requestCode == 25 && data != null) {
                    Uri originalUri = data.getData();     //获得图片的uri
                    path = Util_Bitmap.getPath(this, originalUri);
                }

                LogUtils.LOGD("path-->>" + path);
                // Decode target for the preview, a 250dp square converted to pixels, so large
                // photos are not loaded at full size.
                ImageSize imageSize = new ImageSize(Util_G.dip2px(250.0F), Util_G.dip2px(250.0F));

                // A cancelled or failed capture can leave imagePath naming a file that was never
                // written, and getPath may yield an empty path. Either case is skipped here,
                // keeping the earlier selection.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    imagePathStudentCard = path;
                    ImageLoader.getInstance().loadImage("file://" + imagePathStudentCard, imageSize, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only completion changes the UI. A failed or cancelled load leaves
                            // the placeholder visible even though imagePathStudentCard has already
                            // been set.
                            tv_StudentID.setVisibility(View.GONE);
                            iv_studentID.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                }

            }
        } catch (Exception e) {
            // Any exception from path resolution or loading is only printed; the screen keeps its
            // previous state.
            e.printStackTrace();
        }
    }

    public void submitApply() {


        // The loader sends a request built by the param listener below and reports back through
        // the response and completion listeners.
        AsyncNetLoaderWithDialog<ModelUtil> loader = new AsyncNetLoaderWithDialog<ModelUtil>(this);

        loader.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<ModelUtil>() {

            @Override
            public void onResponse(ModelUtil result, JSONObject response) {
                if (result.getKey() == 200) {
                    try {
                        response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        loader.setOnAddParamListener(new JsonRequestParam.OnAddParamListener() {
            @Override
            public JSONObject onAddParamListener() {

                JSONObject jsonParams = new JSONObject();
                try {
                    // The whole image file is Base64-encoded into the JSON body under
                    // recommend_img, together with the current member_id.
                    jsonParams.put("recommend_img", Util_Bitmap.bitmapToBase64(imagePathStudentCard));
                    jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonParams;
            }
        });

        loader.startLoad("https://law.example/Home/V200/recommendApply", null, ModelUtil.class);
        // A non-empty server message is always toasted. A key of 200 also finishes the activity,
        // and a null result shows the generic retry toast instead.
        loader.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
            @Override
            public void onLoadComplete(ModelUtil result) {
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
                    }
                    if (result.getKey() == 200) {
                        finish();
                    }
                } else {
                    Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
                }
            }
        });



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_title_bar_iv_back:
                finish();
                break;
            // Both image ids open the same picker, and either result ends up in
            // imagePathStudentCard.
            case R.id.id_applyPromotions_iv_ID_card://证件
            case R.id.id_applyPromotions_iv_student_ID://学生证
                Fragment prev = getSupportFragmentManager().findFragmentByTag("ImagePikerDialog");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (prev != null) {
                    ft.remove(prev);
                }
                DialogFragment fragment = new ImagePikerDialog();
                // Each click shows a fresh dialog under the same tag used in the lookup above.
                fragment.show(getSupportFragmentManager(), "ImagePikerDialog");
                break;
            case R.id.id_applyPromotions_btn_submit:
                // Submitting without a chosen image only shows a long toast and sends nothing.
                if (TextUtils.isEmpty(imagePathStudentCard)) {
                    Toast.makeText(instance, R.string.str_applyPromotions_11, Toast.LENGTH_LONG).show();
                    break;
                } else {
                    submitApply();
                }
                break;
            default:
                break;
        }
    }

    public static class ImagePikerDialog extends DialogFragment implements View.OnClickListener {

        /**
         * kk gives hours 1–24, so names are 14 digits plus .jpg and are unique to the second.
         */
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No title bar, with a custom theme for the bottom sheet look.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomBootmDialog);
        }

        /*
         * 重写onCreateView()函数，设置位置和宽度
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_dlg_photopicker, container, false);

            view.findViewById(R.id.id_menu_btn_cancle).setOnClickListener(this);
            view.findViewById(R.id.id_menu_btn_album).setOnClickListener(this);
            view.findViewById(R.id.id_menu_btn_Photo).setOnClickListener(this);


            //获取dialog的window进行属性修改
            getDialog().getWindow().setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
            WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
            // The width is set here and set again in onActivityCreated with wrap-content height.
            param.width = UIApplication.getInstance().getScreenWidth();
            getDialog().getWindow().setAttributes(param);
            return view;
        }

        /**
         * onActivityCreated()中设置参数
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            //设置触摸屏幕空白处是否可以取消Dialog显示
            getDialog().setCanceledOnTouchOutside(true);
            //设置窗口大小
            getDialog().getWindow().setLayout(UIApplication.getInstance().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onClick(View v) {
            // Dismissing first means every button closes the sheet. Cancel does nothing else.
            dismiss();
            switch (v.getId()) {
                case R.id.id_menu_btn_cancle:

                    break;
                case R.id.id_menu_btn_album://相册

                    Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                    getImage.setType("image/*");
                    // Started on the activity, not the fragment, so the result reaches
                    // DoubleEggAt.onActivityResult with code 25.
                    getActivity().startActivityForResult(getImage, 25);
                    break;
                case R.id.id_menu_btn_Photo://拍照
                    // The camera file must live on external storage, so without mounted media only
                    // the no-sdcard toast appears.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            String pathTmp = ConstsAble.LOCAL_TEMPIMG_DIR;
                            // Moves an internal app path to its external counterpart. For example,
                            // /data/data/pkg/tmp becomes /sdcard/Android/data/pkg/tmp, where the
                            // camera app can write.
                            if (pathTmp.contains("/data/data")) {
                                pathTmp = pathTmp.replace("/data/data", "/sdcard/Android/data");
                            }
                            File dir = new File(pathTmp);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Set before launching so that onActivityResult can find the photo
                            // once the camera returns.
                            imagePath = dir + "/" + sdf.format(new Date()) + ".jpg";
                            File file = new File(imagePath);
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("orientation", 0);
                            // EXTRA_OUTPUT asks the camera to write the full image to that file
                            // instead of returning it in the result intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            getActivity().startActivityForResult(intent, 24);
                        } catch (ActivityNotFoundException ex) {
                            // A missing camera app is reported with the same no-sdcard message.
                            Toast.makeText(getActivity(), R.string.str_public_no_sdcard, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.str_public_no_sdcard, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only passes the change on to the superclass; no views or paths are rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
