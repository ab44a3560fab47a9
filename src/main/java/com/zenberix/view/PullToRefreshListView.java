/*
 * A ListView that also implements the scroll-listener interface with empty callbacks. Callers can
 * forward their scroll events to it with no effect, and it keeps no state.
 */
package com.zenberix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表: 使用者把自己的滚动监听收到的事件转给它; 没有下拉刷新的头部, 所以它不需要记下什么
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
