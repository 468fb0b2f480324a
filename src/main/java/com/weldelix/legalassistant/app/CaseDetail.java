/*
 * Shows the full text of a law or a judgment document in a WebView and adds in-page search,
 * keyword highlighting, sharing, favoriting and error reporting. onCreate reads the intent extras
 * and splits the keyword JSON into arrays. initView then either requests a content link
 * (initDate), uses stored HTML, or builds a page address from the id. setData loads a URL or HTML
 * with the search script in front of it. After a URL load, onPageFinished asks the page to return
 * its HTML through the JavaScript bridge, and the handler reloads that HTML with the script.
 * isLoad, caseContent and isCollect are shared by the client, the bridge and UIHandler.
 */
package com.weldelix.legalassistant.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.volley.VolleyError;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_File;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.JsonObjectRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.j256.ormlite.dao.Dao;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.DbBaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.casedetail.BottomMenuFragment;
import com.weldelix.legalassistant.app.casedetail.CorrectFragment;
import com.weldelix.legalassistant.app.casedetail.FindWordsFragmentTop;
import com.weldelix.legalassistant.db.DatabaseHelper;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.modles.SearchResultInfo;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 案例详情
 */
public class CaseDetail extends DbBaseActivity<DatabaseHelper> implements
		View.OnClickListener {

	private WebView webView;

	/**
	 * Also filled from a stored record in local mode or from showHTML; while it is empty, the
	 * search, favorite and menu buttons do nothing.
	 */
	private String caseContent;// 网络下载的案例内容
	/**
	 * Null means no local record exists; initView derives isCollect from it.
	 */
	private CaseType caseType;// 收藏用
	private Dao<CaseType, String> caseTypeDao;
	/**
	 * Only set in online mode; it is used to build a new CaseType when none was stored.
	 */
	private SearchResultInfo.LawsItem lawsItem;
	/**
	 * Sent to the server as the document id and passed to the correction dialog.
	 */
	private String id;

	private String content_link;// 法律详情的

	// 当前web wiew是否正在搜索
	private boolean isSearchAction = false;
	// 是否已经高亮显示
	private boolean isHighLight = false;

	public enum CaseLoadType {
		CASE_LOAD_TYPE_ONLINE, // WebView 下载网络url
		CASE_LOAD_TYPE_LOCALE;// 本地数据解析 调用本地方法
	}

	/**
	 * False while a plain URL page is showing and true once script-wrapped HTML is in place;
	 * onPageFinished and HANDLE_SHOW_JS branch on it, so the HTML pass happens only once.
	 */
	private boolean isLoad = false;

	/**
	 * onCreate always overwrites this with the intent extra; a missing extra gives null, which
	 * takes the local branch in onCreate and initView.
	 */
	private CaseLoadType caseLoadType = CaseLoadType.CASE_LOAD_TYPE_ONLINE;

	/**
	 * Mirrors whether a local CaseType row exists and is flipped after every accepted favorite or
	 * unfavorite call.
	 */
	private boolean isCollect = false;

	/**
	 * First keyword of mSearchArray, used by the HANDLE_HEIGHTLIGHT_AUTO message.
	 */
	private String mSearchCont = "";

	/**
	 * Same object as this, used as the Context inside anonymous callbacks.
	 */
	private CaseDetail instance;

	private String mYmStr = "法律法规查看界面";// 友盟所需要的key

	/**
	 * 0 for laws and 1 for judgment documents; it selects the title tab, the content endpoint, the
	 * keyword JSON key and the favorite key.
	 */
	private int searchType;
	
	private String keywords;
	
	/**
	 * Returns the raw keyword JSON string from the intent, not a single word.
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * Holds the "content" array when searchType is 1, otherwise the "name" array; it is
	 * highlighted after each page load when auto-highlight is on.
	 */
	private JSONArray mSearchArray = null;
	
	/**
	 * Only filled for laws (searchType 0), from the "content" array.
	 */
	private JSONArray mKeyArray = null;

	/**
	 * Reads all extras before initView, because initView and the network callbacks rely on
	 * searchType, caseLoadType, id and the keyword arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_case_detial);
		searchType = getIntent().getIntExtra("searchType", 0);
		if (searchType == 1) {
			mYmStr = "裁判文书查看界面";
		}
		caseLoadType = (CaseLoadType) getIntent().getSerializableExtra(
				"CaseLoadType");
		if (caseLoadType == CaseLoadType.CASE_LOAD_TYPE_ONLINE) {
			lawsItem = (SearchResultInfo.LawsItem) getIntent().getSerializableExtra(
					"LawsItem");
		} else {
			caseType = (CaseType) getIntent().getSerializableExtra("CaseType");

		}
		keywords = getIntent().getStringExtra("keywords");
		// Example: with searchType 0, {"name":["合同"],"content":["违约"]} gives mSearchArray ["合同"],
		// mSearchCont "合同" and mKeyArray ["违约"]. With searchType 1, the same string gives only
		// mSearchArray ["违约"]. An empty array makes get(0) throw, which is caught and leaves
		// mSearchCont as "".
		if (keywords != null) {
			try {
				if (searchType == 1) {
					mSearchArray = new JSONObject(keywords)
							.getJSONArray("content");
					mSearchCont = mSearchArray.get(0).toString();
				} else {
					JSONObject jsonObject = new JSONObject(keywords);
					if(jsonObject.has("name")){
						mSearchArray = jsonObject.getJSONArray("name");
						mSearchCont = mSearchArray.get(0).toString();
					}
					if(jsonObject.has("content")){
						mKeyArray = jsonObject.getJSONArray("content");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		id = getIntent().getStringExtra("id");
		LogUtils.LOGD("searchType-->>" + searchType);

		// The find bar starts hidden; onClick shows it again when the search icon is pressed.
		Fragment ft = getSupportFragmentManager().findFragmentByTag(
				"FindWordsFragment_top");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.hide(ft);
		fragmentTransaction.commit();
		initView();
		Toast.makeText(this, R.string.time_wait, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The title is array_search_tabs[searchType], so searchType must be a valid index into that
	 * array.
	 */
	@Override
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		String[] array_search_tabs = getResources().getStringArray(
				R.array.array_advanceSearch_tabs);
		tv_title.setText(array_search_tabs[searchType]);
		tv_title.setPadding(Util_G.dip2px(30), 0, 0, 0);
		((ImageView) findViewById(R.id.id_layout_title_bar_iv_share)).setImageResource(
				R.drawable.ic_case_detail_search);
		ImageView iv_more = (ImageView) findViewById(R.id.id_layout_title_bar_iv_left);
		iv_more.setVisibility(View.VISIBLE);
		iv_more.setImageResource(R.drawable.ic_case_deatil_more);
		webView = (WebView) findViewById(R.id.id_webView_case_details);
		// The loading overlay stays visible until HANDLE_VIEW_OPERTIOINS or HANDLE_SHOW_JS hides
		// it.
		View_loading = findViewById(R.id.loading_view);
		View_loading.setVisibility(View.VISIBLE);
		try {
			caseTypeDao = getHelper().getDao(CaseType.class);
			// Online mode queries the local record only to learn whether it is favorited and
			// always fetches fresh content. Local mode uses the stored HTML, fetches when that
			// HTML is empty, and loads the static page built from id when there is no record.
			if (caseLoadType == CaseLoadType.CASE_LOAD_TYPE_ONLINE) {
				// 从网络-数据库中获取
				caseType = caseTypeDao.queryForId(id);
				initDate();

			} else {
				if (caseType != null) {
					caseContent = caseType.caseContent;
					if (TextUtils.isEmpty(caseContent)) {
						initDate();// 本地收藏内容为空时执行 网络请求
					} else {
						setData(caseContent, 1);
					}
				} else {
					setData("http://legal-api.example/Public/html/laws/" + id + ".html", 0);
				}
			}
			LogUtils.LOGD("caseType-->>" + caseType);
			// Any local record, whether queried or passed in, counts as favorited.
			isCollect = caseType != null;

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts {"id": id} to the law or book content endpoint and hands data.content_link to setData
	 * as a URL. A null response, or a response without that field, passes null (content_link is
	 * still unset), which ends the activity.
	 */
	@Override
	protected void initDate() {
		// 法律法规id
		// id=c:law 裁判文书id=c:book
		String url = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (searchType == 0) {
			url = "http://legal-api.example/Home/V200/getLawContentById";
		} else {
			url = "http://legal-api.example/Home/V200/getBookContentById";
		}
		JsonObjectRequestParam jsonRequest = new JsonObjectRequestParam(url,
				jsonObject, new JsonRequestParam.OnLoadCompleted<JSONObject>() {
					@Override
					public void onLoadCompleted(JSONObject response,
							VolleyError errorListener) {
						// webView is set to null by the back button, so a late response after
						// leaving is ignored.
						if (webView == null) {
							return;
						}
						if (response != null) {
							try {
								content_link = response.getJSONObject("data")
										.getString("content_link");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							setData(content_link, 0);
						} else {
							setData(null, 0);
						}
					}
				});
		UIApplication.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * 加载遮罩
	 */
	private View View_loading;

	/**
	 * @param result
	 *            type为0时是网页地址，否则是整个网页的原始数据
	 * @param type
	 *            0 加载网址，1 加载网页数据
	 */
	@SuppressLint("JavascriptInterface")
	private void setData(final String result, int type) {
		// An empty result means no data or a network error; the screen shows a toast and closes.
		if (!TextUtils.isEmpty(result)) {
			webView.removeAllViews();

			webView.removeAllViewsInLayout();

			webView.clearView();

			webView.setBackgroundColor(Color.WHITE);// 白色背景

			webView.getSettings().setSupportZoom(false);// 不支持缩放

			webView.getSettings().setBuiltInZoomControls(false);// 不显示缩放图标

			webView.getSettings().setBlockNetworkImage(false);

			webView.getSettings().setJavaScriptEnabled(true);

			webView.getSettings().setBuiltInZoomControls(false);

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			webView.requestFocus(View.FOCUS_DOWN);

			webView.getSettings().setDefaultFontSize(16);

			webView.setWebViewClient(new MyWebViewClient());

			// The bridge is registered under the name searchCallback, which onPageFinished and the
			// injected page script call back into.
			webView.addJavascriptInterface(new JavascriptHandle(),
					"searchCallback");

			// Type 0 clears isLoad so onPageFinished pulls the page HTML back. Type 1 prepends the
			// SearchWebView.js asset and sets isLoad, so the next page finish only hides the
			// overlay.
			if (type == 0) {
				isLoad = false;
				System.out.println("Url --------------------> + " + result);
				webView.loadUrl(result);
			} else {
				isLoad = true;
				String script = "<script>"
						+ Util_File.getAssetsFileString("SearchWebView.js")
						+ "</script>";
				webView.loadDataWithBaseURL(null, script + result, "text/html",
						"utf-8", "");
			}
		} else {
			// 没有数据或网络错误的情况
			Util_G.DisplayToast(getString(R.string.str_public_no_data), Toast.LENGTH_SHORT);
			instance.finish();
		}
	}

	/**
	 * webView加载完毕后执行的操作
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Every link tap goes through the login and VIP gate in doneVipCheck; returning true keeps
		 * the WebView on the current page.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			doneVipCheck(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webView == null) {
				return;
			}

			// In HTML mode this only schedules the overlay hide 300 ms later. In URL mode it asks
			// the page to send its whole html element to showHTML, which triggers the second,
			// script-wrapped load.
			if (isLoad) {
				UIHandler.sendEmptyMessageDelayed(HANDLE_VIEW_OPERTIOINS, 300);
			} else {
				webView.loadUrl("javascript:window.searchCallback."
						+ "showHTML('<html>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			}
			// Runs on every page finish while the switch is set, with one highLight call per
			// keyword in each array.
			if (isAutoHighlight() && mSearchArray != null) {
				int length = mSearchArray.length();
				for (int i = 0; i < length; i++) {
					try {
						highLight(mSearchArray.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (isAutoHighlight() && mKeyArray != null) {
				int keyLength = mKeyArray.length();
				for (int i = 0; i < keyLength; i++) {
					try {
						highLight(mKeyArray.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Any stored value under read_habit_on turns auto-highlight on, whatever its content.
	 */
	private boolean isAutoHighlight() {
		String sign = ACache.get(this).getAsString("read_habit_on");// 自动高亮开关
		return sign != null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			// Dropping the WebView reference makes UIHandler, the WebView client and the content
			// callback return early for any work that arrives after leaving.
			finish();

			if (webView != null) {
				webView.clearCache(true);
				webView = null;
				System.runFinalization();
				System.gc();
			}
			break;
		case R.id.id_layout_title_bar_iv_share:// 搜索
			// The find bar is only offered once page HTML is known.
			if (!TextUtils.isEmpty(caseContent)) {
				Fragment ft = getSupportFragmentManager().findFragmentByTag(
						"FindWordsFragment_top");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.translate_up_in,
						R.anim.translate_up_out);
				fragmentTransaction.show(ft);
				fragmentTransaction.commit();
			}
			break;
		case R.id.id_caseDetail_share:// 分享
			showGrid();
			break;
		case R.id.id_caseDetail_favorite:// 收藏
			if (!TextUtils.isEmpty(caseContent)) {
				doneCollect();
			}
			break;
		case R.id.id_layout_title_bar_iv_left:// 右上角菜单
			// The bottom menu receives the current favorite and highlight flags so it can label
			// its actions.
			if (!TextUtils.isEmpty(caseContent)) {
				BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isCollect", isCollect);
				bundle.putBoolean("isHighLight", isHighLight);
				bottomMenuFragment.setArguments(bundle);
				bottomMenuFragment.show(getSupportFragmentManager(),
						"BottomMenuFragment");
			}
			break;
		}
	}

	/**
	 * Path of the share image, set by initImagePath and null when writing it fails.
	 */
	public String TEST_IMAGE;

	/**
	 * If not logged in, opens login with request code 19; onActivityResult turns a successful
	 * login into the same correction message.
	 */
	public void doneCorrect() {
		if (!Util_Configuration.getInstance().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(instance, LoginActivity.class);
			startActivityForResult(intent, 19);
		} else {
			// 纠错try
			UIHandler.sendEmptyMessage(HANDLE_CORRECT_TRY);
		}
	}

	/**
	 * 执行收藏操作
	 */
	public void doneCollect() {
		// Request code 20 makes onActivityResult retry attemptCollect after a successful login.
		if (!Util_Configuration.getInstance().isLogin()) {
			Intent intent = new Intent();
			intent.setClass(instance, LoginActivity.class);
			startActivityForResult(intent, 20);
		} else {
			attemptCollect();
		}
	}

	/**
	 * 调用服务器来收藏或取消收藏
	 */
	public void attemptCollect() {
		// Sends {"law_ids":[id]} for laws or {"book_ids":[id]} for documents, to the cancel or add
		// endpoint depending on isCollect.
		if (!TextUtils.isEmpty(caseContent)) {
			String url = "";
			JSONObject jsonObject = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(id);
				String key = "";
				if (searchType == 0) {// 如果是法律法规
					key = "law_ids";
				} else {
					key = "book_ids";
				}
				jsonObject.put(key, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isCollect) {
				url = "http://legal-api.example/Home/V200/cancelCollect";
			} else {
				url = "http://legal-api.example/Home/V200/addCollect";
			}
			JsonObjectRequestParam jsonRequest = new JsonObjectRequestParam(url,
					jsonObject, new JsonRequestParam.OnLoadCompleted<JSONObject>() {
						@Override
						public void onLoadCompleted(JSONObject response,
								VolleyError errorListener) {
							// Only code 200 is accepted; any other reply leaves the local record
							// and isCollect unchanged.
							if (response == null || response.optInt("code") != 200) {
								Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
								return;
							}
							try {
								if (isCollect) {
									caseTypeDao.delete(caseType);
									Util_G.DisplayToast(
											R.string.str_caseDetail_13, Toast.LENGTH_SHORT);
								} else {
									// In local mode the record passed in is reused; only online
									// mode builds a new one from the HTML and lawsItem.
									if (caseType == null) {
										if (caseLoadType == CaseLoadType.CASE_LOAD_TYPE_ONLINE) {
											caseType = new CaseType(
													caseContent, lawsItem, searchType);
										}
									}
									caseTypeDao.create(caseType);

									Util_G.DisplayToast(
											R.string.str_caseDetail_12, Toast.LENGTH_SHORT);
								}

							} catch (SQLException e) {
								e.printStackTrace();
							}
							// The broadcast and the isCollect flip still happen when the database
							// write throws SQLException, because that exception is caught above.
							Intent intent = new Intent();
							intent.setAction("UPDATE_PRIVILEGE_ACTION");
							sendBroadcast(intent);
							isCollect = !isCollect;
						}
					});
			UIApplication.getInstance().addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * 显示分享面板
	 */
	public void showGrid() {
		// The share image file must exist before the panel reads TEST_IMAGE.
		initImagePath();
		OnekeyShare onekeyShare = new OnekeyShare();
		onekeyShare.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		String context = getString(R.string.str_calculate_cost_22);
		onekeyShare.setTitle(getString(R.string.app_name));
		onekeyShare.setAddress(" ");

		onekeyShare.setText(context);
		onekeyShare.setUrl("http://www.app-home.example");
		onekeyShare.addHiddenPlatform(QZone.NAME);
		onekeyShare.setImagePath(TEST_IMAGE);
		onekeyShare.show(this);
	}

	/**
	 * 初始化要分享的默认图片
	 */
	private void initImagePath() {
		try {

			String fileName = "ic_launcher1.png";
			String cachePath = ConstsAble.LOCAL_TEMPIMG_DIR;
			TEST_IMAGE = cachePath + fileName;
			File file = new File(TEST_IMAGE);
			// The image is written only the first time; later calls reuse the existing file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher_);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ShareSDK.initSDK(this);
		MobclickAgent.onResume(this); // 友盟的统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟的统计
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are acted on. Code 19 resumes correction, 20 resumes favoriting,
		// and 23 (login started by checkVip) opens the renewal page.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 19:// 纠错try
				UIHandler.sendEmptyMessage(HANDLE_CORRECT_TRY);
				break;
			case 20:// 收藏操作try
				attemptCollect();
				break;
			case 23:// 服务续费
				Intent vipIntent = new Intent();
				vipIntent.setClass(instance, MemberRenewals.class);
				startActivity(vipIntent);
				break;
			}
		}
	}

	/**
	 * 执行找下一个的操作
	 */
	public void findNext() {
		// With isSearchAction false, a findListener callback reporting ordinal 0 of a non-empty
		// match set shows the str_caseDetail_20 toast.
		isSearchAction = false;// 搜索
		UIHandler.sendEmptyMessage(HANDLE_FIND_NEXT);
	}
	/**
	 * 执行找上一个的操作
	 */
	public void findLast() {
		isSearchAction = false;
		UIHandler.sendEmptyMessage(HANDLE_FIND_LAST);
	}

	/**
	 * 高亮
	 * @param keywords
	 */
	public void highLight(String keywords) {
		// The keyword is escaped before it goes into the quoted script call, so O'Neil becomes
		// highLight('O\'Neil'). A null keyword turns into the text null through string
		// concatenation.
		isHighLight = true;
		webView.loadUrl("javascript:highLight('" + escapeJs(keywords) + "')");
	}

	public void reset() {
		isSearchAction = false;
		webView.loadUrl("javascript:reset()");
	}

	public void clearHighLight() {
		webView.loadUrl("javascript:clearHighLight()");
		isHighLight = false;
	}

	/**
	 * 搜索
	 */
	public void search(String keywords) {
		isSearchAction = true;
		// Marks the search as user-started, so findListener does not show the no-result toast for
		// its first match.
		webView.loadUrl("javascript:search('" + escapeJs(keywords) + "')");
	}

	/**
	 * 转义关键字，使其可以安全地放入javascript单引号字符串中
	 */
	private static String escapeJs(String text) {
		// Backslashes are replaced first. Otherwise the backslash added before a quote would be
		// doubled: ' would become \\' and end the string early.
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 对所有关键字执行高亮操作
	 */
	public void highLights() {
		// Unlike the loop in onPageFinished, this runs whether or not the auto-highlight switch is
		// set.
		isHighLight = true;
		if (mSearchArray != null) {
			int length = mSearchArray.length();
			for (int i = 0; i < length; i++) {
				try {
					highLight(mSearchArray.get(i).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (mKeyArray != null) {
			int keyLength = mKeyArray.length();
			for (int i = 0; i < keyLength; i++) {
				try {
					highLight(mKeyArray.get(i).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Message codes for UIHandler; HANDLE_NO_RESULT and HANDLE_LAST_RESULT come from the
	 * JavaScript thread via findListener.
	 */
	private final static int HANDLE_CORRECT_TRY = 1;
	private final static int HANDLE_FIND_NEXT = 2;
	private final static int HANDLE_FIND_LAST = 3;
	private final static int HANDLE_NO_RESULT = 5;// 无结果

	private final static int HANDLE_LAST_RESULT = 6;// 最后一个结果

	private final static int HANDLE_VIEW_OPERTIOINS = 7;// 隐藏加载遮罩

	/**
	 * The message's obj carries the page HTML returned by showHTML.
	 */
	private final static int HANDLE_SHOW_JS = 9;

	private final static int HANDLE_HEIGHTLIGHT_AUTO = 10;// 自动高亮

	public WebView getWebView() {
		return webView;
	}

	/**
	 * 判断用户是否是VIP
	 */
	private void checkVip(final String url) {
		// Asks the server whether the user is VIP; the listener is attached after startLoad and
		// reacts to the reply.
		LogUtils.LOGD("checkVip-->>" + url);
		final AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(
				this);
		async.startLoad("http://legal-api.example/Home/V200/isVip", null, ModelUtil.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
			@Override
			public void onLoadComplete(ModelUtil result) {
				if (result != null) {
					String message = "";

					if (!TextUtils.isEmpty(result.getMessage())
							&& result.getKey() != 200) {
						message = result.getMessage();

					}
					// Caches today's VIP status and calls doneVipCheck again with the same url, so
					// the link opens once the cached flag reads true.
					if (result.getKey() == 200) {
						Util_Configuration.getInstance().cacheVipToday(true);
						doneVipCheck(url);
					} else {
						// A logged-out user gets login with code 23, whose result opens the
						// renewal page; a logged-in non-VIP user goes straight to renewal.
						if (!Util_Configuration.getInstance().isLogin()) {
							Util_G.DisplayToast(R.string.login_account, 0);
							Intent intent = new Intent();
							intent.setClass(instance, LoginActivity.class);
							startActivityForResult(intent, 23);
						} else {
							Intent intent = new Intent();
							intent.setClass(instance, MemberRenewals.class);
							startActivity(intent);
						}
					}
				} else {
					Util_G.DisplayToast(
							getString(R.string.str_public_retry), 0);
				}
			}
		});
	}

	/**
	 * 执行VIP的操作
	 */
	void doneVipCheck(String url) {
		// Checks in order: logged in, then VIP status cached for today, and only then is the link
		// acted on.
		if (!Util_Configuration.getInstance().isLogin()) {
			Util_G.DisplayToast(R.string.login_account, 0);
			Intent intent = new Intent();
			intent.setClass(instance, LoginActivity.class);
			startActivity(intent);
		} else if (!Util_Configuration.getInstance().isVipToday()) {
			checkVip(url);
		} else {
			if (!TextUtils.isEmpty(url)) {

				// Every non-digit is removed, so all digits in the url are joined. Example: a path
				// ending in fatiao/123.html gives "123", but a path with v2/law/45.html gives
				// "245".
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(url);
				// fatiao is tested before law, so a url containing both opens the article screen.
				// Urls containing neither are ignored.
				if (url.contains("fatiao")) {
					Intent mIntent = new Intent(instance, LawArticleDetails.class);
					mIntent.putExtra("id", m.replaceAll("").trim());
					mIntent.putExtra("SearchType", searchType);
					startActivity(mIntent);
				} else if(url.contains("law")){
					
					Intent mIntent = new Intent();
					mIntent.setClass(instance, CaseDetail.class);
					mIntent.putExtra("id", m.replaceAll("").trim());
					mIntent.putExtra("searchType", 0);
					mIntent.putExtra("CaseLoadType",
							CaseLoadType.CASE_LOAD_TYPE_ONLINE);
					startActivity(mIntent);
				}
			} else {
				checkVip(url);
			}
		}
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity; bridge
	 * callbacks route their UI work through it.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the back button cleared webView are dropped.
			if (webView == null) {
				return;
			}

			if (msg.what == HANDLE_CORRECT_TRY) {
				// 纠错try
				CorrectFragment correctFragment = new CorrectFragment();

				Bundle bundle = new Bundle();
				bundle.putInt("searchType", searchType);
				// The stored record's id is preferred over the intent id when a record exists.
				bundle.putString("id",
						caseType == null ? id : caseType.id);
				correctFragment.setArguments(bundle);

				correctFragment.show(getSupportFragmentManager(),
						"CorrectFragment");
			} else if (msg.what == HANDLE_FIND_NEXT) {
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);
				webView.requestFocus(View.FOCUS_DOWN);
				webView.loadUrl("javascript:next()");
				webView.requestFocus();
			} else if (msg.what == HANDLE_FIND_LAST) {
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);
				webView.requestFocus(View.FOCUS_DOWN);
				webView.loadUrl("javascript:last()");
				webView.requestFocus();
			} else if (msg.what == HANDLE_NO_RESULT) {
				Util_G.DisplayToast(R.string.str_caseDetail_20, Toast.LENGTH_LONG);
			} else if (msg.what == HANDLE_LAST_RESULT) {
				Util_G.DisplayToast(R.string.str_caseDetail_21, Toast.LENGTH_LONG);
			} else if (msg.what == HANDLE_VIEW_OPERTIOINS) {
				View_loading.setVisibility(View.GONE);
			} else if (msg.what == HANDLE_SHOW_JS) {
				// Only the first SHOW_JS reloads. The reload sets isLoad, so its own
				// onPageFinished takes the overlay branch instead of asking for the HTML again.
				if (!isLoad) {
					View_loading.setVisibility(View.GONE);
					isLoad = true;
					String script = "<script>"
							+ Util_File.getAssetsFileString("SearchWebView.js")
							+ "</script>";
					webView.loadDataWithBaseURL(null, script + msg.obj,
							"text/html", "utf-8", null);
				}

			} else if (msg.what == HANDLE_HEIGHTLIGHT_AUTO) {
				// Highlights only the first keyword, mSearchCont.
				highLight(mSearchCont);
			}
		}

	};

	/**
	 * Methods called from page script through the searchCallback bridge. They run off the UI
	 * thread, so they hand view work to UIHandler and only write fields or the database directly.
	 */
	class JavascriptHandle {
		/**
		 * 查找JavaScript接口
		 * 
		 * @param activeMatchOrdinal
		 *            该字段是底层在进行前后搜索时，匹配指示的索引值。底层索引的范围在（0 至
		 *            numberOfMatches-1）比如你前进搜索了11次，则在numberOfMatches中数据为12（0-11）
		 * @param numberOfMatches
		 *            该字段是网页中匹配关键字的数目。如果匹配的数目过大会导致该方法执行函数失败。
		 */
		@JavascriptInterface
		public void findListener(int activeMatchOrdinal, int numberOfMatches) {
			// Example: ordinal 10 with 11 matches is the last one, so the last-result toast shows
			// and the counter reads 11/11.
			if (!isSearchAction && numberOfMatches > 0 && activeMatchOrdinal == 0) {
				UIHandler.sendEmptyMessage(HANDLE_NO_RESULT);
			} else if (numberOfMatches > 0
					&& (activeMatchOrdinal) + 1 == numberOfMatches) {
				UIHandler.sendEmptyMessage(HANDLE_LAST_RESULT);
			}

			// 回调在JavaScript线程上，界面的改动交给UI线程
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					FindWordsFragmentTop findWordsFragment = (FindWordsFragmentTop) getSupportFragmentManager()
							.findFragmentByTag("FindWordsFragment_top");

					if (findWordsFragment != null && findWordsFragment.isVisible()) {
						// Zero matches shows the no-match string instead of a counter.
						if (numberOfMatches == 0) {
							findWordsFragment.tv_num.setText(R.string.str_caseDetail_19);
						} else {
							findWordsFragment.tv_num.setText(String
									.valueOf(activeMatchOrdinal + 1)
									+ "/"
									+ String.valueOf(numberOfMatches));
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void showHTML(String html) {
			// Stores the returned HTML so the search, favorite and menu buttons become active,
			// then asks the handler to reload the HTML with the script.
			caseContent = html;

			Message message = UIHandler.obtainMessage();
			message.obj = caseContent;
			message.what = HANDLE_SHOW_JS;
			UIHandler.sendMessage(message);

			// A favorited document has its stored HTML refreshed with each newly loaded copy.
			if (isCollect) {// 若是收藏了要实时更新
				try {
					caseType.caseContent = caseContent;
					caseTypeDao.createOrUpdate(caseType);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Builds an unsaved record in online mode so a later favorite has something to insert.
			if (caseType == null) {
				if (caseLoadType == CaseLoadType.CASE_LOAD_TYPE_ONLINE) {
					caseType = new CaseType(caseContent, lawsItem, searchType);
				}
			}
		}
	}

	public boolean isHighLight() {
		return isHighLight;
	}

	public void setHighLight(boolean isHighLight) {
		this.isHighLight = isHighLight;
	}
}
