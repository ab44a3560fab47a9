/*
 * Shows the user's collected picture expressions for one tab in a grid, with a GIF preview above
 * it, and lets the user share or delete the selected one. initChildView loads the "picture"
 * collection from dao. initData then picks an entry and publishes it through the static
 * BaseFragmentActivity.downLoadData. Grid clicks change the selection and replay the GIF. Deletion
 * goes through updateDialog: confirming removes the record through dao and reruns initData on the
 * shorter list, which picks a new entry.
 */
package com.zenberix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.PicExpGridViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.ShowGif;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class CollectPicExpFragment extends CollectFragment implements BaseFragmentActivity.ViewSwitch {
	private GridView gridView;
	private ImageView imageView = null;// 表情区域
	private List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();
	private PicExpGridViewAdapter gridViewAdapter;
	private int position;
	GifDrawable gifDrawable = null;
	private String tab;
	View view;
	/**
	 * Currently selected entry, or null when the collection is empty; sharing, the delete dialog
	 * and its buttons all check it first.
	 */
	public MoreDownLoadData downLoadData = null;
	public Button shareBtn;
	public Button collect_btn;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments must already be set when the fragment is created, because both reads call
		// getArguments() directly.
		tab = getArguments().getString("tab");
		((BaseFragmentActivity) getActivity()).setViewSwitch(this);
		((BaseFragmentActivity) getActivity()).setPageScroll(this);
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Defaults to 1 when CATLOG is missing, and is only handed to the grid adapter.
		this.position = getArguments().getInt("CATLOG", 1);// 获得tab的位置信息
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("ShowToast")
	@Override
	public void initChildView(View view) {
		imageView = (ImageView) view.findViewById(R.id.collect_gif_show);
		this.gif_show_layout = (RelativeLayout) view
				.findViewById(R.id.gif_show_layout);
		// The height comes from the layout params, so it is the height set in the layout rather
		// than a measured one, and it is passed to every ShowGif call.
		showHeight = gif_show_layout.getLayoutParams().height;
		gridView = (GridView) view
				.findViewById(R.id.collect_fragment_main_exp_gridView);
		gridViewAdapter = new PicExpGridViewAdapter(this.getActivity(), null,
				position, gridView);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
		// Confirm and cancel share one listener, which tells them apart by view id.
		updateDialog.btn_ok.setOnClickListener(clickListener);
		updateDialog.btn_cancel.setOnClickListener(clickListener);
		// 显示表情
		imageView.setImageDrawable(gifDrawable);
		// 获得本地已经收藏的数据
		List<MoreDownLoadData> list = dao.getCollectList("picture", tab);
		if (list != null && list.size() > 0) {
			initData(list);
			// this.view is the root inflated in getView, not the parameter passed to this method.
			visibility(this.view, list);
		} else {
			inVisibility(this.view, list, tab, "picture");
		}
	}

	/**
	 * Selects oldIndex when it is still within the list (e.g. oldIndex 5 with 3 items falls back
	 * to 0), publishes the choice to BaseFragmentActivity and shows its GIF. An empty list clears
	 * the choice, recycles the drawable and drops imageView, after which a later showGif gets a
	 * null view.
	 */
	private void initData(List<MoreDownLoadData> list) {
		this.list = list;
		if (list != null && list.size() != 0) {
			int index = 0;
			if (oldIndex != -1) {
				if (oldIndex < list.size()) {
					index = oldIndex;
				}
			}
			downLoadData = list.get(index);
			// 传值给BaseFragmentActivity
			BaseFragmentActivity.downLoadData = downLoadData;
			gridViewAdapter.refresh(list);
			gridViewAdapter.setIndex(index);
			ShowGif.showGif(downLoadData.getPath() + downLoadData.getFileName(),
					gifDrawable, imageView, showHeight);
		} else {
			// 不可视
			inVisibility(this.view, list, tab, "picture");
			downLoadData = null;
			BaseFragmentActivity.downLoadData = null;
			// 刷新gridview
			gridViewAdapter.refresh(list);
			if (gifDrawable != null) {
				gifDrawable.recycle();
				gifDrawable = null;
				imageView = null;
			}
		}
	}

	/**
	 * Grid position of the last clicked item, or -1 before any click; initData reuses it only
	 * while it is still a valid index.
	 */
	private int oldIndex = -1;
	private RelativeLayout gif_show_layout;
	private float showHeight;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Unlike initData, a click leaves BaseFragmentActivity.downLoadData unchanged.
			if (list != null) {
				oldIndex = index;
				gridViewAdapter.setIndex(index);
				downLoadData = list.get(index);
				// 播放gif
				ShowGif.showGif(
						downLoadData.getPath() + downLoadData.getFileName(),
						gifDrawable, imageView, showHeight);
			}
		}
	};

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collect_fragment_pic_exp, container,
				false);
		return view;
	}

	@Override
	public void shareonClick(int position, View v) {
		if (downLoadData != null) {
			MoreDownLoadData leftData = new MoreDownLoadData();
			leftData.setId(downLoadData.getId());
			switch (position) {
			case 0:
				// The shared file is path plus file name with ".gif" appended, while the preview
				// opens the same path without the extension.
				UMImage image = new UMImage(getActivity(), new File(
						downLoadData.getPath() + downLoadData.getFileName()
								+ ".gif"));
				// leftData carries only the id of the selected entry.
				super.appInner(leftData, downLoadData, v, image, false);
				break;
			}
		}
	}

	@Override
	public void onScroll(int position) {

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With nothing selected, every button handled here, cancel included, does nothing and
			// leaves the dialog open.
			if (downLoadData != null) {
				switch (v.getId()) {
				case R.id.collect_btn:
					updateDialog.show();
					break;
				case R.id.pop_cancel:// 取消删除
					updateDialog.dismiss();
					break;
				case R.id.pop_ok:// 确认删除
					updateDialog.dismiss();
					if (downLoadData == null) {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG)
								.show();
					} else {
						// Only a return of 1 counts as deleted; the entry is then removed and
						// initData reselects. For example, with 3 items and oldIndex 2, deleting
						// leaves 2 items, so index 2 is out of range and index 0 is chosen.
						long resource = dao.DelCollectData(
								downLoadData.getFileName(), tab,
								downLoadData.getPath());
						if (resource == 1) {
							list.remove(downLoadData);
							initData(list);
						}
					}
				}
			}
		}

	};

	@Override
	public void collectClick(int position, View v) {
		// Position 0 is this fragment's slot in the host's actions; the toast appears only for
		// that slot when nothing is selected.
		if (position == 0 && downLoadData == null) {
			Toast.makeText(getActivity(), "未选中表情", Toast.LENGTH_LONG).show();
		} else {
			switch (position) {
			case 0:
				// The isShowing check stops a second show() call on a dialog that is already open.
				if (null != updateDialog && !updateDialog.isShowing()) {
					updateDialog.show();
				}
				break;
			}
		}
	}
}
