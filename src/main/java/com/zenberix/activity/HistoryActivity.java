/*
 * Shows recently used items as three swipeable tabs (picture, voice, symbol), each built from a
 * collect-style fragment plus the tab string from the launching intent. The intent's type extra
 * picks the starting tab, and its float extra decides whether the back area sends a broadcast or
 * finishes. A bottom bar with share and delete buttons forwards each press, with the selected page
 * index, to every entry in viewSwitchs, so the fragments decide what to act on. onPageSelected
 * keeps that index current.
 */
package com.zenberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.fragment.CollectCharExpFragment;
import com.zenberix.fragment.CollectPicExpFragment;
import com.zenberix.fragment.CollectVoiceExpFragment;
import com.zenberix.util.AppManager;

public class HistoryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    private boolean floatApp = false;
    private int type = 0;

    public Button shareBtn, collect_btn;

    private String tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tab is read before super.onCreate because getPagerAdapter hands it to every fragment; if
        // the base creation builds the pager, reading it later would pass null.
        tab = getIntent().getStringExtra("tab");

        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);

        tabsButton.setOnPageChangeListener(this);

        floatApp = getIntent().getBooleanExtra("float", false);
        type = getIntent().getIntExtra("type", 0);
        System.out.println("type = " + type);
        // Types 1, 2 and 3 open the first, second and third tab, with swipe-back on only for the
        // first; any other value, including the default 0, changes neither the page nor swipe-back
        // here.
        if (type == 1) {
            viewPager.setCurrentItem(0);
            setSwipeBackEnable(true);
        } else if (type == 2) {
            viewPager.setCurrentItem(1);
            setSwipeBackEnable(false);
        } else if (type == 3) {
            viewPager.setCurrentItem(2);
            setSwipeBackEnable(false);
        }

        initView();
    }

    /**
     * Clears order, adds the shared bottom bar at the bottom_h height and relabels its collect
     * button as delete ("删除"). Both buttons use onClickListener, which as a field initialiser
     * already exists when onCreate reaches this.
     */
    private void initView() {
        order.setVisibility(View.VISIBLE);
        order_shadows.setVisibility(View.VISIBLE);
        // 分享收藏按钮
        order.removeAllViews();

        View v = View.inflate(this, R.layout.activity_main_bottom, null);
        android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.bottom_h));
        v.setLayoutParams(params);
        order.addView(v);
        shareBtn = (Button) v.findViewById(R.id.share_btn);
        collect_btn = (Button) v.findViewById(R.id.collect_btn);
        collect_btn.setTextColor(getResources().getColor(R.color.white));
        collect_btn.setText("删除");
        shareBtn.setTextColor(getResources().getColor(R.color.white));
        collect_btn.setOnClickListener(onClickListener);
        shareBtn.setOnClickListener(onClickListener);
    }


    @Override
    public PagerAdapter getPagerAdapter() {
        String picTitle = getString(R.string.h_title_tb1);
        String voiceTitle = getString(R.string.h_title_tb2);
        String symbolTitle = getString(R.string.h_title_tb3);

        // The add order fixes page indices 0, 1 and 2, which the type mapping in onCreate and
        // onPageSelected rely on; titles are added in the same order so each title labels its own
        // fragment.
        Fragment pic = addBundle(new CollectPicExpFragment(), 7, tab);
        fragments.add(pic);
        titles.add(picTitle);

        Fragment voice = addBundle(new CollectVoiceExpFragment(), 8, tab);
        fragments.add(voice);
        titles.add(voiceTitle);

        Fragment symbol = addBundle(new CollectCharExpFragment(), 12,tab);
        fragments.add(symbol);
        titles.add(symbolTitle);

        return new FragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
    }

    @Override
    public View getView() {
        View v = View.inflate(this, R.layout.fragment_more_top, null);
        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_more_top_back);
        TextView fragment_more_top_tv = (TextView) v.findViewById(R.id.fragment_more_top_tv);
        fragment_more_top_tv.setText("最近使用");
        relativeLayout.setOnClickListener(onClickListener);
        return v;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Stores the page in position, the index the bottom buttons pass on, and turns swipe-back on
     * only for the first page, off for the other two.
     */
    @Override
    public void onPageSelected(int page) {
        position = page;
        if (page == 0) {
            setSwipeBackEnable(true);
        }
        if (page == 1) {
            setSwipeBackEnable(false);
        }
        if (page == 2) {
            setSwipeBackEnable(false);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collect_btn:
                    // Every registered ViewSwitch gets the click with the current page index;
                    // nothing is filtered here, so each receiver must check the index itself.
                    for (ViewSwitch viewSwitch : viewSwitchs) {
                        viewSwitch.collectClick(position, v);
                    }
                    break;
                case R.id.share_btn:
                    System.out.println("position = " + position);
                    for (ViewSwitch viewSwitch : viewSwitchs) {
                        viewSwitch.shareonClick(position, v);
                    }
                    break;
                case R.id.fragment_more_top_back:
                    // When opened with float set, back sends the BACK broadcast action and leaves
                    // this activity running; otherwise it just finishes.
                    if (floatApp) {
                        Intent intent = new Intent("com.duole.broadcast.BACK");
                        sendBroadcast(intent);
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    public interface OnPageScroll {
        public void onScroll(int move);
    }

    public void setPageScroll(OnPageScroll pageScroll) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts at 0, the first tab, and changes only through onPageSelected.
     */
    private int position = 0;


}
