/*
 * Base for screens built from a header view, a tab strip and a ViewPager of fragments. onCreate
 * creates the fragment and title lists and adds the subclass's getView() header. It then sets the
 * subclass's getPagerAdapter() on the pager and binds the tab strip to it. Subclasses therefore
 * fill fragments and titles inside getPagerAdapter, and must have any state it needs ready before
 * calling super.onCreate. Pages register ViewSwitch callbacks through setViewSwitch, and the
 * subclass calls them on button clicks.
 */
package com.zenberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.AppManager;
import com.zenberix.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseFragmentActivity extends SwipeBackActivity implements
		ViewPager.OnPageChangeListener {
	PagerSlidingTabStrip tabsButton;
	int tabSize = 3;
	public ViewPager viewPager;
	List<Fragment> fragments;
	List<CharSequence> titles;
	ViewGroup layout;
	int TabWith = 0;
	public RelativeLayout activity_main_layout;
	public LinearLayout order;
	public TextView order_shadows;
	OnPageScroll pageScroll;
	public static MoreDownLoadData downLoadData;
	public  List<ViewSwitch> viewSwitchs; // 添加收藏事件

	/**
	 * Calls made before onCreate are dropped because viewSwitchs is still null then; null
	 * callbacks are ignored.
	 */
	public void setViewSwitch(ViewSwitch viewSwitch) {
		if (viewSwitchs != null && viewSwitch != null) {
			viewSwitchs.add(viewSwitch);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		viewSwitchs = new ArrayList<ViewSwitch>();
		AppManager.getAppManager().addActivity(this);
		fragments = new ArrayList<Fragment>();
		titles = new ArrayList<CharSequence>();
		activity_main_layout = (RelativeLayout) findViewById(R.id.activity_main_layout);
		viewPager = (ViewPager) findViewById(R.id.fragment_main_viewpager);
		order = (LinearLayout) findViewById(R.id.order);
		order_shadows = (TextView) findViewById(R.id.order_shadows);
		// Keeps two pages on each side alive, so all three pages of a three-tab screen stay
		// loaded.
		viewPager.setOffscreenPageLimit(2);
		layout = (ViewGroup) findViewById(R.id.include1);
		layout.addView(getView());
		tabsButton = (PagerSlidingTabStrip) findViewById(R.id.fragment_main_tabsbutton);
		// tabSize is 3 unless a subclass with fewer pages sets it before super.onCreate.
		tabsButton.setDisplayWidth(MainActivity.displayWith, tabSize);
		viewPager.setAdapter(getPagerAdapter());
		tabsButton.setIndicatorColorResource(R.color.green);
		tabsButton.setTextColorResource(R.color.gray);
		tabsButton.setViewPager(viewPager);
		tabsButton.setIndicatorHeight((int) getResources().getDimension(
				R.dimen.indicator_h));
	}

	/**
	 * Replaces the fragment's arguments with a new Bundle holding CATLOG and tab, and returns the
	 * same fragment for chaining.
	 */
	protected Fragment addBundle(Fragment fragment, int catlog, String tab) {
		Bundle bundle = new Bundle();
		bundle.putInt("CATLOG", catlog);
		bundle.putString("tab", tab);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 carries a type extra: picture, sound and symbol select pages 0, 1 and 2;
		// any other value selects page 0.
		if (resultCode == 1) {
			String type = data.getStringExtra("type");
			int position = 0;
			if ("picture".equals(type)) {
				position = 0;
			} else if ("sound".equals(type)) {
				position = 1;
			} else if ("symbol".equals(type)) {
				position = 2;
			}
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Called once from onCreate after fragments and titles exist; the returned adapter drives both
	 * the pager and the tab strip.
	 */
	public abstract PagerAdapter getPagerAdapter();

	/**
	 * 图片按钮点击任务
	 *
	 */
	public interface ViewSwitch {
		void collectClick(int postion, View view); // 收藏

		public void shareonClick(int postion, View view);

	}


	public abstract View getView();

	/**
	 * ViewPage滚动
	 *
	 */
	public interface OnPageScroll {
		public void onScroll(int position);

	}

	public void setPageScroll(OnPageScroll pageScroll) {
		this.pageScroll = pageScroll;
	}

}
