/*
 * Shows two tabs of MoreExpFragment, one per content type, above a bottom bar of three sort
 * buttons. Pressing a button highlights it, stores its sort code in the static orderIndex and asks
 * every fragment in switchTypes to reload from page 1 with that order. The launching intent's type
 * extra picks the starting tab, and swipe-back is on for the first tab and off otherwise. A toast
 * warns when no network is connected, but the screen still opens.
 */
package com.zenberix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.fragment.MoreExpFragment;
import com.zenberix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoreExpActivity extends BaseFragmentActivity {

    /**
     * Implemented by the tab fragments so a sort change can reload them; the shown caller passes
     * page 1, the new order code, the fragment's own position as type, and 4 as tag.
     */
    public interface SwitchType {
        public void initData(int page, int order, int type, int tag);
    }

    int type;

    public SwitchType switchType;

    /**
     * Static, so the last chosen sort outlives this activity and can be read without a reference
     * to it; pop_rb sets 1, heat_rb 2 and newest_rb 3.
     */
    public static int orderIndex = 1;

    private List<SwitchType> switchTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate; getPagerAdapter adds to switchTypes, so the list
        // must exist before it is called.
        tabSize = 2;
        switchTypes = new ArrayList<SwitchType>();
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("type", 0);
        System.out.println("type = " + type);
        // type picks the starting tab and sets swipe-back to match onPageSelected; any value other
        // than 1, 2 or 3, including the default 0, changes neither.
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
        // Keeps up to two pages on each side of the current one alive while off screen.
        viewPager.setOffscreenPageLimit(2);
        tabsButton.setOnPageChangeListener(this);

        initView();

        if (!Utils.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.intent_net), Toast.LENGTH_LONG).show();
        }
    }

    private Button pop_rb, newest_rb, heat_rb;

    @SuppressLint("NewApi")
    private void initView() {
        order.setVisibility(View.VISIBLE);
        order_shadows.setVisibility(View.VISIBLE);

        View v = View.inflate(this, R.layout.activity_more, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.bottom_min_h));
        v.setLayoutParams(params);
        order.addView(v);
        // These are looked up through the activity, not through v, so v must already be in the
        // window's hierarchy through order.
        pop_rb = (Button) findViewById(R.id.pop_rb);
        newest_rb = (Button) findViewById(R.id.newest_rb);
        heat_rb = (Button) findViewById(R.id.heat_rb);

        // The popular button starts highlighted, matching orderIndex's initial value of 1.
        pop_rb.setTextColor(getResources().getColor(R.color.green));
        pop_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg2));

        newest_rb.setOnClickListener(clickListener);
        pop_rb.setOnClickListener(clickListener);
        heat_rb.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Each case paints the pressed button green on downloaded_nav_bg2 and the other two
            // black on downloaded_nav_bg1, then sets orderIndex.
            switch (v.getId()) {
                case R.id.pop_rb:
                    orderIndex = 1;
                    pop_rb.setTextColor(getResources().getColor(R.color.green));
                    newest_rb.setTextColor(getResources().getColor(R.color.black));
                    heat_rb.setTextColor(getResources().getColor(R.color.black));

                    pop_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg2));
                    newest_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg1));
                    heat_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg1));
                    break;
                case R.id.newest_rb:
                    pop_rb.setTextColor(getResources().getColor(R.color.black));
                    newest_rb.setTextColor(getResources().getColor(R.color.green));
                    heat_rb.setTextColor(getResources().getColor(R.color.black));

                    pop_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg1));
                    newest_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg2));
                    heat_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg1));
                    orderIndex = 3;
                    break;
                case R.id.heat_rb:
                    pop_rb.setTextColor(getResources().getColor(R.color.black));
                    newest_rb.setTextColor(getResources().getColor(R.color.black));
                    heat_rb.setTextColor(getResources().getColor(R.color.green));

                    pop_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg1));
                    newest_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg1));
                    heat_rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloaded_nav_bg2));
                    orderIndex = 2;
                    break;
            }
            // Runs after any of the three buttons, even a repeat press on the selected one, so
            // every fragment reloads from page 1. The cast holds because getPagerAdapter adds only
            // MoreExpFragment instances; any other SwitchType would throw ClassCastException here.
            for (SwitchType switchType : switchTypes) {
                switchType.initData(1, orderIndex, ((MoreExpFragment) switchType).getPosition(), 4);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public PagerAdapter getPagerAdapter() {

        String main_title_tb1 = getString(R.string.main_title_tb1);
        String main_title_tb2 = getString(R.string.main_title_tb2);

        MoreExpFragment expPicFragment = new MoreExpFragment();
        Fragment pic = addBundle(expPicFragment, 9, "");
        fragments.add(pic);
        titles.add(main_title_tb1);

        // Registering the fragment here is what lets the sort buttons reach it; the second tab
        // does the same below.
        switchTypes.add(expPicFragment);

        MoreExpFragment expVoiceFragment = new MoreExpFragment();
        Fragment voice = addBundle(expVoiceFragment, 10, "");
        fragments.add(voice);
        titles.add(main_title_tb2);

        switchTypes.add(expVoiceFragment);

        return new FragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
    }

    @Override
    public View getView() {
        View v = View.inflate(this, R.layout.fragment_more_top, null);
        RelativeLayout fragment_more_top_back = (RelativeLayout) v.findViewById(R.id.fragment_more_top_back);
        fragment_more_top_back.setOnClickListener(onClickListener);
        return v;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back area only finishes this activity.
            MoreExpActivity.this.finish();
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        System.out.println("setSwipeBackEnable = " + arg0);
        // Swipe-back is on for the first page and off for the rest.
        if (arg0 == 0) {
            setSwipeBackEnable(true);
        }
        if (arg0 == 1) {
            setSwipeBackEnable(false);
        }
        if (arg0 == 2) {
            setSwipeBackEnable(false);
        }
    }
}
