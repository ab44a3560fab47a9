/*
 * Shows fixed categories of character emoticons read from the app's assets inside the MainFragment
 * layout. initChildView fills the left list with eight category labels and loads the first
 * category. Picking a category loads that folder's items into the grid, selects the first and
 * previews it; picking a cell previews that item. The selection sits in downLoadData and is
 * mirrored into the static BaseFragmentActivity.downLoadData, which the collect button writes to
 * collect_info and the share button copies to a temporary GIF before calling the parent's
 * appInner.
 */
package com.zenberix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.CharExpGridViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.Constants;
import com.zenberix.util.Utils;
import com.umeng.socialize.media.UMImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class CharExpFragment extends MainFragment {
	private GridView gridView;// 表情
	private ImageView imageView;// 显示gif动图

	private CharExpGridViewAdapter gridViewAdapter;

	/**
	 * eNames and flLists are parallel by position: row i of the left list shows eNames[i] and
	 * loads assets folder "char_exp/" + flLists[i], so row 4 loads "char_exp/emmd". Both hold
	 * eight entries and must change together.
	 */
	private String[] eNames = { "卡哇伊", "黑骑士", "糖果小闹", "日系撒花", "萌萌哒", "呆呆帝", "贱贱哒", "其他" };
	public String[] flLists = { "ekwy", "ehqs", "etgxn", "erxsh", "emmd",
			"eddd", "ejjd", "eqt" };
	/**
	 * Never reassigned here, so initData() always opens the first category.
	 */
	private int index = 0;

	private TextView tv;

	MoreDownLoadData downLoadData = null;

	public CharExpFragment() {

	}

	private List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();

	// 左侧分类列表的点击
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			setFocusIndex(arg2);
			MoreDownLoadData downLoadData = leftList.get(arg2);
			if (downLoadData != null) {
				try {
					String name = downLoadData.getFileName();
					tv.setText(name);
					initData(flLists[arg2]);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 表情网格的点击
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (list != null) {
				gridViewAdapter.setIndex(position);
				downLoadData = list.get(position);
				// Copied to a static field on BaseFragmentActivity, which makes the pick readable
				// outside this fragment.
				BaseFragmentActivity.downLoadData = downLoadData;
				// The path has no extension; showGif adds ".gif" and falls back to ".jpg".
				showGif(downLoadData.getPath() + "/" + downLoadData.getFileName());
			}
		}
	};

	// 收藏、分享按钮的监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		boolean isVisible = false;
		boolean isQQ = false;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect_btn:
				if (downLoadData == null) {
					Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
				} else {
					// Result codes: above 0 means stored, -2 means the item is already collected,
					// and any other value gets the failure toast.
					long resouce = dao.insertCollectData(downLoadData,
							"collect_info");
					if (resouce > 0) {
						Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_LONG)
								.show();
					} else if (resouce == -2) {
						Toast.makeText(getActivity(), "已存在收藏列表", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case R.id.share_btn: {
				// Fixed temp file, overwritten on each share; CollectCharExpFragment writes the
				// same file, and CollectFragment.appInner points WeChat GIF shares at it.
				String path = Constants.SDCARD_PATH + "emoticon_data/"
						+ "symbol" + "/temp.gif";
				try {
					// A failed copy ends the share, so it never points at an older temp.gif.
					Utils.copyFileFromAssetsToSDCard(getActivity(),
							downLoadData.getPath() + "/"
									+ downLoadData.getFileName() + ".gif", path);
				} catch (Throwable e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();
					break;
				}
				// The qualified super reaches MainFragment's appInner from inside this anonymous
				// listener, where a plain super would mean the listener's own superclass.
				CharExpFragment.super.appInner(null, downLoadData, v,
						new UMImage(getActivity(), path), true, dao);
				break;
			}
			default:
				break;
			}
		}
	};

	private void initData() {
		MoreDownLoadData downLoadData = leftList.get(index);
		String dirName = flLists[index];
		try {
			String name = downLoadData.getFileName();
			tv.setText(name);
			initData(dirName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 告诉 FragmentActivity，Fragment需要加载Menu
		// Arguments must be set before this runs; "CATLOG" defaults to 3 and is handed to the grid
		// adapter.
		position = getArguments().getInt("CATLOG", 3);
	}

	private void initView(View rootView) {
		gridView = (GridView) rootView
				.findViewById(R.id.fragment_main_exp_gridView);
		imageView = (ImageView) rootView.findViewById(R.id.gif_show_char);
		// The preview is a quarter of the screen width wide and a third of that tall: a 1080-pixel
		// display gives 270 by 90.
		int width = MainActivity.displayWith / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width / 3);
		imageView.setLayoutParams(params);
		gridViewAdapter = new CharExpGridViewAdapter(getActivity(), null,
				position);
		gridView.setAdapter(gridViewAdapter);
		// This page uses MainFragment's left list without its footer and hides the "more" label.
		main_left_listView.removeFooterView(footer);
		main_more_exp_tv.setVisibility(View.GONE);

		main_left_listView.setOnItemClickListener(itemClickListener); // 左侧分类
		gridView.setOnItemClickListener(onItemClickListener); // 表情网格

		collect_btn.setOnClickListener(clickListener);
		shareBtn.setOnClickListener(clickListener);
	}

	private void initData(String dir) throws FileNotFoundException {
		list.clear();
		list = Utils.getAssetsExp(getActivity(), "char_exp/" + dir, "symbol");
		if (list != null) {
			gridViewAdapter.setIndex(0);
			gridViewAdapter.refresh(list);
			// The first item is selected on every load, so collect and share have a target before
			// any tap.
			downLoadData = list.get(0);
			BaseFragmentActivity.downLoadData = downLoadData;

			System.out.println("downLoadData  表情 = " + downLoadData);
			showGif(downLoadData.getPath() + "/" + downLoadData.getFileName());
		}
	}

	protected void setFocusIndex(int focusIndex) {
		main_left_listView.setFocusIndex(focusIndex);
	}

	GifDrawable gifDrawable = null;

	private void showGif(String path) {
		try {
			// The previous drawable is recycled before it is replaced, releasing its decoded
			// frames.
			if (gifDrawable != null) {
				gifDrawable.recycle();
				gifDrawable = null;
			}
			gifDrawable = new GifDrawable(getActivity().getAssets(),
					(path + ".gif"));
			imageView.setImageDrawable(gifDrawable);
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException for the GIF falls back to a JPG of the same base name: base p tries
			// p.gif, then p.jpg.
			Bitmap bitmap = Utils.getImageFromAssetsFile(getActivity(), path
					+ ".jpg");
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup containe,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_main_char, containe, false);
		tv = (TextView) v.findViewById(R.id.fragment_main_char_exp_tv);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (imageView != null) {
			imageView.destroyDrawingCache();
			imageView = null;
		}
	}

	@Override
	public void initChildView(View rootView) {
		initView(rootView);
		// Each label becomes a MoreDownLoadData with only its file name set, which the category
		// click reads back into tv.
		for (String eName : eNames) {
			MoreDownLoadData data = new MoreDownLoadData();
			data.setFileName(eName);
			leftList.add(data);
		}
		adapter.refresh(leftList);
		initData();
	}

	@Override
	public void stopPlay(int position) {
		System.out.println("CharExpFragment");
	}

	@Override
	public void startPlay(int position) {

	}

	@Override
	public void initChildData() {
		initData();
	}

	@Override
	public void refreshExp(Context context, Intent intent) {

	}

	public void queryExp(String type, String name) {

	}

}
