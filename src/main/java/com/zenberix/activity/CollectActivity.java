/*
 * Favourites screen built on BaseFragmentActivity, with picture, voice and symbol pages and a
 * bottom bar holding delete and share buttons. A type extra of 1, 2 or 3 opens page 0, 1 or 2, and
 * onPageSelected records the current page in position. Clicks on the two buttons are passed, with
 * that position, to every ViewSwitch the pages registered. The back area finishes the screen, or,
 * when launched with the float extra, broadcasts the back action that FirstGroupTab answers by
 * popping its view history.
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

public class CollectActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {
	private String tab;
	private boolean floatApp = false;
	public Button collect_btn;
	public Button shareBtn;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the base onCreate calls getPagerAdapter, which passes
		// tab into each fragment's arguments.
		tab = getIntent().getStringExtra("tab");
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Registers this activity with the tab strip for page changes; onPageSelected then keeps
		// position and swipe-back in step.
		tabsButton.setOnPageChangeListener(this);
		floatApp = getIntent().getBooleanExtra("float", false);
		type = getIntent().getIntExtra("type", 0);
		// Any type other than 1 to 3 leaves the pager on page 0 with the default swipe-back
		// setting.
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

	private void initView() {
		order.setVisibility(View.VISIBLE);
		order_shadows.setVisibility(View.VISIBLE);
		// Clears the bottom container before adding the inflated bar, so it holds only this bar.
		order.removeAllViews();
		View v = View.inflate(this, R.layout.activity_main_bottom, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
						.getDimension(R.dimen.bottom_h)));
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
		String picTitle = getString(R.string.collect_title_tb1);
		String voiceTitle = getString(R.string.collect_title_tb2);
		String symbolTitle = getString(R.string.collect_title_tb3);
		CollectPicExpFragment collectPicExpFragment = new CollectPicExpFragment();
		Fragment pic = addBundle(collectPicExpFragment,
				7, tab);
		fragments.add(pic);
		titles.add(picTitle);
		Fragment voice = addBundle(new CollectVoiceExpFragment(),
				8, tab);
		fragments.add(voice);
		titles.add(voiceTitle);
		Fragment symbol = addBundle(new CollectCharExpFragment(),
				12, tab);
		fragments.add(symbol);
		titles.add(symbolTitle);
		return new FragmentPagerAdapter(getSupportFragmentManager(), fragments,
				titles);
	}

	@Override
	public View getView() {
		View v = View.inflate(this, R.layout.fragment_more_top, null);
		RelativeLayout relativeLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_more_top_back);
		TextView textView = (TextView) v.findViewById(R.id.fragment_more_top_tv);
		textView.setText("我的收藏");
		relativeLayout.setOnClickListener(onClickListener);
		return v;
	}

	/**
	 * Assigned by a field initializer during construction, so it already exists when the base
	 * onCreate calls getView and attaches it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.collect_btn:
				for (ViewSwitch viewSwitch : viewSwitchs) {
					viewSwitch.collectClick(position, view);
				}
				break;
			case R.id.share_btn:
				System.out.println("position = " + position);
				for (ViewSwitch viewSwitch : viewSwitchs) {
					viewSwitch.shareonClick(position, view);
				}
				break;
			case R.id.fragment_more_top_back:
				if (floatApp) {
					Intent intent = new Intent("com.duole.broadcast.BACK");
					sendBroadcast(intent);

				} else {
					finish();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Index of the selected page, 0 until onPageSelected first runs; it is the position handed to
	 * ViewSwitch callbacks.
	 */
	private int position = 0;

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pageIndex) {
		position = pageIndex;
		// Swipe-back is on only for the first page and off for pages 1 and 2.
		if (pageIndex == 0) {
			setSwipeBackEnable(true);

		}
		if (pageIndex == 1) {
			setSwipeBackEnable(false);
		}
		if (pageIndex == 2) {
			setSwipeBackEnable(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
