/*
 * Extends the library tab strip so that, once a display width and tab count are set, every tab is
 * resized to an equal share of that width. The sizing is applied again after each data-set change,
 * so tabs that the base class adds then also get the width.
 */
package com.zenberix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 标签栏: 每个标签宽度为 显示宽度 / 标签数
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	/** 每个标签的宽度, 0 时按库的默认宽度 */
	private int tabWidth = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置显示宽度, 由 tabCount 个标签均分
	 */
	public void setDisplayWidth(int width, int tabCount) {
		// Integer division drops the remainder: 1080 over 3 tabs gives 360 each, while 1000 over 3
		// gives 333. A count of zero or less stores 0, which turns the resizing off.
		tabWidth = tabCount > 0 ? width / tabCount : 0;
		sizeTabs();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		sizeTabs();
	}

	private void sizeTabs() {
		// Nothing to do until a width is set and the tab container child exists.
		if (tabWidth <= 0 || getChildCount() == 0) {
			return;
		}
		// The code treats the strip's first child as the ViewGroup holding one view per tab.
		ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
		int count = tabsContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			tabsContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
					tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
