/*
 * Shows the collected character emoticons of type "symbol" for the tab named in the fragment
 * arguments, read through dao.getCollectList. Tapping a grid cell selects that item, stores its
 * index in oldIndex and previews its GIF from assets; initData reapplies that index whenever the
 * list is reloaded. shareonClick and collectClick act only when called with position 2: share
 * copies the selected GIF to a temporary file and hands it to CollectFragment.appInner, while
 * collect opens the delete dialog, whose OK button removes the item through dao and reloads the
 * grid.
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
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.CharExpGridViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.Constants;
import com.zenberix.util.Utils;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 *
 * 描述 ：收藏表情页
 *
 */
public class CollectCharExpFragment extends CollectFragment {
	private View view;
	private ImageView imageView = null;

	private GridView gridView;

	private CharExpGridViewAdapter gridViewAdapter;

	private List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();

	public Button collect_btn, shareBtn;

	private int position;

	GifDrawable gifDrawable = null;

	private String tab;

	MoreDownLoadData downLoadData = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate and must be present; the host must be a
		// BaseFragmentActivity, or the casts throw ClassCastException.
		position = getArguments().getInt("CATLOG", 3);
		tab = getArguments().getString("tab");
		((BaseFragmentActivity) getActivity()).setViewSwitch(this);
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 告诉 FragmentActivity，Fragment需要加载Menu
		((BaseFragmentActivity) getActivity()).setPageScroll(this);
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

	@Override
	public View getView(LayoutInflater inflater, ViewGroup containe,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collect_fragment_pic_exp, containe,
				false);
		return view;
	}

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public void initChildView(View rootView) {
		imageView = (ImageView) rootView.findViewById(R.id.collect_gif_show);
		int width = MainActivity.displayWith / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width / 3);
		imageView.setLayoutParams(params);
		gridView = (GridView) rootView
				.findViewById(R.id.collect_fragment_main_exp_gridView);
		gridView.setNumColumns(3);
		gridViewAdapter = new CharExpGridViewAdapter(getActivity(), null,
				position);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(onItemClickListener); // 表情网格

		// updateDialog exists by now because CollectFragment.onCreateView builds it before calling
		// initChildView.
		updateDialog.btn_ok.setOnClickListener(clickListener); // 删除图片时提示框
		updateDialog.btn_cancel.setOnClickListener(clickListener);// 删除图片时提示框

		// gifDrawable is null on first creation, so the preview starts empty until initData picks
		// an item.
		imageView.setImageDrawable(gifDrawable);
		// This local list shadows the field; initData stores it into the field.
		List<MoreDownLoadData> list = dao.getCollectList("symbol", tab);
		if (list != null && list.size() > 0) {
			visibility(view, list);
			initData(list);
		} else {
			inVisibility(view, list, tab, "symbol");
		}
	}

	private void initData(List<MoreDownLoadData> list) {
		this.list = list;
		if (list != null && list.size() != 0) {
			int index = 0;
			// oldIndex is reused only while it fits the list: with 4 items, oldIndex 2 restores 2
			// and oldIndex 5 falls back to 0.
			if (oldIndex != -1 && oldIndex < list.size()) {
				index = oldIndex;
			}

			downLoadData = list.get(index);
			gridViewAdapter.refresh(list);
			gridViewAdapter.setIndex(index);
			// Callers here pass the full ".gif" name; showGif has no JPG fallback, and a failed
			// open leaves gifDrawable null, which clears the preview.
			showGif(downLoadData.getPath() + "/" + downLoadData.getFileName()
					+ ".gif");
		} else {
			Toast.makeText(getActivity(), "表情不存在", Toast.LENGTH_LONG).show();
			downLoadData = null;
			// The empty branch clears the selection, empties the grid, frees the old GIF and drops
			// the imageView reference.
			gridViewAdapter.refresh(list);
			if (gifDrawable != null) {
				gifDrawable.recycle();// 回收之前的 GIFDrawabel 内存
			}
			gifDrawable = null;
			imageView = null;
		}
	}

	private void showGif(String path) {
		System.out.println("CollectCharExpFragment path = " + path);
		try {
			if (gifDrawable != null) {
				gifDrawable.recycle();
				gifDrawable = null;
			}
			gifDrawable = new GifDrawable(getActivity().getAssets(), path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageView.setImageDrawable(gifDrawable);
	}

	@Override
	public void shareonClick(int position, View view) {
		System.out.println("shareonClick CollectCharExpFragment");
		if (position == 2) {
			System.out.println("CollectCharExpFragment = " + position);
			String path = Constants.SDCARD_PATH + "emoticon_data/"
					+ "symbol" + "/temp.gif";
			try {
				// downLoadData is used here before the null check below, so with nothing selected
				// this copy throws. A failed copy ends the share, told only when an item is selected.
				Utils.copyFileFromAssetsToSDCard(getActivity(),
						downLoadData.getPath() + "/"
								+ downLoadData.getFileName() + ".gif", path);
			} catch (Throwable e) {
				e.printStackTrace();
				if (downLoadData != null) {
					Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();
				}
				return;
			}
			if (downLoadData != null) {
				MoreDownLoadData data = new MoreDownLoadData();
				// Only the id is copied into the first argument; the full selected item goes in as
				// the shared data.
				data.setId(downLoadData.getId());
				super.appInner(data, downLoadData, view, new UMImage(
						getActivity(), path), true);
			}
		}
	}

	@Override
	public void collectClick(int position, View v) {
		if (position == 2 && downLoadData == null) {
			Toast.makeText(getActivity(), "未选中表情", Toast.LENGTH_LONG).show();
			return;
		}
		if (position == 2) {
			if (updateDialog != null && !updateDialog.isShowing())
				updateDialog.show();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (list != null) {
				oldIndex = arg2;
				gridViewAdapter.setIndex(arg2);
				downLoadData = list.get(arg2);
				showGif(downLoadData.getPath() + "/"
						+ downLoadData.getFileName() + ".gif");
			}
		}
	};

	/**
	 * -1 means no cell has been tapped yet, so initData starts at 0.
	 */
	private int oldIndex = -1;

	// 删除提示框按钮的监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		boolean isVisible = false;
		boolean isQQ = false;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_ok:
				updateDialog.dismiss();
				if (downLoadData == null) {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG)
							.show();
				} else {
					// Deletion is matched by file name, tab and path; only a result of 1 updates
					// the screen, and other results change nothing and show no message.
					long res = dao.DelCollectData(downLoadData.getFileName(),
							tab, downLoadData.getPath());
					if (res == 1) {
						list.remove(downLoadData);
						// The reload keeps oldIndex: deleting the item at 3 of 5 leaves 4 items
						// and selects the one that followed it, while deleting the last, at 4,
						// falls back to 0.
						initData(list);
						// With the list now empty and the view visible, inVisibility hides the
						// page.
						inVisibility(view, list, tab, "symbol");
					}
				}
				break;
			case R.id.pop_cancel:
				updateDialog.dismiss();
				break;
			case R.id.collect_btn:
				updateDialog.show();
				break;
			}
		}
	};

	@Override
	public void onScroll(int position) {

	}

	/**
	 * This four-argument method overloads, not overrides, the parent's five-argument appInner,
	 * which shareonClick reaches through super.
	 */
	public void appInner(MoreDownLoadData leftData, View view,
			UMImage uImage, boolean isChar) {
	}
}
