package com.zenberix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.fragment.ManageExpFragment;

/**
 * 表情管理: the downloaded picture and sound packs, each on its own page, to reorder or delete.
 */
public class ManageExpActivity extends BaseFragmentActivity {

	/**
	 * Page 0 is shown first, so swipe-back starts enabled here and onPageSelected keeps it in step
	 * from then on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Two pages, so tabSize is set before super.onCreate lays out the tabs.
		tabSize = 2;
		super.onCreate(savedInstanceState);
		// This screen has no bottom order bar.
		activity_main_layout.removeView(order);
		order_shadows.setVisibility(View.GONE);
		// This activity listens for page changes so that it can switch swipe-back on and off.
		tabsButton.setOnPageChangeListener(this);
		setSwipeBackEnable(true);
	}

	@Override
	public PagerAdapter getPagerAdapter() {
		// CATLOG 4 and 5 make ManageExpFragment list the picture and the sound packs.
		Fragment pic = addBundle(new ManageExpFragment(), 4, "");
		fragments.add(pic);
		titles.add(getString(R.string.main_title_tb1));

		Fragment voice = addBundle(new ManageExpFragment(), 5, "");
		fragments.add(voice);
		titles.add(getString(R.string.main_title_tb2));

		// fragments and titles are filled in the same order, so the page at position i gets the
		// title at position i.
		return new FragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
	}

	@Override
	public View getView() {
		View v = View.inflate(this, R.layout.fragment_more_top, null);
		RelativeLayout fragment_more_top_back = (RelativeLayout) v.findViewById(R.id.fragment_more_top_back);
		TextView fragment_more_top_tv = (TextView) v.findViewById(R.id.fragment_more_top_tv);
		fragment_more_top_tv.setText("表情管理");
		fragment_more_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return v;
	}

	/**
	 * 显示空列表提示图
	 */
	public void visibility(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏空列表提示图
	 */
	public void inVisibility(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Swipe-back only on the first page, so a sideways swipe on the second one changes tabs.
		setSwipeBackEnable(arg0 == 0);
	}
}
