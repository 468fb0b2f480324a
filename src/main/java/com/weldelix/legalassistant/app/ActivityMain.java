/*
 * Runs the app's main screen: a left slide-out drawer around a three-tab fragment host (home,
 * favourite cases, settings), with a title-bar icon that opens the drawer. onCreate either sends a
 * first launch to the guide, or builds the views through initView, starts push registration and
 * runs an update check. The check shows a dialog when the server reports an update. Drawer buttons
 * switch tabs or open login, profile, feedback, store rating and sharing. The member avatar and
 * nickname are refreshed by doAccountShow on creation, on every resume and when the login or
 * profile screen returns OK.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baidu.android.pushservice.PushManager;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.j256.ormlite.dao.Dao;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.DbBaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.home.FavoriteCaseMainFragment;
import com.weldelix.legalassistant.app.home.MainFragment;
import com.weldelix.legalassistant.app.home.SettingFragment;
import com.weldelix.legalassistant.baidu.Utils;
import com.weldelix.legalassistant.db.DatabaseHelper;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.modles.CheckUpdate;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.CheckAlterDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getHelper from the base class supplies the ORM helper that getCaseTypeDao uses.
 */
public class ActivityMain extends DbBaseActivity<DatabaseHelper> implements
		View.OnClickListener {

	private Button btn_main_home, btn_main_favourite, btn_main_setting,
			btn_main_login;
	private MenuDrawer mMenuDrawer;
	/**
	 * Bundle key for the drawer's parcelled state; the same key must be used in
	 * onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
	private FragmentTabHost mTabHost;
	private ImageView iv_header ;
	/**
	 * Set in onCreate before initView runs, because addTab inflates tab indicators with it and
	 * onClick uses it as the Context for intents.
	 */
	private ActivityMain instance;
	public ImageView iv_back;
	private TextView tv_title;
	private String[] array_home_tabs;

	// 分享相关
	public String TEST_IMAGE;
	/**
	 * Name of the cached launcher image used for sharing; initImagePath writes it as JPEG.
	 */
	private final String FILE_NAME = "ic_launcher1.png";
	/**
	 * Set to -1 when the home or settings tab is picked from the drawer.
	 */
	public int curIndex = 0;
	/**
	 * Created on the first call to getCaseTypeDao and reused after that.
	 */
	private Dao<CaseType, String> caseTypeDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A first start of this version shows the user guide, whose last page comes back here.
		if (NavigationActivity.isFirstStart(this)) {
			startActivity(new Intent(this, NavigationActivity.class));
			finish();
			// Returning here skips view setup, push registration and the update check for the
			// activity that is finishing.
			return;
		}
		instance = this;
		setContentView(R.layout.activity_main);
		initView();
		// Registers for push with the value Utils.getMetaValue returns for "api_key".
		PushManager.startWork(getApplicationContext(), 0,
				Utils.getMetaValue(this, "api_key"));
		// Turns off automatic per-activity duration tracking; onResume and onPause report this
		// screen by hand.
		MobclickAgent.openActivityDurationTrack(false);

		needUpgrade();
	}

	@Override
	protected void initView() {
		super.initView();
		// The drawer slides in behind the content from the left and can be dragged from anywhere
		// in the window; every view found below lives in the layout given to the drawer here.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
				MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.activity_main);
		// 设置抽屉
		mMenuDrawer.setMenuView(R.layout.fragment_home_left_menu);
		// Menu width is 150 dp, converted to pixels.
		mMenuDrawer.setMenuSize(Util_G.dip2px(150));
		// 设置title and button
		tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(this.getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share)
				.setVisibility(View.GONE);
		iv_back = (ImageView) findViewById(R.id.id_layout_title_bar_iv_back);
		iv_back.setOnClickListener(this);
		btn_main_home = (Button) findViewById(R.id.id_main_home);
		btn_main_favourite = (Button) findViewById(R.id.id_main_favourite);
		btn_main_setting = (Button) findViewById(R.id.id_main_setting);
		btn_main_login = (Button) findViewById(R.id.id_main_login);
		// The same view as iv_back; its icon is replaced, and onClick treats it as the drawer
		// toggle.
		ImageView leftBtn = (ImageView) findViewById(R.id.id_layout_title_bar_iv_back);
		leftBtn.setImageResource(R.drawable.ic_main_setting_button);
		iv_header=(ImageView) findViewById(R.id.imageView1);
		// 设置tab
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; tab fragments are placed in realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// The array needs at least three labels, in the same order as the three tags below;
		// setTabSelected reads the title from the same indices.
		array_home_tabs = getResources().getStringArray(
				R.array.array_home_tabs);
		mTabHost.addTab(addTab("MAIN_HOME_FRAGMENT_TAG", array_home_tabs[0]),
				MainFragment.class, null);
		mTabHost.addTab(addTab("MAIN_FAVORITE_CASE_FRAGMENT_TAG",
				array_home_tabs[1]), FavoriteCaseMainFragment.class, null);
		mTabHost.addTab(addTab("MAIN_ABOUT_US_FRAGMENT_TAG", array_home_tabs[2]),
				SettingFragment.class, null);
		// Every tab change passes through this listener, whether it comes from a drawer button,
		// doneFavorite or onActivityResult, so the title and drawer highlight follow the current
		// tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTabSelected(tabId);
			}
		});
		// The listener is attached after the first tab is already current, so the starting state
		// must be set here by hand.
		setTabSelected("MAIN_HOME_FRAGMENT_TAG");
		doAccountShow();
	}
	
	/**
	 * Requests the avatar from the configured URL, scaled to at most 100×100 ARGB_8888, on the
	 * application's shared request queue; on failure the default icon is shown. A non-empty
	 * nickname goes on the login button with the member-level badge above it. Otherwise the button
	 * shows the login prompt with no icon. Each call queues a new request.
	 */
	public void doAccountShow(){
		/**
		 * 头像
		 */
		ImageRequest imgRequest=new ImageRequest(Util_Configuration.getInstance().getMemberHeadImg(),
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						iv_header.setImageBitmap(bitmap);
					}
				}, 100, 100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
			    	    iv_header.setImageResource(R.drawable.ic_default_icon);
					}
				});
		UIApplication.getInstance().addToRequestQueue(imgRequest);
		
		if(!TextUtils.isEmpty(Util_Configuration.getInstance().getMemberNickname())){
		Drawable myImage=getResources().getDrawable(Util_Configuration.getInstance().getMemberLevelResourceId());
		myImage.setBounds(0, 0, myImage.getIntrinsicWidth(), myImage.getIntrinsicHeight());
		btn_main_login.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
		btn_main_login.setText(Util_Configuration.getInstance().getMemberNickname());
		}else {
			btn_main_login.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			btn_main_login.setText(R.string.str_home_label_17);
		}
	}

	/**
	 * Compares the tag with the three tab tags: the match sets the title from its label and gets
	 * the selected background, and the other two get the plain one. An unknown tag changes
	 * nothing.
	 */
	void setTabSelected(String tag) {
		if (tag.equals("MAIN_HOME_FRAGMENT_TAG")) {
			tv_title.setText(array_home_tabs[0]);
			btn_main_home
					.setBackgroundResource(R.drawable.shape_btn_main_menu_selected);
			btn_main_favourite
					.setBackgroundResource(R.drawable.shape_btn_main_menu);
			btn_main_setting
					.setBackgroundResource(R.drawable.shape_btn_main_menu);
		} else if (tag.equals("MAIN_FAVORITE_CASE_FRAGMENT_TAG")) {
			tv_title.setText(array_home_tabs[1]);
			btn_main_home
					.setBackgroundResource(R.drawable.shape_btn_main_menu);
			btn_main_favourite
					.setBackgroundResource(R.drawable.shape_btn_main_menu_selected);
			btn_main_setting
					.setBackgroundResource(R.drawable.shape_btn_main_menu);
		} else if (tag.equals("MAIN_ABOUT_US_FRAGMENT_TAG")) {
			tv_title.setText(array_home_tabs[2]);
			btn_main_home
					.setBackgroundResource(R.drawable.shape_btn_main_menu);
			btn_main_favourite
					.setBackgroundResource(R.drawable.shape_btn_main_menu);
			btn_main_setting
					.setBackgroundResource(R.drawable.shape_btn_main_menu_selected);
		}
	}

	/**
	 * The indicator is inflated with the tab widget as parent, so it gets the widget's layout
	 * params, but it is not attached, because the tab host adds it itself.
	 */
	private TabHost.TabSpec addTab(String tag, String labelId) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		View tabIndicator = LayoutInflater.from(instance).inflate(
				R.layout.fragment_cost_tab_indicator, mTabHost.getTabWidget(),
				false);
		TextView title = (TextView) tabIndicator
				.findViewById(R.id.id_cost_tabar_tv_item);
		title.setText(labelId);
		spec.setIndicator(tabIndicator);
		return spec;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and login button share this case: logged out opens login and logged in opens
		// the profile. Both use request code 8, and an OK result for that code refreshes the
		// account display in onActivityResult.
		case R.id.imageView1:
		case R.id.id_main_login:
			if(!Util_Configuration.getInstance().isLogin()){
				Intent intent = new Intent();
				intent.setClass(this.instance, LoginActivity.class);
				startActivityForResult(intent, 8);
			}else{
				Intent intent = new Intent();
				intent.setClass(this.instance, PersonalInformation.class);
				startActivityForResult(intent, 8);
			}
			break;

		case R.id.id_main_home:
			mTabHost.setCurrentTabByTag("MAIN_HOME_FRAGMENT_TAG");
			curIndex = -1;
			break;
		case R.id.id_main_favourite:
			mTabHost.setCurrentTabByTag("MAIN_FAVORITE_CASE_FRAGMENT_TAG");
			break;
		case R.id.id_main_comment:
			// Feedback needs a login: a logged-out user gets a toast and the login screen, and the
			// break stops feedback from opening.
			if (!Util_Configuration.getInstance().isLogin()) {
				Util_G.DisplayToast(R.string.login_account, Toast.LENGTH_SHORT);
				Intent lg = new Intent();
				lg.setClass(this, LoginActivity.class);
				startActivityForResult(lg, 8);
				break;
			}
			Intent i = new Intent();
			i.setClass(this.instance, FeedbackActivity.class);
			startActivity(i);
			break;

		case R.id.id_main_Score:

			// Opens this app's own store listing through the market: scheme.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.id_main_share:
			showGrid();
			break;
		case R.id.id_main_setting:
			mTabHost.setCurrentTabByTag("MAIN_ABOUT_US_FRAGMENT_TAG");
			curIndex = -1;
			break;
		case R.id.id_layout_title_bar_iv_back:
			// The title icon toggles the drawer.
			if (mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.closeMenu();
			} else {
				mMenuDrawer.toggleMenu();
			}
			break;

		default:
			break;
		}

		// Any other click closes the drawer after it acts, so choosing a menu entry also hides the
		// menu; the title icon is left out because it just toggled the drawer.
		if (v.getId() != R.id.id_layout_title_bar_iv_back)
			mMenuDrawer.closeMenu();
	}

	/**
	 * 显示收藏案件
	 */
	public void doneFavorite() {
		// The title and button highlight are updated by the tab-change listener.
		mTabHost.setCurrentTabByTag("MAIN_FAVORITE_CASE_FRAGMENT_TAG");
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		mMenuDrawer
				.restoreState(inState.getParcelable(STATE_MENUDRAWER));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer while it is open or opening; only a closed or closing drawer lets
		// the activity handle back.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Makes sure the share image exists, then opens the one-key share grid with the app name,
	 * promotional text, link and image path; QZone is hidden from the grid. If preparing the image
	 * failed, the path is null.
	 */
	private void showGrid() {
		initImagePath();
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle(getString(R.string.app_name));
		oks.setAddress(" ");
		oks.setText(getString(R.string.str_calculate_cost_22));
		oks.setUrl("http://www.app.example");
		oks.addHiddenPlatform(QZone.NAME);
		oks.setImagePath(TEST_IMAGE);
		oks.show(this);
	}

	private void initImagePath() {
		try {

			TEST_IMAGE = ConstsAble.LOCAL_TEMPIMG_DIR + FILE_NAME;

			File file = new File(TEST_IMAGE);
			// File.length returns 0 both for a missing file and an empty one, so either case
			// writes the image again; an existing non-empty file is reused.
			if (file.length() == 0) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher_);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 on a JPEG encode.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure, such as a missing temp directory, leaves the path null for showGrid.
			TEST_IMAGE = null;
		}
	}

	/**
	 * 是否new标签
	 * 
	 * @param isShow
	 */
	public void showOrangePoint(boolean isShow) {
		Drawable img = getResources().getDrawable(R.drawable.icon_orange_point);
		Drawable img1 = getResources().getDrawable(R.drawable.ic_main_setting);
		img.setBounds(0, 0, Util_G.dip2px(10), Util_G.dip2px(10)); // 设置边界
		img1.setBounds(0, 0, Util_G.dip2px(35), Util_G.dip2px(35));
		if (isShow) {
			btn_main_setting.setCompoundDrawables(img1, null, img, null);
		} else {
			btn_main_setting.setCompoundDrawables(img1, null, null, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The share SDK is started on every resume and stopped in onDestroy.
		ShareSDK.initSDK(this);
		doAccountShow();
		String data = ACache.get(this).getAsString("new_tag");
		// The dot is shown whenever the cache holds no "new_tag" value; this method only ever
		// turns it on.
		if (data == null) {
			showOrangePoint(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	/**
	 * When the helper throws, the error is logged and null is returned; because the field stays
	 * null, the next call tries again.
	 */
	public Dao<CaseType, String> getCaseTypeDao() {
		if (null == caseTypeDao) {
			try {
				caseTypeDao = getHelper()
						.getDao(CaseType.class);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return caseTypeDao;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are acted on: code 8 refreshes the account display and code 9 switches
		// to favourites.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 8:
				doAccountShow();
				break;
			case 9:
				mTabHost.setCurrentTabByTag("MAIN_FAVORITE_CASE_FRAGMENT_TAG");
				break;
			}

	}
	/**
	 * Posts the current version and device type without a progress dialog. When the reply's key is
	 * 200 and update_type is not 0, a dialog with the server's description is shown. An empty
	 * appUrl is replaced with the default site. The positive button opens the URL in a viewer,
	 * with a toast if no activity can open it, and every button dismisses the dialog.
	 */
	private void needUpgrade(){
		AsyncNetLoaderWithDialog<CheckUpdate> async = new AsyncNetLoaderWithDialog<CheckUpdate>(
				this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("curVersion", UIApplication.getInstance().getVersion());
			jsonParams.put("deviceType", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		async.setShowDialog(false);
		async.startLoad("https://api.example/Home/V200/checkUpdate", jsonParams, CheckUpdate.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<CheckUpdate>() {

			@Override
			public void onLoadComplete(final CheckUpdate result) {
				if (result != null) {
					CheckUpdate.VersionInfo data=result.getData();
					if (result.getKey() == 200) {
						if (data.getUpdate_type() != 0) {
							//升级地址
							if(TextUtils.isEmpty(data.appUrl)){
								data.appUrl="http://www.app.example/";
							}
							CheckAlterDialog dialog = CheckAlterDialog
									.newInstance(ActivityMain.this, 7,
											data.description);
							dialog.setOnClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										try {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(data.appUrl));
											ActivityMain.this.startActivity(intent);
										} catch (Exception e) {
											Util_G.DisplayToast(R.string.wraning05, Toast.LENGTH_LONG);
											e.printStackTrace();
										}
									}
									dialog.dismiss();
								}
							});
							// commitAllowingStateLoss lets the dialog be added even if the reply
							// arrives after the activity's state has been saved.
							ActivityMain.this.getSupportFragmentManager().beginTransaction().add(dialog, "NOT_NEGATIVE_ALTER_DIALOG").commitAllowingStateLoss();
						}
					}
				}
			}

		});
	}
}
