/*
 * Shows search results for a keyword as a paged list, plus a saved search history that replaces
 * the results while the query box has focus. The first page comes as a serialized extra in the
 * host activity's intent and is shown by initData. Later searches go through search, which records
 * the keyword and calls the HTTP helper. The reply lands in requestObjectSuccess, where a numeric
 * tag decides whether the rows replace or extend fileList. curLvDataState gates scroll-triggered
 * paging, and download broadcasts handled by the parent refresh the adapter through notifyHandler.
 */
package com.zenberix.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.activity.PreviewActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.MorePicExpListViewAdapter;
import com.zenberix.adapter.SearchHistoryAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.MoreDownLoadInfo;
import com.zenberix.download.db.Dao;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.DensityUtil;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.Utils;
import com.zenberix.view.LoadingPopupWindow;
import com.zenberix.view.PullToRefreshListView;
import com.zenberix.view.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchResultFragment extends UpdateFragment implements HttpResponse.HttpResponseListener{
	private View footer;
	TextView load_empty_tv,more_tv;
	UpdateDialog updateDialog;
	private LinearLayout fragment_top_query_iv;
	/**
	 * lvSumData counts the rows received for the current keyword and drives the next page number;
	 * curLvDataState is 1 when another page may be requested, 2 while one is loading and 3 once
	 * paging has stopped.
	 */
	private int lvSumData,curLvDataState;
	private ImageView foot_progress,fragment_top_back_iv;
    AnimationDrawable footerAnimation;
	private LoadingPopupWindow loadingPop;
	private ListView historyListView;
	private HttpResponse http;
	private Dao dao;
	private EditText edit_query;
	private MorePicExpListViewAdapter adapter;
	StringBuffer buffer;
	String keyword;
	private SearchHistoryAdapter historyAdapter;
	private View historyFooter;
	/**
	 * History in display order, stored as one comma-joined string under the "history" key by
	 * saveHistory and rebuilt by initHistory.
	 */
	private List<String> historyList=new ArrayList<String>();
	private PullToRefreshListView listView;
	private SharedPreferencesHelper helper;
	/**
	 * Only rows whose type is "picture" open a preview, and other rows ignore taps. The position
	 * indexes fileList directly, so it must match the adapter's row order.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MoreDownLoadData data = fileList.get(position);
			if ("picture".equals(data.getType())) {
				Intent intent = new Intent(getActivity(), PreviewActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_top_back_iv:
				getActivity().finish();
				break;
            // Same flow as the Enter/Search key handler. An empty keyword only shows a toast.
            // Otherwise the loading popup shows and page 1 is requested with tag 0, which marks a
            // fresh search. The keyword is appended to history if it is not already there, history
            // is saved, and Utils.soft is called on the input.
            case R.id.fragment_top_query:
            	edit_query.clearFocus();
				String keyword = edit_query.getText().toString();
				if ("".equals(keyword)) {
					Toast.makeText(getActivity(), "请输入搜索关键字", Toast.LENGTH_LONG).show();
				} else {
					if (loadingPop==null) {
						loadingPop = new LoadingPopupWindow(getActivity());
					}
					loadingPop.show();
					search(keyword, 1, 0);
					boolean isExist = false;
					for (String data : historyList) {
						if (data.equals(keyword)) {
							isExist = true;
						}
					}
					if (!isExist) {
						historyList.add(keyword);
					}
					saveHistory();
					Utils.soft(getActivity(), edit_query);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The collaborators are built before initView because the listeners and adapter created there
	 * hold dao, http, helper and the dialog; initData then fills the list from the launching
	 * intent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dao = Dao.getInstance(getActivity());
		updateDialog = new UpdateDialog(getActivity());
		updateDialog.setText("确定要删除历史记录?");
		http = new HttpResponse(this, getActivity());
		loadingPop = new LoadingPopupWindow(getActivity());
		loadingPop.setText("正在加载内容...");
		helper = new SharedPreferencesHelper(getActivity());
		historyAdapter = new SearchHistoryAdapter(getActivity(), null);
		View v = inflater.inflate(R.layout.activity_search_list_main, container,
				false);
        footer=View.inflate(getActivity(),R.layout.footer,null);
		initView(v);
		initData();
		return v;
	}

	/**
	 * The results list and the history list share one screen area, and the handlers wired here
	 * switch which of the two is visible.
	 */
	private void initView(View v) {
		historyFooter = View.inflate(getActivity(), R.layout.history_footer, null);
		footer = View.inflate(getActivity(), R.layout.footer, null);
		fragment_top_back_iv = (ImageView) v.findViewById(R.id.fragment_top_back_iv);
		load_empty_tv = (TextView) v.findViewById(R.id.load_empty_tv);
		fragment_top_query_iv = (LinearLayout) v.findViewById(R.id.fragment_top_query);
		edit_query = (EditText) v.findViewById(R.id.search_edit_query);
		edit_query.setPadding(DensityUtil.dip2px(getActivity(), 60), 0, 0, 0);
		fragment_top_back_iv.setVisibility(View.VISIBLE);
		listView = (PullToRefreshListView) v.findViewById(R.id.activity_search_list);
		historyListView = (ListView) v.findViewById(R.id.activity_search_history_list);
		historyListView.setDividerHeight(0);
		historyListView.addFooterView(historyFooter);
		historyListView.setAdapter(historyAdapter);

        foot_progress=(ImageView)footer.findViewById(R.id.loading_bar);
		foot_progress=(ImageView)footer.findViewById(R.id.loading_bar);
		// The footer spinner is an AnimationDrawable started once here; later code switches only
		// its visibility, and onDestroy stops it.
		footerAnimation=(AnimationDrawable)foot_progress.getDrawable();
		footerAnimation.start();
        more_tv=(TextView)footer.findViewById(R.id.more_tv);
        listView.addFooterView(footer);
		adapter = new MorePicExpListViewAdapter(getActivity(), null,dao,http,true);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		fragment_top_back_iv.setOnClickListener(onClickListener);
		fragment_top_query_iv.setOnClickListener(onClickListener);
		// Requests the next page when scrolling settles with the footer as the last visible row.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Forwarded first so the pull-to-refresh view keeps its own scroll handling.
            	listView.onScrollStateChanged(view, scrollState);
                if(fileList.size()==0)
                    return;
                
                boolean loadmore =false;
                // Any exception from the position lookup is swallowed, leaving loadmore false, so
                // no page is requested.
                try {
                	if (view.getPositionForView(footer) == view.getLastVisiblePosition()){
                		loadmore = true;
                	}
				} catch (Exception e) {
				}
                
                System.out.println("historyList = " + historyList.size());
                // Loads only from state 1 and with at least 10 rows. State 2 then blocks repeat
                // requests until a reply or a failure arrives.
                if (loadmore && curLvDataState == 1&& fileList.size() >= 10) {
                    footer.setVisibility(View.VISIBLE);
                    listView.setTag(2);
                    curLvDataState = 2;
                    more_tv.setText(R.string.load_ing);
                    foot_progress.setVisibility(View.VISIBLE);
                    // Pages hold 10 rows. After 20 rows, 20 / 10 + 1 asks for page 3, and tag 6
                    // marks the reply as an append.
                    int i = (lvSumData / 10) + 1;
                    search(keyword, i, 6);
                }      
            }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}    
        });
		edit_query.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Acts only on ACTION_DOWN, so one key press searches once rather than again on
	            // the UP event. It returns true, consuming the key, only when a search was
	            // started.
	            if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) && event.getAction() == KeyEvent.ACTION_DOWN)  { 
	            	edit_query.clearFocus();
					String keyword = edit_query.getText().toString();
					if ("".equals(keyword)) {
						Toast.makeText(getActivity(), "请输入搜索关键字", Toast.LENGTH_LONG).show();
					} else {
						if (loadingPop==null) {
							loadingPop = new LoadingPopupWindow(getActivity());
						}
						loadingPop.show();
						search(keyword, 1, 0);
						boolean isExist = false;
						for (String data : historyList) {
							if (data.equals(keyword)) {
								isExist = true;
							}
						}
						if (!isExist) {
							historyList.add(keyword);
						}
						saveHistory();
						return true;
					}
	            }
	            return false;
	        }
	    });
		listView.setOnItemClickListener(itemClickListener);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit_query.clearFocus();
				// The chosen keyword already comes from historyList, so the existence check never
				// adds it and saveHistory writes the same list back.
				String keyword = historyList.get(position);
				edit_query.setText(keyword);
				boolean isExist = false;
				for (String data : historyList) {
					if (data.equals(keyword)) {
						isExist = true;
					}
				}
				if (!isExist) {
					historyList.add(keyword);
				}
				saveHistory();
				if (loadingPop==null) {
					loadingPop = new LoadingPopupWindow(getActivity());
				}
				loadingPop.show();
				search(keyword, 1,0);
				Utils.soft(getActivity(), edit_query);
			}
		});
		edit_query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus reloads history and swaps the results list and empty message for
				// the history list. Losing focus changes nothing; the results list reappears only
				// in requestObjectSuccess.
				if (hasFocus) {
					initHistory();
					listView.setVisibility(View.GONE);
					load_empty_tv.setVisibility(View.GONE);
					historyListView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Covers taps while the field already has focus, when no focus change fires.
		edit_query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initHistory();
				listView.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
			}
		});
		historyFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialog.show();
			}
		});
		// Clearing stores an empty string, which initHistory reads as no entries.
		updateDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helper.setStringShared("history", "");
				historyList.clear();
				historyAdapter.refresh(historyList);
				updateDialog.dismiss();
			}
		});
		updateDialog.btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
	}
	
	/**
	 * An empty stored string gives an empty list rather than one blank entry, and "a,b" gives two
	 * entries.
	 */
	private void initHistory() {
		buffer = new StringBuffer();
		historyList.clear();
		String string = helper.getStringShared("history");
		if (!"".equals(string)) {
			String[] strings = string.split(",");
			for (int i = 0; i < strings.length; i++) {
				historyList.add(strings[i]);
			}
		}
		historyAdapter.refresh(historyList);
	}
	
	private void softInput() {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Utils.soft(getActivity(), edit_query);
	}
	
	/**
	 * Joins the entries with commas and no trailing separator: ["a","b"] becomes "a,b", and an
	 * empty list becomes "", which is the form initHistory reads.
	 */
	private void saveHistory() {
		buffer = new StringBuffer();
		int size = historyList.size();
		for (int i = 0; i < size; i++) {
			String data = historyList.get(i);
			buffer.append(data);
			if ((i + 1) == size) {
				break;
			} else {
				buffer.append(",");
			}
		}
		helper.setStringShared("history", buffer.toString());
	}
	
	/**
	 * The keyword is stored before the request so the empty-result message and later paging use
	 * it.
	 */
	private void search(String content, int page, int tag) {
		keyword = content;
		http.getSearchResult(content, page, tag);
	}
	
	/**
	 * Needs the host activity's intent to carry a MoreDownLoadInfo under "info". A null data list
	 * only shows a toast and leaves the list empty.
	 */
	private void initData() {
		MoreDownLoadInfo info = (MoreDownLoadInfo) getActivity().getIntent().getSerializableExtra("info");
		keyword = getActivity().getIntent().getStringExtra("keyword");
		List<MoreDownLoadData> lists = info.getData();
		if (lists == null) {
			Toast.makeText(getActivity(), "搜索结果为空", Toast.LENGTH_LONG).show();
		} else {
			int size = lists.size();
			if (size == 0) {
				load_empty_tv.setText("没有搜索到 \""+keyword+"\" 相关内容");
				load_empty_tv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				load_empty_tv.setVisibility(View.GONE);
			}
			// Download states are merged before the rows are added, so the first render already
			// shows existing tasks.
			query(lists, size);
			lvSumData = size;
			fileList.addAll(lists);
			adapter.refresh(fileList, 13);
			foot_progress(size);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (footerAnimation != null) {
			footerAnimation.stop();
			footerAnimation = null;
		}
	}
	
	/**
	 * Copies the status of each stored download task onto the first size rows that have the same
	 * download URL. With no stored tasks, the rows are unchanged.
	 */
	private void query(List<MoreDownLoadData> lists, int size) {
		List<MoreDownLoadData> downloadInfos = dao.getTasks();
		if (downloadInfos.size() > 0) {
			System.out.println("downloadInfos = " + downloadInfos.toString());
			for (int i = 0; i < size; i++) {
				MoreDownLoadData data = lists.get(i);
				final String url = data.getDown_load_url();
				for (MoreDownLoadData downloadInfo : downloadInfos) {
					if (downloadInfo.getDown_load_url().equals(url)) {
						lists.get(i).setStatus(downloadInfo.getStatus());
					}
				}
			}
		}
	}
	
	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {
	}

	/**
	 * Handles each search reply. The popup is dismissed first, then a non-null reply shows the
	 * results list again and hides the history list.
	 */
	@Override
	public void requestObjectSuccess(Object object, Bundle resultCode) {
		if (loadingPop != null) {
			loadingPop.dismiss();
		}
		MoreDownLoadInfo info = (MoreDownLoadInfo) object;
		if (info == null) {
			Toast.makeText(getActivity(), "数据为空", Toast.LENGTH_LONG).show();
		} else {
			listView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.GONE);
			List<MoreDownLoadData> lists = info.getData();
			int size = 0;
			if (lists != null) {
				size = lists.size();
				query(lists, size);
				// Tags 0 and 4 replace the rows and reset the count. Tag 6 adds the page size to
				// lvSumData and appends only the rows whose download URL is not already listed.
				switch (resultCode.getInt("tag")) {
				case 0:
					lvSumData = size;
					fileList.clear();
					fileList.addAll(lists);
					load_empty_tv.setText("没有搜索到 \""+keyword+"\" 相关内容");
					break;
				case 6:
					lvSumData += size;
					if (fileList.size()>0) {
						for (MoreDownLoadData data : lists) {
							boolean isExist = false;
							for (MoreDownLoadData data1 : fileList) {
								if (data.getDown_load_url().equals(data1.getDown_load_url())) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								fileList.add(data);
							}
						}
					} else {
						fileList.addAll(lists);
					}
					break;
				case 4:
					lvSumData = size;
					fileList.clear();
					fileList.addAll(lists);
					break;
				}
			}
			// Also runs when the data list is null, with size 0. That stops paging and shows the
			// empty message if fileList is empty.
			foot_progress(size);
			adapter.refresh(fileList, 1);
		}
	}
	
	@Override
	public void requestFailure(int statusCode, Header[] headers, String responseBody,
			Throwable error) {
		if (loadingPop != null) {
			loadingPop.dismiss();
		}
		// A failed page load returns to state 1 so the next scroll can retry.
		if (curLvDataState == 2) {
			curLvDataState = 1;
			more_tv.setText(R.string.load_more);
			foot_progress.setVisibility(View.GONE);
		}
		Toast.makeText(getActivity(), "加载失败，请稍后再试", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called through the parent's handler after each download broadcast. The rows were already
	 * updated in place, so refreshing redraws their progress and status.
	 */
	@Override
	public void notifyHandler(Message msg) {
		adapter.refresh(fileList, 1);
	}
	
	/**
	 * Sets the paging state from the size of the last reply. Exactly 10 means more may follow
	 * (state 1). Sizes 1 to 9 and 0 mean the end (state 3) and hide the footer. A larger size
	 * leaves the state unchanged.
	 */
	private void foot_progress(int size) {
		if (size>0 && size< 10) {
			curLvDataState = 3;
			footer.setVisibility(View.GONE);
			foot_progress.setVisibility(View.GONE);
		} else if (size == 10) {
			curLvDataState = 1;
			more_tv.setText(R.string.load_more);
			foot_progress.setVisibility(View.GONE);
		} else if (size == 0) {
			curLvDataState = 3;
			footer.setVisibility(View.GONE);
			load_empty_tv.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
