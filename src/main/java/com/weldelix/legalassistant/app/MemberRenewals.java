/*
 * Lists membership packages fetched from the server in a pull-to-refresh list whose footer links
 * to feature pages and a student discount page. initView swaps the layout's plain ListView for a
 * PullToRefreshListView in the same slot, attaches the footer and adapter, and calls initDate.
 * Each pull calls initDate again, and its callback refills itemList and hands it to the adapter. A
 * PackageItem returned with RESULT_OK under request code 32 is forwarded through the UIHandler
 * field, which opens MemberRenewalsDialog for it.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.adapter.MemberRenewalsAdapter;
import com.weldelix.legalassistant.app.memberrenewals.MemberRenewalsDialog;
import com.weldelix.legalassistant.modles.FeaturesInfo;
import com.weldelix.legalassistant.modles.RenewalsInfos;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 开通、续费会员
 * 
 */
public class MemberRenewals extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	/**
	 * PullToRefreshListView
	 */
	private PullToRefreshListView mPullToRefreshListView;

	// 列表实现类
	protected ListView listView;

	// 自定义ADapter
	protected MemberRenewalsAdapter adapter;

	// 列表数据
	protected ArrayList<RenewalsInfos.PackageItem> itemList;

	/**
	 * 加载状态显示
	 */
	protected View view_noiData, loading_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_renewals);
		initView();
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		loading_status = findViewById(R.id.loading_view);
		view_noiData = findViewById(android.R.id.empty);

		// 查找到ListView
		ListView lv = (ListView) findViewById(android.R.id.list);
		// The layout's ListView is removed and the pull-to-refresh view is added at the same child
		// index with the old layout params, so it takes the list's place in the layout.
		ViewGroup parent = (ViewGroup) lv.getParent();
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);

		// 实例化PullToRefreshListView
		mPullToRefreshListView = new PullToRefreshListView(instance);
		listView = mPullToRefreshListView.getRefreshableView();
		// The footer is inflated with no parent and added before setAdapter is called, which older
		// ListView versions require for footers. Its three feature rows and the student button all
		// route to onClick.
		View view = LayoutInflater.from(this).inflate(R.layout.footer_member_renewals, null);
		view.findViewById(R.id.id_btn_student).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container1).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container2).setOnClickListener(this);
		view.findViewById(R.id.id_layout_fragment_container3).setOnClickListener(this);
		listView.addFooterView(view);
		parent.addView(mPullToRefreshListView, lvIndex, lv.getLayoutParams());

		// 设置模式
		mPullToRefreshListView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setShowIndicator(false);

		mPullToRefreshListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullToRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);

		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
		// 设置下拉刷新监听
		mPullToRefreshListView.setOnRefreshListener(this);
		// 空数据情况下的界面
		mPullToRefreshListView.getRefreshableView().setEmptyView(view_noiData);
		// initDate clears and refills this same list object after each response and passes it to
		// adapter.setItemList.
		itemList = new ArrayList<RenewalsInfos.PackageItem>();
		adapter = new MemberRenewalsAdapter(instance, itemList);
		listView.setAdapter(adapter);
		initDate();
	}

	@Override
	protected void initDate() {
		// The request has no parameters, and its single callback handles success and failure
		// alike; a null result falls into the last branch.
		GsonRequestParam<RenewalsInfos> gsonRequest = new GsonRequestParam<RenewalsInfos>(
				"http://api.example/Home/V200/openMemberInfo", null,
				RenewalsInfos.class,
				new JsonRequestParam.OnLoadCompleted<RenewalsInfos>() {

					@Override
					public void onLoadCompleted(RenewalsInfos result,
												VolleyError errorListener) {
						// The refresh indicator is stopped first, on every response, including
						// failures.
						mPullToRefreshListView.onRefreshComplete();
						if (result != null) {
							// Only code 200 with non-null data and package items keeps items. Any
							// other response, or a null result, clears the list, so a failed
							// refresh also removes the packages shown before.
							if (result.getCode() == 200
									&& result.getData() != null
									&& result.getData().getPackageItems() != null) {
								if (itemList == null)
									itemList = new ArrayList<RenewalsInfos.PackageItem>();
								else
									itemList.clear();
								if (result.getData().getPackageItems() != null
										&& result.getData().getPackageItems()
										.size() > 0)
									itemList.addAll(result.getData().getPackageItems());
								adapter.setItemList(itemList);
							} else {
								if (itemList != null)
									itemList.clear();
								adapter.setItemList(itemList);
							}
						} else {
							if (itemList != null)
								itemList.clear();
							adapter.setItemList(itemList);
						}
						// The loading view is hidden after any response, including failures.
						loading_status.setVisibility(View.GONE);
					}
				});
		// The request is added to the application's shared queue; its result arrives through the
		// callback above.
		UIApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		initDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_layout_fragment_container1:
				// The three feature rows differ only in title string and page address. Each builds
				// a FeatureItem and passes it to FeatureDetail under the FeatureItem extra.
				FeaturesInfo.FeatureItem featureItem;
				featureItem = new FeaturesInfo.FeatureItem();
				featureItem.title = getString(R.string.str_setting_26);
				featureItem.content_link = "http://web.example/Public/html/count_fun.html";
				Intent intent = new Intent();
				intent.putExtra("FeatureItem", featureItem);
				intent.setClass(instance, FeatureDetail.class);
				startActivity(intent);
				break;
			case R.id.id_layout_fragment_container2:
				featureItem = new FeaturesInfo.FeatureItem();
				featureItem.title = getString(R.string.str_setting_28);
				featureItem.content_link = "http://web.example/Public/html/fatiao_quote.html";
				intent = new Intent();
				intent.putExtra("FeatureItem", featureItem);
				intent.setClass(instance, FeatureDetail.class);
				startActivity(intent);
				break;
			case R.id.id_layout_fragment_container3:
				featureItem = new FeaturesInfo.FeatureItem();
				featureItem.title = getString(R.string.str_setting_30);
				featureItem.content_link = "http://web.example/Public/html/fatiao_count.html";
				intent = new Intent();
				intent.putExtra("FeatureItem", featureItem);
				intent.setClass(instance, FeatureDetail.class);
				startActivity(intent);
				break;
			case R.id.id_btn_student:
				intent = new Intent();
				intent.setClass(instance, StudentPreferentialDetail.class);
				startActivity(intent);
				break;
			case R.id.id_layout_title_bar_iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Created on the thread that builds the activity, usually the main thread. Every message it
	 * receives must carry a PackageItem in obj, and each one opens MemberRenewalsDialog.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MemberRenewalsDialog.newInstance((RenewalsInfos.PackageItem) msg.obj)
					.show(getSupportFragmentManager(), "MemberRenewalsDialog");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extra key matches the one MemberAgreement sets for its done button. The dialog is
		// shown through the handler, so it opens on a later pass of the message loop rather than
		// inside onActivityResult.
		if (resultCode == RESULT_OK && requestCode == 32 && data != null) {
			RenewalsInfos.PackageItem packageItem = (RenewalsInfos.PackageItem) data
					.getSerializableExtra("PackageItem");
			Message message = UIHandler.obtainMessage();
			message.obj = packageItem;
			UIHandler.sendMessage(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the one passed to onPageEnd in onPause, so the analytics start and
		// end for this screen pair up.
		MobclickAgent.onPageStart("开通会员");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("开通会员");
		MobclickAgent.onPause(this);
	}
}
