/*
 * Drives the home screen: animated law and judgment totals, fetched from the server or cached in
 * Util_Configuration; a two-page pager whose label counts locally stored case_type 0 and 1 rows;
 * an optional notice banner; and buttons into the calculators and search. On attach it creates a
 * receiver for login and logout broadcasts. Each of those broadcasts, and every onActivityCreated,
 * calls updateDate. updateDate syncs the caseTypeDao table with the server, or clears it when
 * logged out, and then broadcasts UPDATE_PRIVILEGE_ACTION. The count request repeats only until
 * one succeeds, and its notice JSON feeds openAd and closeAd. The delay-interest calculator is
 * gated by login (request code 23) and a daily VIP check.
 */
package com.weldelix.legalassistant.app.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_DeviceToken;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.ActivityMain;
import com.weldelix.legalassistant.app.AdvanceSearch;
import com.weldelix.legalassistant.app.CalculateCost;
import com.weldelix.legalassistant.app.CalculateDays;
import com.weldelix.legalassistant.app.CalculateDelayInterest;
import com.weldelix.legalassistant.app.CalculateInterest;
import com.weldelix.legalassistant.app.FeatureDetail;
import com.weldelix.legalassistant.app.LoginActivity;
import com.weldelix.legalassistant.app.MemberRenewals;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.modles.CollectInfos;
import com.weldelix.legalassistant.modles.FeaturesInfo;
import com.weldelix.legalassistant.modles.HomePageContent;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.modles.RelpyRead;
import com.weldelix.legalassistant.modles.SearchResultInfo;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.HiHttpTool;
import com.weldelix.legalassistant.util.StringUtils;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.MagicTextView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：MainFragment
 */
public class MainFragment extends Fragment implements View.OnClickListener, ConstsAble {
    /**
     * Host activity, cast in onAttach, so attaching to any other activity type throws
     * ClassCastException. It supplies the DAO and the favourite and orange-dot callbacks.
     */
    private ActivityMain instance;
    private Button mBtnClose;
    private FrameLayout mViewAd;
    private ImageView mIvAd;
    /**
     * Set only by a count response that carries data. While it is non-null, onActivityCreated
     * skips initDate and just hides the spinner.
     */
    private HomePageContent homePageContent;
    /**
     * Raw JSON of the current notice (link, title, id, picture). It lives on the fragment, so
     * onCreateView can reopen the banner after the view is rebuilt.
     */
    private String mNewNotice = "";
    private View loading_view;
    /**
     * Set by closeAd so that a rebuilt view does not reopen a banner the user dismissed.
     */
    private boolean mIsClosedAd = false;
    /**
     * Notice id parsed by openAd and sent back by closeAd. It stays empty until a notice has
     * parsed.
     */
    private String mAdIdStr = "";
    private String mDeviceIdStr = "";

    private TextView tv_count;
    private MagicTextView tv_lawCount;
    private MagicTextView tv_judgment_count;

    private CirclePageIndicator mIconPageIndicator;
    private ViewPager viewPager;
    private HomePageAdapter homePageAdapter;
    private TextView tv_title;
    /**
     * Taken from the host in onAttach. getCount tolerates it being null, but updateDate needs it
     * set, so updateDate must run after onAttach.
     */
    private Dao<CaseType, String> caseTypeDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the device id requires the platform's phone-state permission. The value is kept
        // in mDeviceIdStr.
        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 获取设备deviceID
        mDeviceIdStr = telephonyManager.getDeviceId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.instance = (ActivityMain) activity;
        caseTypeDao = instance.getCaseTypeDao();

        // The receiver registers itself in its constructor. Creating it only when null stops a
        // re-attach from registering a second copy.
        if (intentReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("UPDATE_LOGIN_UPDATE_ACTION");
            filter.addAction("UPDATE_LOGOUT_UPDATE_ACTION");
            intentReceiver = new IntentReceiver(filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // These are the values initDate saved. A resume before any response sees both at 0 and
        // leaves the counters untouched.
        long lawCount = Util_Configuration.getInstance().getLawCount();
        long bookCount = Util_Configuration.getInstance().getBookCount();

        if (lawCount != 0 || bookCount != 0) {
            // Only the first resume that has counts animates via doneStart. Later resumes write
            // the plain number, e.g. 1200 shows as "1200" at once.
            if (!isStart) {
                tv_lawCount.setValue(lawCount);
                tv_judgment_count.setValue(bookCount);

                tv_lawCount.doneStart();
                tv_judgment_count.doneStart();
                isStart = true;
            } else {
                tv_lawCount.setText(String.valueOf(lawCount));
                tv_judgment_count.setText(String.valueOf(bookCount));
            }
        }

        MobclickAgent.onPageStart("主界面");

        // Refreshes the unread-reply dot on every resume, but only when logged in.
        updateUnRead();

        // The title bar's done button belongs to the activity, so it is hidden again each time
        // this page resumes.
        getActivity().findViewById(R.id.id_layout_title_bar_btn_done).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主界面");
    }

    /**
     * Refreshes the count label for whichever pager page is showing. Before the view exists
     * tv_count is null and nothing happens.
     */
    public void doUpdateCount() {
        if (tv_count != null) {
            tv_count.setText(Util_G.getString(R.string.str_home_label_13, getCount(viewPager.getCurrentItem())));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sc);

        mViewAd = (FrameLayout) view.findViewById(R.id.ad_view);
        mIvAd = (ImageView) view.findViewById(R.id.ad_image_view);
        mBtnClose = (Button) view.findViewById(R.id.btn_close);

        loading_view = view.findViewById(R.id.loading_view);
        tv_title = (TextView) view.findViewById(R.id.id_home_page_tv_title);
        tv_count = (TextView) view.findViewById(R.id.id_home_page_tv_count);

        tv_count.setOnClickListener(this);

        tv_lawCount = (MagicTextView) view.findViewById(R.id.id_main_tv_laws_count);
        tv_judgment_count = (MagicTextView) view.findViewById(R.id.id_main_tv_judgment_count);

        mIconPageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.id_main_home_viewPager);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        homePageAdapter = new HomePageAdapter(getChildFragmentManager());

        viewPager.setAdapter(homePageAdapter);
        mIconPageIndicator.setViewPager(viewPager);
        // Page changes are observed through the indicator, which is bound to the pager, so the
        // title and count follow the visible page.
        mIconPageIndicator.setOnPageChangeListener(onPageChangeListener);

        tv_title.setText(R.string.str_home_label_08);
        // The pager starts on page 0, so the label first shows the number of stored case_type 0
        // rows.
        tv_count.setText(getString(R.string.str_home_label_13, getCount(0)));


        view.findViewById(R.id.id_layout_fragment_container7).setOnClickListener(this);
        view.findViewById(R.id.id_layout_fragment_container8).setOnClickListener(this);
        view.findViewById(R.id.id_layout_fragment_container9).setOnClickListener(this);
        view.findViewById(R.id.id_layout_fragment_container11).setOnClickListener(this);

        mBtnClose.setOnClickListener(this);
        view.findViewById(R.id.id_main_ivBtn_search).setOnClickListener(this);

        view.getViewTreeObserver();

        // Fields outlive the view, so a notice received earlier is shown again unless it was
        // closed.
        if (!StringUtils.isBlank(mNewNotice) && !mIsClosedAd) {
            openAd();
        }

        // Posted so the scroll runs after the first layout pass, leaving the page at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The favourites sync runs on every activity creation. The count request runs only while
        // no successful response is held.
        updateDate();

        if (homePageContent == null) {
            initDate();
        }else{
            loading_view.setVisibility(View.GONE);
        }
    }

    /**
     * Logged in, it fetches the user's collected items and mirrors them into the caseTypeDao
     * table. Logged out, it empties the table. Both paths end in doneUpdateFragments so listeners
     * reload.
     */
    protected void updateDate() {
        if (Util_Configuration.getInstance().isLogin()) {
            GsonRequestParam<CollectInfos> gsonRequest = new GsonRequestParam<>("http://api.example/Home/V200/getCollect", null,
                    CollectInfos.class,
                    new JsonRequestParam.OnLoadCompleted<CollectInfos>() {
                        @Override
                        public void onLoadCompleted(CollectInfos response, VolleyError errorListener) {
                            // Broadcasts on every completion, including errors where response may
                            // be null, so listeners reload whatever the table now holds.
                            doneUpdateFragments();
                        }
                    });

            gsonRequest.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<CollectInfos>() {
                @Override
                public void onResponse(CollectInfos response, JSONObject json) {
                    // Only code 200 with data replaces local rows. Any other reply leaves the
                    // table as it was.
                    if (response != null && response.getCode() == 200) {

                        if (response.getData() != null) {
                            try {
                                // Old case_type 0 and 1 rows are deleted before re-inserting, so
                                // items removed on the server disappear locally.
                                QueryBuilder<CaseType, String> queryBuilder = caseTypeDao.queryBuilder();
                                queryBuilder.where().eq("case_type", 0);
                                List<CaseType> itemList = queryBuilder.query();
                                caseTypeDao.delete(itemList);

                                queryBuilder.where().eq("case_type", 1);
                                itemList = queryBuilder.query();
                                caseTypeDao.delete(itemList);


                                // Books are stored as case_type 1 and laws as case_type 0,
                                // matching pager pages 1 and 0 in getCount.
                                if (response.getData().getBooks() != null && response.getData().getBooks().size() > 0) {
                                    for (SearchResultInfo.LawsItem item : response.getData().getBooks()) {
                                        // Items whose id already exists in the table are skipped
                                        // rather than overwritten. Books are processed before
                                        // laws.
                                        if (!caseTypeDao.idExists(item.id)) {
                                            caseTypeDao.createOrUpdate(new CaseType("", item, 1));
                                        }
                                    }
                                }

                                if (response.getData().getLaws() != null && response.getData().getLaws().size() > 0) {
                                    for (SearchResultInfo.LawsItem item : response.getData().getLaws()) {
                                        if (!caseTypeDao.idExists(item.id)) {
                                            caseTypeDao.createOrUpdate(new CaseType("", item, 0));
                                        }
                                    }
                                }
                            } catch (SQLException e) {
                                // A database error stops the sync at that point and is only
                                // logged.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            UIApplication.getInstance().addToRequestQueue(gsonRequest);
        } else {
            try {
                // This prepared delete has no condition, so it removes every row whatever its
                // case_type.
                caseTypeDao.delete(caseTypeDao.deleteBuilder().prepare());
                doneUpdateFragments();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 uses title 08 and every other page uses title 09. The count is the number of
            // rows whose case_type equals the page index.
            if (position == 0) {
                tv_title.setText(R.string.str_home_label_08);
            } else {
                tv_title.setText(R.string.str_home_label_09);
            }
            tv_count.setText(getString(R.string.str_home_label_13, getCount(position)));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    void doneUpdateFragments() {
        // Network callbacks can arrive after detach, and without an activity there is nothing to
        // broadcast through.
        if (getActivity() == null) {
            return;
        }
        final Intent mIntent = new Intent();
        mIntent.setAction("UPDATE_PRIVILEGE_ACTION");
        getActivity().sendBroadcast(mIntent);
    }

    /**
     * Counts rows with the given case_type, e.g. page 1 counts stored books. Returns 0 when the
     * DAO is not yet set or the query throws.
     */
    long getCount(int type) {
        long count = 0;
        if (caseTypeDao != null) {
            try {
                count = caseTypeDao.queryBuilder()
                        .where().eq("case_type", type)
                        .countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * @return void
     * @Title: closeAd
     * @Description: 关闭广告
     */
    private void closeAd() {
        // The banner is hidden immediately, without waiting for the server.
        mViewAd.setVisibility(View.GONE);
        mIsClosedAd = true;
        RequestParams requestParams = new RequestParams();
        // Reports the closed notice id with the device token. Both callbacks are empty, so a
        // failed report is not retried and the banner stays hidden.
        requestParams.addBodyParameter("deviceid", Util_DeviceToken.getInstance().getDeviceToken());
        requestParams.addBodyParameter("id", mAdIdStr);
        HiHttpTool hiHttpTool = new HiHttpTool(getActivity());
        hiHttpTool.sendPost(1, requestParams, "http://api.example/Home/V200/introReaded",
                new HiHttpTool.HiRequestCallBack() {
                    @Override
                    public void onSuccess(int key, ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(int key, HttpException error, String msg) {
                    }
                });
    }

    /**
     * @return void
     * @Title: initDate
     * @Description: 网络请求
     */
    protected void initDate() {
        // Fetches law and judgment totals, rate data and the current notice in one request.
        GsonRequestParam<HomePageContent> gsonRequest = new GsonRequestParam<HomePageContent>(
                "http://api.example/Home/V200/count", null,
                HomePageContent.class,
                new JsonRequestParam.OnLoadCompleted<HomePageContent>() {
                    @Override
                    public void onLoadCompleted(HomePageContent response, VolleyError errorListener) {
                        // Both start at 0, so a failed parse leaves that count at 0. For example,
                        // lawCount "1200" and bookCount "x" save 1200 and 0.
                        long lawCount = 0;
                        long bookCount = 0;
                        if (response != null && response.getData() != null) {
                            // Keeping the response stops later onActivityCreated calls from
                            // requesting again.
                            homePageContent = response;
                            try {
                                lawCount = Long.parseLong(response.getData().lawCount);
                                bookCount = Long.parseLong(response.getData().bookCount);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            Util_Configuration.getInstance().SaveLawCount(lawCount, bookCount);
                        } else {
                            // On failure, fall back to the counts saved by an earlier success.
                            lawCount = Util_Configuration.getInstance().getLawCount();
                            bookCount = Util_Configuration.getInstance().getBookCount();
                        }


                        // When both are 0 there is nothing to show, so the counters are not
                        // animated.
                        if (lawCount != 0 || bookCount != 0) {
                            tv_lawCount.setValue(lawCount);
                            tv_judgment_count.setValue(bookCount);

                            tv_lawCount.doneStart();
                            tv_judgment_count.doneStart();
                        }

                        // The spinner is hidden on success and failure alike.
                        loading_view.setVisibility(View.GONE);
                    }
                });

        gsonRequest.setOnDealWithResponse(new GsonRequestParam.OnDealWithResponse<HomePageContent>() {
            @Override
            public void onResponse(HomePageContent response, JSONObject json) {
                // Rates are cached as JSON text in Util_Configuration. Any missing field or other
                // exception aborts the rest silently, leaving the banner as it was.
                if (response != null && response.getCode() != 0) {
                    try {
                        Util_Configuration.getInstance().SaveRates(json.getJSONObject("data").get("rates").toString());

                        final String newNotice = json.getJSONObject("data").get("newNotice").toString();

                        // The banner is changed on the UI thread. A blank notice hides it; a
                        // non-blank one is remembered in mNewNotice and shown.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!StringUtils.isBlank(newNotice)) {
                                    mNewNotice = newNotice;
                                    openAd();
                                } else {
                                    mViewAd.setVisibility(View.GONE);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        UIApplication.getInstance().addToRequestQueue(gsonRequest);
    }

    /**
     * @return void
     * @Title: openAd
     * @Description: 弹出广告
     */
    private void openAd() {
        try {
            // A missing link, title or id key throws before the banner is made visible. Every
            // failure here is swallowed.
            JSONObject jsonObject = new JSONObject(mNewNotice);
            final String linkStr = jsonObject.get("link").toString();
            final String titleStr = jsonObject.get("title").toString();
            mAdIdStr = jsonObject.get("id").toString();

            mViewAd.setVisibility(View.VISIBLE);
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            // Both caches are off, so the picture is downloaded again each time openAd runs.
            bitmapUtils.configDiskCacheEnabled(false);
            bitmapUtils.configMemoryCacheEnabled(false);
            bitmapUtils.display(mIvAd, jsonObject.get("picture").toString());
            mIvAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens FeatureDetail with a FeatureItem carrying only the notice
                    // title and link.
                    FeaturesInfo.FeatureItem item = new FeaturesInfo.FeatureItem();
                    item.title = titleStr;
                    item.content_link = linkStr;
                    Intent it = new Intent(getActivity(), FeatureDetail.class);
                    it.putExtra("FeatureItem", item);
                    startActivity(it);
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_fragment_container11:

                // Logged-out users are sent to login with request code 23. onActivityResult
                // re-enters the same VIP gate after a successful login.
                if (!Util_Configuration.getInstance().isLogin()) {

                    Util_G.DisplayToast(R.string.login_account, Toast.LENGTH_SHORT);

                    Intent intent = new Intent();
                    intent.setClass(instance, LoginActivity.class);
                    startActivityForResult(intent, 23);
                    return;
                }

                // A VIP result cached for today skips the network check.
                if (Util_Configuration.getInstance().isVipToday()) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(instance, CalculateDelayInterest.class);
                    startActivity(mIntent);

                } else {
                    checkVip();
                }
                break;
            case R.id.id_layout_fragment_container7:
                Intent mIntent = new Intent();
                mIntent.setClass(instance, CalculateInterest.class);
                startActivity(mIntent);
                break;
            case R.id.id_layout_fragment_container8:
                mIntent = new Intent();
                mIntent.setClass(instance, CalculateCost.class);
                startActivity(mIntent);
                break;
            case R.id.id_layout_fragment_container9:
                mIntent = new Intent();
                mIntent.setClass(instance, CalculateDays.class);
                startActivity(mIntent);
                break;
            case R.id.btn_close:
                closeAd();
                break;
            case R.id.id_main_ivBtn_search:
                mIntent = new Intent();
                mIntent.setClass(instance, AdvanceSearch.class);
                startActivity(mIntent);

                break;
            // The count label hands over to the host's favourites handling.
            case R.id.id_home_page_tv_count:
                instance.doneFavorite();
                break;
            default:
                break;
        }
    }


    private void checkVip() {

        // Shows a progress dialog while asking the server whether the member is a VIP.
        AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);

        async.startLoad("http://api.example/Home/V200/isVip", null, ModelUtil.class);
        async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
            @Override
            public void onLoadComplete(ModelUtil result) {
                // The result may arrive after detach, when there is no activity to start from.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    // The server message is toasted only for keys other than 200.
                    if (!TextUtils.isEmpty(result.getMessage()) && result.getKey() != 200) {
                        Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
                    }

                    if (result.getKey() == 200) {//会员
                        // Key 200 caches VIP for today, so the next tap opens the calculator
                        // directly.
                        Util_Configuration.getInstance().cacheVipToday(true);

                        Intent mIntent = new Intent();
                        mIntent.setClass(instance, CalculateDelayInterest.class);
                        startActivity(mIntent);
                    } else {
                        // A session that ended in the meantime goes to login again. Otherwise the
                        // member is offered renewal.
                        if (!Util_Configuration.getInstance().isLogin()) {
                            Intent intent = new Intent();
                            intent.setClass(instance, LoginActivity.class);
                            startActivityForResult(intent, 23);
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(instance, MemberRenewals.class);
                        startActivity(intent);
                    }
                } else {
                    // A null result means the request failed, so the user is asked to retry.
                    Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made by IntentReceiver's constructor during onAttach.
        if (intentReceiver != null) {
            getActivity().unregisterReceiver(intentReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Returning from a login started by onClick or checkVip re-enters the VIP gate.
                case 23:
                    if (Util_Configuration.getInstance().isVipToday()) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(instance, CalculateDelayInterest.class);
                        startActivity(mIntent);
                    } else {
                        checkVip();
                    }
                    break;

                // Result code 2000 hands over to the host's favourites handling.
                case 2000:

                    if (instance != null) {
                        instance.doneFavorite();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * @return void
     * @Title: updateUnRead
     * @Description: 标识是否有消息
     */
    private void updateUnRead() {
        // Asks for the member's unread error and feedback status and updates the orange dot in the
        // host.
        if (Util_Configuration.getInstance().isLogin()) {

            JSONObject para = new JSONObject();
            try {
                para.put("member_id", Util_Configuration.getInstance().getMemberId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.LOGD("searchParm-->>" + para);
            GsonRequestParam<RelpyRead> gsonRequest = new GsonRequestParam<RelpyRead>("http://api.example/Home/V200/replyUnread",
                    para,
                    RelpyRead.class,
                    new JsonRequestParam.OnLoadCompleted<RelpyRead>() {
                        @Override
                        public void onLoadCompleted(RelpyRead result, VolleyError errorListener) {
                            if (result != null && getActivity() != null) {
                                if (result.getCode() == 200) {
                                    if (result.getData() != null) {
                                        // Either status being "0" lights the dot first. It is then
                                        // hidden only when both are not "0" and a "new_tag" entry
                                        // is cached. For example, statuses "1" and "1" with
                                        // new_tag present hide it; with no new_tag they show it.
                                        if (result.getData().errorStatus.equals("0") || result.getData().feedbackStatus.equals("0")) {
                                            ((ActivityMain) getActivity()).showOrangePoint(true);
                                        }
                                        // The statuses are kept on the application object.
                                        UIApplication uiApplication = (UIApplication) getActivity().getApplication();
                                        uiApplication.errorStatus = result.getData().errorStatus;
                                        uiApplication.fbStatus = result.getData().feedbackStatus;
                                        String newTag = ACache.get(getActivity()).getAsString("new_tag");
                                        if (!uiApplication.errorStatus.equals("0") && !uiApplication.fbStatus.equals("0") && newTag != null) {
                                            ((ActivityMain) getActivity()).showOrangePoint(false);
                                        } else {
                                            ((ActivityMain) getActivity()).showOrangePoint(true);
                                        }
                                    }
                                }
                            }
                        }
                    });
            UIApplication.getInstance().addToRequestQueue(gsonRequest);

        }
    }

    /**
     * Created and registered in onAttach, unregistered in onDestroy.
     */
    private IntentReceiver intentReceiver;

    private class IntentReceiver extends BroadcastReceiver {

        /**
         * Registration happens here, so construction must come while getActivity() returns the
         * host, as it does in onAttach after super.onAttach.
         */
        public IntentReceiver(IntentFilter filter) {
            getActivity().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login and logout both resync the favourites table.
            updateDate();
        }
    }

    /**
     * Becomes true once onResume has started the counter animation the first time.
     */
    boolean isStart = false;
}
