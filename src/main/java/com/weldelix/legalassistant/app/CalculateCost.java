/*
 * Shows a two-tab fee calculator screen. onCreate builds a FragmentTabHost whose two tabs host the
 * acceptance-fee and application-fee fragments, each with an indicator view made by addTab. The
 * title bar's back and share buttons go through onClick. Share first calls initImagePath to write
 * a launcher image into the temp image folder, then opens a one-key share panel that points at
 * that file. Analytics page timing is tracked by hand: onCreate turns off automatic activity
 * tracking, and onResume and onPause open and close the page record in pairs.
 */
package com.weldelix.legalassistant.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.calculatecost.AcceptanceFeeFragment;
import com.weldelix.legalassistant.app.calculatecost.ApplicationFeeFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Calculate Cost 计算情况
 */
public class CalculateCost extends BaseActivity implements View.OnClickListener {

    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_cost);
        // Bind UI
        ((TextView) findViewById(R.id.id_layout_title_bar_tv_title)).setText(getTitle());

        // Fragment Tab Host
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; each tab's fragment is placed in the
        // realtabcontent container through the support fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        // The string array needs at least two entries: the first labels the acceptance tab and the
        // second labels the application tab.
        String[] array_cost_tabs = getResources().getStringArray(R.array.array_cost_tabs);
        mTabHost.addTab(
                addTab("COST_ACCEPTANCE_FEE_TAG", array_cost_tabs[0]),
                AcceptanceFeeFragment.class, null);
        mTabHost.addTab(
                addTab("COST_APPLICATION_FEE_TAG", array_cost_tabs[1]),
                ApplicationFeeFragment.class, null);

        // 自定义主题给Tab bar
        mTabHost.getTabWidget().getChildTabViewAt(0).setBackgroundResource(R.drawable.btn_left_tab_indicator);
        // These indexes follow the addTab order, so tab 0 gets the left indicator style and tab 1
        // gets the right one; adding or reordering tabs means changing these lines as well.
        mTabHost.getTabWidget().getChildTabViewAt(1).setBackgroundResource(R.drawable.btn_right_tab_indicator);
		// Every tab label starts in the same gray, and nothing in this class changes that color
		// when the selection changes.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.id_cost_tabar_tv_item);
			tv.setTextColor(getResources().getColor(R.color.nor_gray_1));
		}
		
		// The listener is empty; FragmentTabHost itself swaps the fragments when the tab changes.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });

        MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式，消除重复的PageView数据
    }
	
    private TabHost.TabSpec addTab(String tag, String label) {
        TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
        // Inflating against the tab widget with attachToRoot false gives the indicator the
        // widget's layout params and leaves it to the TabHost to attach the view.
        View tabIndicator = LayoutInflater.from(instance).inflate(R.layout.fragment_cost_tab_indicator,
                mTabHost.getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.id_cost_tabar_tv_item);
        title.setText(label);
        spec.setIndicator(tabIndicator);
        return spec;
    }

    private void showGrid() {
        // This runs first so that TEST_IMAGE holds a path, or null after a failure, before it is
        // handed to the share panel.
        initImagePath();
        OnekeyShare onekeyShare = new OnekeyShare();
        // 分享时Notification的图标和文字
        onekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题，微信、人人网、QQ空间和QQ微博的字段
        onekeyShare.setTitle(getString(R.string.app_name));
        onekeyShare.setAddress(" ");
        // text是分享文本，所有平台都需要这个字段
        onekeyShare.setText(getString(R.string.str_calculate_cost_22));
        // QZone is left out of the platforms the panel offers.
        onekeyShare.addHiddenPlatform(QZone.NAME);
        // imagePath是图片的本地路径
        onekeyShare.setImagePath(TEST_IMAGE);
        onekeyShare.setUrl("http://www.app.example");
        // 启动分享GUI
        onekeyShare.show(this);
    }

    /**
     * 分享时的配图
     */

    private final String    FILE_NAME = "ic_launcher1.png";
    public String           TEST_IMAGE;

    private void initImagePath() {
        try {
            String cachePath = ConstsAble.LOCAL_TEMPIMG_DIR;
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            // The image is written only when the file is missing; later shares reuse the existing
            // file.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            // After any failure TEST_IMAGE is null, and that null is what the share panel receives
            // as its image path.
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_layout_title_bar_iv_back: // back
            finish();
            break;
        case R.id.id_layout_title_bar_iv_share: // share
            showGrid();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one passed to onPageEnd in onPause, or the page
        // record does not pair up.
        MobclickAgent.onPageStart("天数计算"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("天数计算");
        MobclickAgent.onPause(this);
    }
}
