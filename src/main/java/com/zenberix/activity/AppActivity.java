/*
 * Shows a paged list of recommended apps fetched through HttpResponse, ten items to a full page.
 * onCreate asks for page 1 with tag 4. When the footer scrolls into view while curLvDataState is
 * 1, the scroll listener asks for the next page with tag 6. requestObjectSuccess replaces the list
 * for tag 4 or appends to it for tag 6. It then sets curLvDataState and the footer from the page
 * size and hands the whole list to the adapter.
 */
package com.zenberix.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.adapter.AppRecommendListAdapter;
import com.zenberix.been.AppRecommend;
import com.zenberix.been.AppRecommendList;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.AppManager;
import com.zenberix.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

public class AppActivity extends SwipeBackActivity implements
		HttpResponse.HttpResponseListener {
	private TextView more_tv;
	private View footer;
	private ImageView foot_progress;
	/**
	 * Backing list for the adapter; it is refilled or appended to, then passed whole to
	 * adapter.refresh.
	 */
	private List<AppRecommend> list = new ArrayList<AppRecommend>();
	private ImageView fragment_more_top_back_iv;
	PullToRefreshListView listView;
	HttpResponse httpResponse;
	/**
	 * Running count of items received across pages, duplicates included, used to compute the next
	 * page number.
	 */
	private int lvSumData;
	/**
	 * 1 means a full page arrived and another may be loaded on scroll; 2 means that page is loading,
	 * so further scroll events ask for nothing; 3 means the last page was shorter than 10 and loading
	 * stops.
	 */
	private int curLvDataState;
	AnimationDrawable animationDrawable;
	AppRecommendListAdapter adapter;
	private TextView fragment_more_top_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);
		initView();
		initData(1, 4);
	}

	private void initView() {
		httpResponse = new HttpResponse(this, this);
		footer = View.inflate(this, R.layout.footer, null);
		listView = (PullToRefreshListView) findViewById(R.id.app_list);
		fragment_more_top_back_iv = (ImageView) findViewById(R.id.fragment_more_top_back_iv);
		foot_progress = (ImageView) footer.findViewById(R.id.loading_bar);
		// The footer spinner's drawable is started once here; the visibility changes below only
		// show or hide it, and onDestroy stops it.
		animationDrawable = (AnimationDrawable) foot_progress.getDrawable();
		animationDrawable.start();
		fragment_more_top_tv=(TextView) findViewById(R.id.fragment_more_top_tv);
		fragment_more_top_tv.setText("更多应用");
		more_tv = (TextView) footer.findViewById(R.id.more_tv);
		listView.addFooterView(footer);
		adapter = new AppRecommendListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards each event to the list itself so its own scroll handling still runs
				// alongside the paging check.
				listView.onScrollStateChanged(view, scrollState);

				if (list == null || list.size() == 0)
					return;
				boolean scrollEnd = false;
				try {

					// The footer counts as reached when its position is the last visible one, so a
					// short list whose footer is already on screen also qualifies.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// state 1: more data can be loaded
				if (scrollEnd && curLvDataState == 1) {
					listView.setTag(2);// 设置listview的tag为2，载入更多！
					curLvDataState = 2;
					more_tv.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					// Example: after a first page of 10, lvSumData is 10, so 10 / 10 + 1 asks for
					// page 2; after a second full page it is 20 and page 3 follows.
					int pageIndex = lvSumData / 10 + 1;
					initData(pageIndex, 6);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		fragment_more_top_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initData(int pager, int tag) {
		httpResponse.getApp(pager, tag);
	}

	@Override
	public void requestObjectSuccess(Object object, Bundle bundle) {

		AppRecommendList info = (AppRecommendList) object;
		if (info == null) {
			Toast.makeText(this, "数据为空", Toast.LENGTH_LONG).show();
		} else {
		List<AppRecommend> datas = info.getData();
		int size=0;
		if (datas != null) {
			 size = datas.size();
			// Tag 4 matches the first request from onCreate and tag 6 the scroll-triggered ones;
			// any other tag leaves the list untouched.
			switch (bundle.getInt("tag")) {
			case 4:
				this.lvSumData = size;
				list.clear();
				list.addAll(datas);
				break;
			case 6:
				this.lvSumData += size;
				if (list.size() > 0) {
					boolean isExist = false;
					for (int i = 0; i < datas.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							// An item whose id is already in the list is skipped, so a page that
							// overlaps the previous one adds only its new entries.
							if (datas.get(i).getId() == list.get(j).getId()) {
								isExist = true;
								break;
							}
						}
						if (!isExist) {
							list.add(datas.get(i));
						}
						isExist = false;
					}
				} else {
					list.addAll(datas);
				}
				break;
			}

		} 
		// A page shorter than 10 is taken as the last, including a null data list where size stays
		// 0; exactly 10 re-arms scroll loading.
		if (size < 10) {
			curLvDataState = 3;
			more_tv.setText(R.string.load_full);
			footer.setVisibility(View.GONE);
			foot_progress.setVisibility(View.GONE);
		} else if (size == 10) {
			curLvDataState = 1;
			more_tv.setText(R.string.load_more);
			footer.setVisibility(View.VISIBLE);
			foot_progress.setVisibility(View.GONE);
		}
		adapter.refresh(list);

	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {

	}

	@Override
	public void requestFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// The page can be asked for again on the next scroll.
		curLvDataState = 1;
	}
}
