/*
 * Shows search results for the search parameters passed in the launching intent by hosting a
 * SearchResultList fragment that receives those parameters and the search type as arguments. The
 * title comes from the advanced-search tab names, indexed by the search type. For type 1, a
 * title-bar button opens LawArticleSearchResult with the same parameters. That button is gated on
 * login and on VIP status, which is read from a cached flag first and otherwise checked over the
 * network.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.searchresult.SearchResultList;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;

public class SearchResult extends BaseActivity implements View.OnClickListener {
    public  Button mBtnBooks;
	/**
	 * Search type from the "SearchType" extra, defaulting to 0; it picks the title and decides
	 * whether the title-bar button is shown.
	 */
	int mSearchType=0;
	String  searchParm="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		// read the extras on every creation so the state survives recreation
		searchParm= getIntent().getStringExtra("jsonParams");
		mSearchType=getIntent().getIntExtra("SearchType", 0);
		// Only a fresh start adds the fragment; on recreation the fragment manager restores the
		// existing one, so adding it again would stack a second list in the container.
		if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SearchResultList resultList = new SearchResultList();
            Bundle bundle=new Bundle();
            bundle.putString("searchParm", searchParm);
            bundle.putInt("searchType", mSearchType);
            resultList.setArguments(bundle);
            
            ft.add(R.id.id_layout_fragment_container2,resultList, "SearchResultList");
            ft.commit();
        }
		initView();
	}
	
	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		
		TextView tv_title=(TextView)findViewById(R.id.id_layout_title_bar_tv_title);
		
		String[] array_search_tabs=this.getResources().getStringArray(R.array.array_advanceSearch_tabs);
		
		// The extra is used directly as an array index, so it must lie within the tab name array
		// or this line throws.
		tv_title.setText(array_search_tabs[getIntent().getIntExtra("SearchType", 0)]);
		
		if(mSearchType==1){
			// mBtnBooks is assigned only for type 1 and stays null for every other type.
			mBtnBooks=(Button)findViewById(R.id.id_layout_title_bar_btn_done);
			mBtnBooks.setVisibility(View.VISIBLE);
			mBtnBooks.setText(R.string.str_setting_30);
			mBtnBooks.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
	                // Checks run in order: login first, then the cached VIP flag, and only when
	                // neither settles it the network check, so a user already marked VIP today
	                // opens results without a request.
	                if (!Util_Configuration.getInstance().isLogin()) {
	                	Util_G.DisplayToast(R.string.login_account,0);
	                	Intent intent = new Intent();
	                	intent.setClass(instance,LoginActivity.class);
	                	intent.putExtra("jsonParams", searchParm);
	                	// Request code 23 is also used by the login redirect inside checkVip.
	                	startActivityForResult(intent, 23);
					}else if (Util_Configuration.getInstance().isVipToday()) {
						Intent mIntent=new Intent();
						mIntent.setClass(instance, LawArticleSearchResult.class);
						mIntent.putExtra("jsonParams", searchParm);
						startActivity(mIntent);
					}else{
						checkVip();
					}
                }
			});
		}
	}

	/**
	 * Asks the isVip endpoint while a dialog shows; key 200 caches VIP for today and opens the law
	 * article results, any other key sends the user to login or to the renewal screen, and a null
	 * result only shows a retry toast.
	 */
	private void checkVip(){
		AsyncNetLoaderWithDialog<ModelUtil> async=new AsyncNetLoaderWithDialog<ModelUtil>(SearchResult.this);
		async.startLoad("http://api.example/Home/V200/isVip", null, ModelUtil.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
			@Override
			public void onLoadComplete(ModelUtil result) {
				if (result!=null) {
					// The server message is toasted only for non-200 answers, so a success never
					// shows it.
					if(!TextUtils.isEmpty(result.getMessage())&&result.getKey()!=200)
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					if (result.getKey()==200) {
						// Caching the flag lets the next button press skip this request through
						// isVipToday.
						Util_Configuration.getInstance().cacheVipToday(true);
						Intent mIntent=new Intent();
						mIntent.putExtra("jsonParams", searchParm);
						mIntent.setClass(instance, LawArticleSearchResult.class);
						startActivity(mIntent);
					}else {
						if (!Util_Configuration.getInstance().isLogin()) {
		                	Intent intent = new Intent();
		                	intent.setClass(instance,LoginActivity.class);
		                	startActivityForResult(intent, 23);
						}else {
							Intent intent = new Intent();
							intent.setClass(instance,MemberRenewals.class);
							startActivity(intent);
						}
					}
				}else {
					Util_G.DisplayToast(getString(R.string.str_public_retry),Toast.LENGTH_SHORT);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The back icon in the title bar closes the activity.
		case R.id.id_layout_title_bar_iv_back:
			finish();	
			break;
		default:
			break;
		}
	}
}
