/*
 * Shows downloaded voice emoticon packages in a left list and the sound items of the selected
 * package in a right list, both read from local folders. initChildView wires the adapters and
 * listeners, asks the server for share addresses and starts the base-class folder scan; the
 * handler receives the package list, reapplies the saved order and loads the package at index.
 * Left clicks load another package, right clicks select an item, and the collect and share buttons
 * act on the adapter's selected item together with leftData. refreshExp handles broadcasts that
 * add, delete, query or reorder packages, and the order is kept in the preference "order_exp2" as
 * comma-separated package names.
 */
package com.zenberix.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenberix.activity.R;
import com.zenberix.adapter.VoiceExpListViewAdapter;
import com.zenberix.app.AppContext;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.ShareInfo;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.Constants;
import com.zenberix.util.Player;
import com.zenberix.util.Urls;
import com.zenberix.util.Utils;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class VoiceExpFragment extends MainFragment implements
		HttpResponse.HttpResponseListener {

	private AppContext appContext;

	private ListView listView;

	private ImageView imageView;

	private View view;

	/**
	 * Items of the package now shown; initData replaces it wholesale, and clickListener indexes
	 * into it by row position.
	 */
	private List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();

	/**
	 * Created in onCreate, handed to the adapter in initChildView for playback, and released in
	 * onDestroy.
	 */
	private MediaPlayer player;

	/**
	 * Position in leftList that initData() loads; queryExp sets it, otherwise it stays 0.
	 */
	private int index = 0;

	private VoiceExpListViewAdapter listViewAdapter;

	HttpResponse httpResponse;

	MoreDownLoadData downLoadData;

	/**
	 * Package currently shown; the buttons copy its id onto the selected item, and a reorder uses
	 * its package name to find it again.
	 */
	MoreDownLoadData leftData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		player = new Player();
		setHasOptionsMenu(true);
		// Saved package order that orderExp applies when the handler delivers the package list.
		buffer = helper.getStringShared("order_exp2");
		String url = helper.getStringShared("url");
		// A non-empty saved address overrides Urls.voice_path until requestObjectSuccess stores a
		// newer one.
		if (!"".equals(url)) {
			Urls.voice_path = url;
		}
		appContext =(AppContext) getActivity().getApplication();
		position = getArguments().getInt("CATLOG", 2);
	}

	private void initView(View view) {

	}

	/**
	 * 加载本地资源
	 * @throws FileNotFoundException
	 */
	private void initData(String path, String title, String type) throws FileNotFoundException {
		// Nothing of the package shown before stays listed or selected, also when this folder is
		// missing.
		list = new ArrayList<MoreDownLoadData>();
		// Clearing the adapter's selection makes both buttons show the "not selected" toast until
		// a new item is clicked.
		listViewAdapter.downLoadData = null;
		listViewAdapter.refresh(list);
		list = Utils.getFolder(path, title,type);
		// -1 leaves no row marked as playing, the same value stopPlay sets after stopping.
		listViewAdapter.setIndex(-1);
		listViewAdapter.refresh(list);
		if (isNull(list)) {
			Toast.makeText(getActivity(), "表情不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Call this to destroy the media player and release its resources.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is stopped if it is playing and released in any state.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void startPlay(int position) {
	}

	@Override
	public void stopPlay(int position) {
		// Only a playing player is stopped, and only then are the adapter's marked row and gif
		// animation reset.
		if (player != null && player.isPlaying()) {
			player.stop();
			listViewAdapter.setIndex(-1);
			listViewAdapter.stopGif();
		}
	}

	protected void setFocusIndex(int index) {
		main_left_listView.setFocusIndex(index);
	}

	@Override
	public void initChildView(View view) {
		listView = (ListView) view
				.findViewById(R.id.fragment_main_vioce_listView);
		// The adapter starts with no data and is filled later by refresh in initData.
		listViewAdapter = new VoiceExpListViewAdapter(getActivity(), null,
				player, listView);

		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(clickListener);

		main_left_listView.setOnItemClickListener(itemClickListener);

		httpResponse = new HttpResponse(this, getActivity());
		// The reply arrives in requestObjectSuccess, which stores the sound address.
		httpResponse.getShareAdd();

		shareBtn.setOnClickListener(onClickListener);
		collect_btn.setOnClickListener(onClickListener);
		// 初始化语音表情数据
		super.initData(Constants.SDCARD_PATH + "emoticon_data/" + "sound" + "/",
				"", handler);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_vioce, container, false);
		return view;
	}

	@Override
	public void initChildData() {
		initData();
	}

	public void initData() {
		// With no packages the view is hidden through inVisibility; otherwise the package at index
		// is loaded.
		if (isNull(leftList)) {
			inVisibility(view, leftList);
		} else {
			leftData = leftList.get(index);
			try {
				initData(leftData.getPath() + leftData.getPkgName() + "/",
						leftData.getTitle(), "sound");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 左边listview的item点击后，动态加载数据
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View parentView,
				int position, long id) {
			// Out-of-range positions fall back to the first package.
			if (position < 0 || position > leftList.size()) {
				position = 0;
			}
			setFocusIndex(position);
			listViewAdapter.setCurrentTab(position);
			leftData = leftList.get(position);
			if (leftData != null) {
				try {
					initData(leftData.getPath() + leftData.getPkgName() + "/",
							leftData.getTitle(), "sound");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			listViewAdapter.setIndex(position);
			// The buttons read the adapter's downLoadData, not this field.
			downLoadData = list.get(position);
		}
	};

	/**
	 * 按钮点击事件监听,1.收藏表情 2.分享表情
	 */

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listViewAdapter.downLoadData == null) {
				Toast.makeText(getActivity(), "未选中语音表情", Toast.LENGTH_LONG)
						.show();
			} else {
				// The selected item is stamped with its package's id before it is collected or
				// shared.
				listViewAdapter.downLoadData.setId(leftData.getId());
				switch (v.getId()) {
				case R.id.collect_btn:
					if (listViewAdapter.downLoadData == null) {
						Toast.makeText(getActivity(), "未选中表情",
								Toast.LENGTH_LONG).show();
					} else {
						// As the toasts show, a positive result means stored, -2 means already
						// collected, and any other value means failure.
						long resouce = dao.insertCollectData(
								listViewAdapter.downLoadData, "collect_info");
						if (resouce > 0) {
							Toast.makeText(getActivity(), "收藏成功",
									Toast.LENGTH_LONG).show();
						} else if (resouce == -2) {
							Toast.makeText(getActivity(), "已存在收藏列表",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), "收藏失败",
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.share_btn:
					// The shared image is the item's file at path + fileName + ".gif".
					appInner(
							leftData,
							listViewAdapter.downLoadData,
							v,
							new UMImage(getActivity(),
									new File(
											listViewAdapter.downLoadData
													.getPath()
													+ listViewAdapter.downLoadData
															.getFileName()
													+ ".gif")),false,dao);
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void refreshExp(Context context, Intent intent) {
		MoreDownLoadData obj = (MoreDownLoadData) intent
				.getSerializableExtra("tabObj");
		String active = intent.getStringExtra("active");
		String order = intent.getStringExtra("order");
		String type = intent.getStringExtra("type");
		String name =intent.getStringExtra("name");
		// Add and delete are handled only for objects whose type is "sound".
		if (obj != null && "sound".equals(obj.getType())) {
			if ("add".equals(active)) {
				if (view != null && view.getVisibility() != View.VISIBLE) {
					visibility(view, leftList);
				}
				boolean isExist = false;
				// Duplicates are detected by file name, so a package already listed is not added
				// twice.
				for (MoreDownLoadData downLoadData : leftList) {
					if (downLoadData.getFileName().equals(obj.getFileName())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {// 添加
					leftList.add(obj);
					// The new package is appended to the end of the saved order.
					writeOrder();
				}
			} else if ("del".equals(active)) {// 删除
				// A delete carries the complete remaining list, which replaces leftList.
				List<MoreDownLoadData> list = (List<MoreDownLoadData>) intent
						.getSerializableExtra("list");
				leftList = list;// 移除
				inVisibility(view, leftList);
				System.out.println("del = ");
			}
			adapter.refresh(leftList);
		} else if("query".equals(active)){// 查询
			queryExp(type,name);
		}else if ("sound".equals(type) && "order2".equals(order)) {// 排序
			List<MoreDownLoadData> list = (List<MoreDownLoadData>) intent
					.getSerializableExtra("list");
			leftList = list;
            if(leftData != null){
            	int size = leftList.size();
                for(int i =0;i<size;i++){
                	MoreDownLoadData downLoadData = leftList.get(i);
                	if(downLoadData.getPkgName().equals(leftData.getPkgName())){
                		setFocusIndex(i);
                		try {
                			//还原原来位置
							initData(leftData.getPath()+downLoadData.getPkgName()+"/","","sound");
							break;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							break;
						}
                	}
                }
            }
          
		}
		// Refreshes the left adapter once more for every branch, including the query and reorder
		// ones.
		adapter.refresh(leftList);
	}

	/**
	 * 查询表情
	 * @param type
	 * @param name
	 */
	public void queryExp(String type, String name) {
		if(leftList != null){
			int size = leftList.size();
			if ("sound".equals(type) && size > 0) {
				for (int i = 0; i < size; i++) {
					MoreDownLoadData data = leftList.get(i);
					// The query name is compared with each package's file name; on a match index
					// moves there, the row is focused and scrolled to, and initData() loads it.
					if (name.equals(data.getFileName())) {
						index = i;
						setFocusIndex(index);
						main_left_listView.setSelection(index);
						initData();
						break;
					}
				}
			}
		}
	}

	private void writeOrder() {

		// Joins package names without a trailing comma, e.g. "12_cat" and "15_dog" become
		// "12_cat,15_dog".
		int size = leftList.size();
		write = new StringBuffer();
		for (int i = 0; i < size; i++) {
			MoreDownLoadData downLoadData = leftList.get(i);
			write.append(downLoadData.getPkgName());
			if (i + 1 == size) {
				break;
			}
			write.append(",");
		}
		 helper.setStringShared("order_exp2", write.toString());
	}

	/**
	 * 排序
	 */
	private void orderExp() {

		// The saved order is applied only if it has more than one entry and exactly as many
		// entries as leftList has packages.
		String[] buf = buffer.split(",");
		int size = leftList.size();
		System.out.println("buffer = " + buffer);
		if (buf.length > 1 && buf.length == size) {
			// Fields of the existing objects are overwritten in place, entry by entry: with
			// "12_cat,15_dog", the first package gets package name "12_cat", file name "cat" and
			// id 12.
			for (int i = 0; i < size; i++) {
				MoreDownLoadData downLoadData = leftList.get(i);
				downLoadData.setPkgName(buf[i]);
				// The file name is the part of the stored package name after the first underscore,
				// the id the part before it.
				downLoadData.setFileName(buf[i].substring(buf[i].indexOf("_") + 1));
				downLoadData.setId(Integer.parseInt(buf[i].substring(0, buf[i].indexOf("_"))));
			}
		}
	}

	/**
	 * 消息回传
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The base-class scan posts the package list as msg.obj.
			leftList = (List<MoreDownLoadData>) msg.obj;
			if (isNull(leftList)) {
				inVisibility(view, leftList);
			} else {
				// Ordering runs before the refresh and the load, so the list shown and the package
				// loaded follow the saved order.
				orderExp();
				adapter.refresh(leftList);
				VoiceExpFragment.this.initData();
			}
		};
	};

	@Override
	public void requestObjectSuccess(Object object, Bundle resultCode) {
		ShareInfo shareInfo = (ShareInfo) object;
		String soundUrl = shareInfo.getData().getUrl_base().getSound();
		// An empty sound address keeps the saved address.
		if (!"".equals(soundUrl)) {
			helper.setStringShared("url", soundUrl);
			Urls.voice_path = soundUrl;
		}
	}

	@Override
	public void requestArrarySuccess(List<Object> object, Bundle resultCode) {

	}

	@Override
	public void requestFailure(int code, Header[] headers,
			String responseString, Throwable throwable) {

	}

}
