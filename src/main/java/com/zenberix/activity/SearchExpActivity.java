/*
 * Search screen that shows hot search words on start and keeps a search history in shared
 * preferences as one comma-joined string. Queries can be typed, picked from the history or tapped
 * among the hot words. Each query goes through httpResponse, and requestObjectSuccess tells
 * replies apart by the "key" in the result bundle. A "hot" reply fills the hot-word list; a
 * "query" reply opens SearchResultActivity and closes this screen. Focusing the text field swaps
 * the hot list for the history list. When no network is reported, onCreate only shows a toast and
 * builds none of the views or helpers the handlers use.
 */
package com.zenberix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.adapter.SearchGridViewAdapter;
import com.zenberix.adapter.SearchHistoryAdapter;
import com.zenberix.been.MoreDownLoadInfo;
import com.zenberix.been.SearchHot;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.AppManager;
import com.zenberix.util.DensityUtil;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.Utils;
import com.zenberix.view.LoadingPopupWindow;
import com.zenberix.view.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

/**
 * 
 * 描述: 搜索界面
 */
public class SearchExpActivity extends SwipeBackActivity implements HttpResponse.HttpResponseListener,SearchGridViewAdapter.GridViewOnClickLisener{

	private TextView activity_search__tv;
	private ListView gridView;
	private ImageView fragment_top_back_iv;
	private LinearLayout fragment_top_query_iv;
	private EditText edit_query;
	private ListView listView;
	
	private List<String> historyList = new ArrayList<String>();
	private SearchHistoryAdapter historyAdapter;
	private SharedPreferencesHelper helper;
	
	private SearchGridViewAdapter searchGridViewAdapter;
	
	private HttpResponse httpResponse;

	private List<SearchHot.Data.SearchHotInfo> list;

	private LoadingPopupWindow loadingPop; 
	
	private View historyFooter;
	
	UpdateDialog updateDialog;
	
	StringBuffer buffer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_fragment);

		AppManager.getAppManager().addActivity(this);

		// The offline branch skips all setup, so no listeners are attached and the screen stays
		// inert.
		if (!Utils.isNetworkConnected(this)) {
			Toast.makeText(SearchExpActivity.this,
					getResources().getString(R.string.intent_net), Toast.LENGTH_LONG).show();
		} else {
			updateDialog = new UpdateDialog(this);
			updateDialog.setText("确定要删除历史记录?");
			
			loadingPop = new LoadingPopupWindow(this); 
			loadingPop.setText("正在加载内容...");
			
			
			httpResponse = new HttpResponse(this, this);
			// historyAdapter must exist before initHistory refreshes it and before initView
			// attaches it to the list.
			historyAdapter = new SearchHistoryAdapter(this, null);
			helper = new SharedPreferencesHelper(this);
			initHistory();
			
			initView();

			initData();
		}

	}
	
	/**
	 * Rebuilds historyList from the stored string by splitting on commas, so "a,b,c" gives three
	 * entries. The empty check matters because "".split(",") returns one empty element, which
	 * would otherwise show up as a blank row.
	 */
	private void initHistory() {
		buffer = new StringBuffer();
		historyList.clear();
		String data = helper.getStringShared("history");
		if(!"".equals(data)){
			String [] name = data.split(",");
			for (int i = 0; i < name.length; i++) {
				historyList.add(name[i]);
			}
		}
		
		historyAdapter.refresh(historyList);
	}

	@SuppressLint("NewApi")
	private void initView() {

		historyFooter = View.inflate(SearchExpActivity.this, R.layout.history_footer, null);
		activity_search__tv = (TextView) findViewById(R.id.activity_search__tv);
		fragment_top_back_iv = (ImageView) findViewById(R.id.fragment_top_back_iv);
		fragment_top_query_iv = (LinearLayout) findViewById(R.id.fragment_top_query);
		edit_query = (EditText) findViewById(R.id.search_edit_query);
		listView = (ListView) findViewById(R.id.activity_search_history_list);
		listView.setDividerHeight(0); //去掉分隔线
		// The footer is added before setAdapter at the end of this method; older Android versions
		// require that order for ListView footers.
		listView.addFooterView(historyFooter);
		// 左侧图标间隔边界
		edit_query.setPadding(DensityUtil.dip2px(this, 60), 0, 0, 0);
		gridView = (ListView) findViewById(R.id.activity_search_grid);
		gridView.setDividerHeight(0); //去掉分隔线
		searchGridViewAdapter = new SearchGridViewAdapter(this, null);
		searchGridViewAdapter.setGridViewOnClickLisener(this);
		listView.setAdapter(historyAdapter);
		gridView.setAdapter(searchGridViewAdapter);
		
		fragment_top_back_iv.setOnClickListener(onClickListener);
		fragment_top_query_iv.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a history row fills the field with that entry and searches for it. The
				// history is not changed, because the entry is already in it.
				if(loadingPop == null){
					loadingPop = new LoadingPopupWindow(SearchExpActivity.this);
				}
				loadingPop.show();
				String content = historyList.get(position);
				edit_query.setText(content);
				httpResponse.getSearchResult(
						edit_query.getText().toString(), 1, 0);
			}
		});
		
		edit_query.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Enter and search are acted on at key down only so one press searches once. Other keys
				// return false so the EditText still handles them.
				if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN){
					edit_query.clearFocus();
					
					if(loadingPop == null){
						loadingPop = new LoadingPopupWindow(SearchExpActivity.this);
					}
					loadingPop.show();
					// Empty text dismisses the spinner just shown and warns the user. Non-empty
					// text is searched, added to the history if it is not already there, and
					// saved; returning true consumes the key.
					String data = edit_query.getText().toString();
					if(!"".equals(data)){
						System.out.println("请输入搜索关键字 = ="+data);
						httpResponse.getSearchResult(data, 1, 0);
						boolean isExist = false;
						// The duplicate check compares exact strings, so "Cat" and "cat" are kept
						// as two entries.
						for (String str : historyList) {
							if(str.equals(data)){
								isExist = true;
							}
						}
						if(!isExist){
							historyList.add(data);
						}
						saveHistory();

						return true;
					}else{
						loadingPop.dismiss();
						Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_LONG).show();;
					}
				}
				return result;
			}
		});
		
		edit_query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus acts. The history is reloaded from preferences, the hot list
				// and its label are hidden, and the history list is shown.
				if(hasFocus){
					initHistory();
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					activity_search__tv.setVisibility(View.GONE);
				}
			}
		});
		
		historyFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialog.show();
			}
		});
		
		// Confirming clears both the stored string and the in-memory list, so the next initHistory
		// also finds nothing.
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
	 * Back hides the keyboard through Utils.soft and closes the screen. The search button does
	 * what Enter does, but it does not show loadingPop.
	 */
	private View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_top_back_iv:
				Utils.soft(SearchExpActivity.this, edit_query);
				finish();
				break;
			case R.id.fragment_top_query:// 搜索
				edit_query.clearFocus();
				String data = edit_query.getText().toString();
				if(!"".equals(data)){
					httpResponse.getSearchResult(data, 1, 0);
					boolean isExist = false;
					for (String str : historyList) {
						if(str.equals(data)){
							isExist = true;
						}
					}
					if(!isExist){
						historyList.add(data);
					}
					saveHistory();
				}else{
					Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_LONG).show();;
				}
				break;
			default:
				break;
			}

		}
	};

	private void initData() {
		if(loadingPop == null){
			loadingPop = new LoadingPopupWindow(SearchExpActivity.this);
		}
		loadingPop.show();
		httpResponse.getSearchHot();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Joins the history with commas and no trailing comma, so ["a","b"] is stored as "a,b". An
	 * empty list stores "", which initHistory reads back as no entries.
	 */
	private void saveHistory(){
		buffer = new StringBuffer();
		String data;
		int size = historyList.size();
		for (int i = 0; i < size; i++) {
			data = historyList.get(i);;
			buffer.append(data);
			if(i+1 == size){
				break;
			}else{
				buffer.append(",");
			}
		}
		helper.setStringShared("history", buffer.toString());
	}
	
	@Override
	public void requestObjectSuccess(Object object, Bundle resultCode) {
		// The spinner is dismissed for any reply before the key is read.
		if(loadingPop != null){
			loadingPop.dismiss();
		}
		String key = resultCode.getString("key");
		if("hot".equals(key)){//搜索热词
			SearchHot searchHot = (SearchHot) object;
			if(searchHot!=null) {				
				SearchHot.Data data=searchHot.getData();
				list = data.getList();
				searchGridViewAdapter.refresh(list);
			}
			System.out.println("hot = "+searchHot.toString());
			
		}else if("query".equals(key)){//跳转到搜索结果界面
			MoreDownLoadInfo info = (MoreDownLoadInfo) object;
			if(info!=null){
				Intent intent = new Intent(this,SearchResultActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("keyword", edit_query.getText().toString());
				startActivityForResult(intent, 1);
				finish();
			}
		}

	}

	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {

	}

	@Override
	public void requestFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		if(loadingPop != null){
			loadingPop.dismiss();
		}
		Toast.makeText(this, "加载失败，请稍后再试", Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries "type" and "name". Both are forwarded as a broadcast and as this
		// activity's own result with code 1, and then the screen closes.
		if(resultCode==1){
			String type=data.getStringExtra("type");
			String name=data.getStringExtra("name");
			
			Intent intent = new Intent("com.duole.broadcast.QUERYTAB");
			intent.putExtra("type", type);
			intent.putExtra("name", name);
			sendBroadcast(intent);//发送广播
			
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * A tapped hot word is put into the field, searched for, and recorded in the history. This
	 * duplicate loop stops at the first match.
	 */
	@Override
	public void onClick(Object obj) {
		
		edit_query.clearFocus();
		
		if(loadingPop == null){
			loadingPop = new LoadingPopupWindow(SearchExpActivity.this);
		}
		loadingPop.show();
		
		
		SearchHot.Data.SearchHotInfo info = (SearchHot.Data.SearchHotInfo)obj;
		if(info!=null){
			String data = info.getWord();
			edit_query.setText(data);
			httpResponse.getSearchResult(data, 1, 0);
			edit_query.setText(data);
			boolean isExist = false;
			for (String str : historyList) {
				if(str.equals(data)){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				historyList.add(data);
			}
			saveHistory();
		}
	}

}
