/*
 * Pages through a network catalog of extra emoticons, pictures for type 9 and sounds for type 10,
 * and shows each item with its download status. onCreateView reads the "CATLOG" argument, builds
 * the list, its footer and the adapter, and requests page 1 with tag 4. Scrolling onto the footer
 * while curLvDataState is 1 requests the next page with tag 6. requestObjectSuccess merges each
 * page into fileList and copies the status of any Dao task with the same download URL, then
 * updates the footer text. A broadcast receiver registered in initView and dropped in onDestroy,
 * together with notifyHandler, redraws the adapter when downloads change.
 */
package com.zenberix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.activity.MoreExpActivity;
import com.zenberix.activity.PreviewActivity;
import com.zenberix.activity.PreviewSoundActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.MorePicExpListViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.MoreDownLoadInfo;
import com.zenberix.download.db.Dao;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.view.PullToRefreshListView;

import java.util.List;

import org.apache.http.Header;

/**
 * 更多表情
 *
 */
public class MoreExpFragment extends UpdateFragment implements HttpResponse.HttpResponseListener,MoreExpActivity.SwitchType{
	private PullToRefreshListView listView1;
	/**
	 * Running count of items received over all pages, including duplicates that were dropped, so
	 * the next page number can be derived from it.
	 */
	private int lvSumData;
	/**
	 * 1 means the last page held exactly 10 items and scrolling may load more; 3 means a short
	 * page ended paging; the initial 0 also blocks scroll loading.
	 */
	private int curLvDataState;
	private TextView more_tv;
	private View footer;
	private HttpResponse http;
	MorePicExpListViewAdapter adapter;
	myHandler downloadingHandler;
	private ChangeProgressBroadcastReceiver mChangeProgressBroadcastReceiver;
	/**
	 * Catalog type from the "CATLOG" argument; it picks both the request type string and, on
	 * click, the preview screen.
	 */
	private int position;
	private ImageView foot_progress;
	AnimationDrawable animation;//帧动画
	SharedPreferencesHelper helper;
	/**
	 * Type string sent with every request and compared against notifyHandler messages; it stays
	 * empty unless the type is 9 or 10.
	 */
	String ctype = "";
	private Dao dao;
		
	public int getPosition() {
		return position;
	}

	/* 是否更改各个标签界面数据的监听 */
	public interface JsonSuccess {
		public void requestObjectSuccess();
		
		public void requestObjectFailure();
		
	}

	/**
	 * Optional listener; it hears success only for "getExpInfo" responses and failure for any
	 * request, and null skips both.
	 */
	private JsonSuccess jsonSuccess;

	public void setJsonSuccess(JsonSuccess jsonSuccess) {
		this.jsonSuccess = jsonSuccess;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helper = new SharedPreferencesHelper(getActivity());
		positions[0] = 0;
		Bundle bundle = getArguments();
		http = new HttpResponse(this,getActivity());		
		// A missing "CATLOG" key gives 0, which leaves ctype empty.
		position = bundle.getInt("CATLOG");
		View view = inflater.inflate(R.layout.fragment_more_pic_listview, container, false);
		footer = View.inflate(getActivity(), R.layout.footer, null);			
		initView(view);
		// Tag 4 marks a first-page load, whose response replaces fileList rather than appending.
		initData(1, MoreExpActivity.orderIndex, position, 4);
		return view;

	}

	@SuppressLint("NewApi")
	protected void initView(View view) {
		listView1 = (PullToRefreshListView) view.findViewById(R.id.fragment_more_listView);
		dao = Dao.getInstance(getActivity());
		// The adapter starts without data and is filled by refresh once the first page arrives.
		adapter = new MorePicExpListViewAdapter(getActivity(), null, dao,http,false);
		foot_progress = (ImageView) footer.findViewById(R.id.loading_bar);
		animation = (AnimationDrawable)foot_progress.getDrawable();
		animation.start(); //开始	
		more_tv = (TextView) footer.findViewById(R.id.more_tv);
		// The footer is added before setAdapter, which older ListView versions require.
		listView1.addFooterView(footer);
		listView1.setAdapter(adapter);
		downloadingHandler = new myHandler();
		// A view made anew (as in a pager) first drops the receiver registered for the last one.
		if (mChangeProgressBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mChangeProgressBroadcastReceiver);
		}
		mChangeProgressBroadcastReceiver = new ChangeProgressBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter("com.duole.broadcast.CHANGE_PROGRESS");		
		mChangeProgressFilter.addAction("com.duole.broadcast.DOWNLOAD_FINISH");
		mChangeProgressFilter.addAction("com.duole.broadcast.PAUSE_CURRENT_TASK");
		mChangeProgressFilter.addAction("com.duole.broadcast.BEGIN_TASK");		
		mChangeProgressFilter.addAction("com.duole.broadcast.TIMEOUT_EXCEPTION");	
		mChangeProgressFilter.addAction("com.downloaded.broadcast.EDIT_NOTIFY");	
		getActivity().registerReceiver(mChangeProgressBroadcastReceiver,
				mChangeProgressFilter);
		listView1.setOnItemClickListener(itemClickListener);
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView1.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView1.onScrollStateChanged(view, scrollState);
				// Nothing has loaded yet, so there is no page to follow.
				if (fileList.size() == 0) {
					return;
				}
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// An exception from getPositionForView is swallowed and leaves scrollEnd
					// false, so that scroll loads nothing.
					if (view.getPositionForView(footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}	

				if (scrollEnd && curLvDataState == 1) { 
					// 加载下一页数据
					listView1.setTag(2);
					more_tv.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					// Assumes 10 items per page: after one full page lvSumData is 10 and page 2 is
					// asked for; after 20 it is page 3.
					int index = lvSumData / 10 + 1;			
					initData(index, MoreExpActivity.orderIndex, position, 6);
				}			
			}
		});
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The click position indexes fileList directly; type 9 (picture) opens the picture
			// preview and type 10 (sound) the sound preview, and footer clicks are skipped.
			if(view != footer && (MoreExpFragment.this.position == 9 || MoreExpFragment.this.position == 10)){
				MoreDownLoadData data = fileList.get(position);
				Intent intent = new Intent(getActivity(),MoreExpFragment.this.position == 9 ? PreviewActivity.class : PreviewSoundActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}		
		}
	};
		
	@Override
	public void initData(int page,int order,int type,int tag) {
		// Any other type keeps the ctype set by an earlier call.
		if(type == 10){
			ctype = "sound";
		}else if (type == 9){
			ctype = "picture";
		}
		http.getDownLoadList(page,order,ctype,tag);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(animation != null){
			animation.stop();
			animation = null;
		}
		// Matches the registration made in initView.
		getActivity().unregisterReceiver(mChangeProgressBroadcastReceiver);
	}

	

	@Override
	public void requestObjectSuccess(Object result, Bundle resultCode) {
		String key =resultCode.getString("key");
		// "getExpInfo" responses only notify jsonSuccess; every other key is treated as a
		// MoreDownLoadInfo page.
		if("getExpInfo".equals(key)){
			if(jsonSuccess != null){
				jsonSuccess.requestObjectSuccess();
			}
		}else{
			MoreDownLoadInfo info = (MoreDownLoadInfo) result;
			if(info == null){
				Toast.makeText(getActivity(), "数据为空", Toast.LENGTH_LONG).show();
			}else{
				List<MoreDownLoadData> datas = info.getData();
				int size = 0;
				// Stored tasks of the same type; each fetched item takes the status of the task
				// with an equal URL, and the last match wins.
				List<MoreDownLoadData> downloadInfos = dao.getTasks(ctype);		
				// 根据查询到的地址来控制按钮状态
				//直接在数据库查询状态
				if(datas != null){
					size = datas.size();
					if (downloadInfos.size() > 0) {
						for(int i = 0;i < size;i++){
								MoreDownLoadData data = datas.get(i);
								String url = data.getDown_load_url();
								for (MoreDownLoadData downloadInfo : downloadInfos) {
									if (downloadInfo.getDown_load_url().equals(url)) {
										datas.get(i).setStatus(downloadInfo.getStatus());
									}
								}
						}
					}	
					// Tag 4 replaces the list; tag 6 appends only items whose URL is not already
					// listed, while lvSumData still counts the whole page.
					switch (resultCode.getInt("tag")) {
					case 4:
						lvSumData = size;
						fileList.clear();
						fileList.addAll(datas);
						break;
					case 6:
						lvSumData += size;
						if(fileList.size() > 0){
							for (MoreDownLoadData newData : datas) {
								boolean mIsExist = false;
								for (MoreDownLoadData data : fileList) {
									if(newData.getDown_load_url().equals(data.getDown_load_url())){
										mIsExist = true;
										break;
									}									
								}
								if(!mIsExist){
									fileList.add(newData);
								}
							}
						}else{
							fileList.addAll(datas);
						}			
						break;
						
					default:
						break;
					}
				}
				// A null data list leaves size at 0 and ends paging; a page over 10 items leaves
				// the state and footer unchanged.
				if(size < 10){
					curLvDataState = 3;
					more_tv.setText(R.string.load_full);
					foot_progress.setVisibility(View.GONE);
				}else if(size == 10){
					curLvDataState = 1;
					more_tv.setText(R.string.load_more);
					foot_progress.setVisibility(View.GONE);
				}
				// The adapter is refreshed after every page response, even an empty one.
				adapter.refresh(fileList,13);
			}
		}	
	}


	@Override
	public void requestArrarySuccess(List<Object> result, Bundle resultCode) {

	}

	@Override
	public void requestFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
		// Any failed request, page loads included, is reported only as a failure to jsonSuccess;
		// the footer keeps its loading text.
		if(jsonSuccess != null){
			jsonSuccess.requestObjectFailure();
		}
	}

	@Override
	public void notifyHandler(Message msg) {
		String type = (String) msg.obj ;	
		// msg.obj carries a type string; only messages for this fragment's type redraw the list.
		if(ctype.equals(type)){
			adapter.refresh(fileList,1);
		}
	}

}
