/*
 * Lists collected sound expressions for one tab and plays them through a Player that the list
 * adapter shares. The adapter keeps its own selection (listViewAdapter.downLoadData), which the
 * delete and share paths use; item clicks also record the fragment's downLoadData. Playback stops
 * on pause, and the player is released on destroy or when the view is rebuilt. Deletion is
 * confirmed in updateDialog, then removes the record through dao and refreshes the adapter and the
 * empty-state view.
 */
package com.zenberix.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.VoiceExpListViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.Player;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectVoiceExpFragment extends CollectFragment implements BaseFragmentActivity.ViewSwitch{
	private ListView listView;
	private ImageView imageView;
	/**
	 * Holds the Player built in initChildView; the same instance is passed to the adapter.
	 */
	private MediaPlayer player;
	private VoiceExpListViewAdapter listViewAdapter;
	private int position;
	private String tab;
	View view;
	public Button collect_btn;
	public Button shareBtn;
	List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();
	MoreDownLoadData downLoadData ;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((BaseFragmentActivity) getActivity()).setViewSwitch(this);
		((BaseFragmentActivity) getActivity()).setPageScroll(this);
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		tab = getArguments().getString("tab");
		// Defaults to 1 when CATLOG is missing.
		this.position = getArguments().getInt("CATLOG", 1);// 获得tab的位置信息
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback when the fragment leaves the foreground; the player is kept so it can
		// play again later.
		stopPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the player if it is still playing, then releases it; clearing the field keeps
		// stopPlay and a later initChildView from using a released player.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	private void stopPlay() {
		if (player != null && player.isPlaying()) {
			player.stop();
			// Clears the adapter's highlighted row, but only when something was actually playing.
			listViewAdapter.setIndex(-1);
		}
	}

	@Override
	public void initChildView(View view) {
		// One player instance is created per view build and handed to the adapter, which plays
		// items through it; the one from an earlier build is released first.
		if (player != null) {
			player.release();
		}
		player = new Player();
		listView = (ListView) view
				.findViewById(R.id.fragment_main_vioce_listView);
		listViewAdapter = new VoiceExpListViewAdapter(getActivity(), null,
				player, listView);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(clickListener);
		updateDialog.btn_ok.setOnClickListener(onClickListener);
		updateDialog.btn_cancel.setOnClickListener(onClickListener);
		// Loads this tab's sound collection; a null or empty result skips initData and goes
		// straight to the empty-state view.
		List<MoreDownLoadData> list = dao.getCollectList("sound", tab);
		if (list != null && list.size() > 0) {
			initData(list);
			visibility(this.view, list);
		} else {
			inVisibility(this.view, list, tab, "picture");
		}
	}

	private void initData(List<MoreDownLoadData> list) {
		this.list = list;
		// A null list shows a toast and leaves the adapter's contents unchanged.
		if (this.list == null) {
			Toast.makeText(getActivity(), "表情不存在", Toast.LENGTH_LONG).show();
		} else {
			listViewAdapter.refresh(list);
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_vioce, container, false);
		return view;
	}

	@Override
	public void shareonClick(int position, View v) {
		// Both selections are needed: the adapter's gives the file, and the fragment's click
		// selection gives the id.
		if (listViewAdapter.downLoadData != null&&downLoadData!= null) {
			MoreDownLoadData leftData = new MoreDownLoadData();
			leftData.setId(downLoadData.getId());
			switch (position) {
			// Position 1 is this fragment's slot; any other position is ignored.
			case 1:
				UMImage image = new UMImage(getActivity(), new File(listViewAdapter.downLoadData
						.getPath() + listViewAdapter.downLoadData.getFileName() + ".gif"));
				super.appInner(leftData,listViewAdapter.downLoadData, v, image, false);
				break;
			}
		}
	}
	@Override
	public void onScroll(int position) {

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		boolean isVisible = false;
		boolean isQQ = false;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_cancel:// 取消删除
				updateDialog.dismiss();
				break;
			case R.id.pop_ok:// 确认删除
				updateDialog.dismiss();
				System.out.println("pop_ok position = "+position);
				// Deletes the adapter's current selection. A positive result means success, -2 is
				// passed over without a toast, and any other value reports failure.
				long resouce = dao.DelCollectData(listViewAdapter.downLoadData.getFileName(), tab,
						listViewAdapter.downLoadData.getPath());
				if (resouce > 0) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
				} else if (resouce == -2) {
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
				}
				// The adapter is refreshed with the selected entry whatever the result, and the
				// empty-state view is then updated from the adapter's list.
				listViewAdapter.refresh(listViewAdapter.downLoadData);
				/*
				 * 显示UI
				 */
				inVisibility(view, listViewAdapter.list, tab,"picture");
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int index,
				long arg3) {
			// Only highlights and records the row; nothing is played here.
			listViewAdapter.setIndex(index);
			downLoadData = list.get(index);
		}
	};

	@Override
	public void collectClick(int position, View v) {
		switch (position) {
		case 1:
			// The dialog opens only when the adapter holds a selection.
			if (listViewAdapter.downLoadData == null) {
				Toast.makeText(getActivity(), "未选中表情", Toast.LENGTH_LONG).show();
			} else {
				updateDialog.show();
			}
			break;
		}
	}
}
