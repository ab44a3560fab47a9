/*
 * Base for the collection pages: onCreateView gets the Dao instance, builds the delete dialog,
 * inflates the frame, chooses the empty-state image from the host activity's class name and stacks
 * the subclass view under a shadow overlay. Only then does it call initChildView, so subclasses
 * can use dao and updateDialog there. appInner sets up sharing to QQ or WeChat in floating mode.
 */
package com.zenberix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.activity.BaseFragmentActivity;
import com.zenberix.activity.FloatingActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.util.Constants;
import com.zenberix.util.Share;
import com.zenberix.view.SharePopupWindow;
import com.zenberix.view.UpdateDialog;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public abstract class CollectFragment extends Fragment implements
		BaseFragmentActivity.OnPageScroll, BaseFragmentActivity.ViewSwitch {
	private View rootView;
	private RelativeLayout share_layout;
	public Dao dao;
	public UpdateDialog updateDialog; // 删除时的提示框
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dao = Dao.getInstance(getActivity());
		// getParent is non-null only for an activity embedded in another; the dialog and the name
		// check then use the outer activity.
		act = getActivity().getParent();
		if (act == null) {
			act = getActivity();
		}
		// getLocalClassName drops the app package prefix, so a class in a subpackage keeps that
		// part and won't equal the names below.
		String actName = act.getLocalClassName();
		updateDialog = new UpdateDialog(act);
		updateDialog.setText("确定要删除此图片?");
		rootView = inflater.inflate(R.layout.collect_fragment_main_frame,
				container, false);
		collect_empty_iv = (ImageView) rootView
				.findViewById(R.id.collect_empty_iv);
		if ("CollectActivity".equals(actName))
			collect_empty_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.exp_collect_empty));
		else if ("HistoryActivity".equals(actName))
			collect_empty_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.exp_history_empty));
		share_layout = (RelativeLayout) rootView
				.findViewById(R.id.collect_fragment_main_frame_content);
		// The subclass view goes in first, so the shadow layer added next is drawn above it.
		share_layout.addView(getView(inflater, container, savedInstanceState));
		share_layout.addView(View.inflate(getActivity(), R.layout.shadow_text,
				null));
		initView(rootView); // 预留一个借口 给子类初始化
		return rootView;

	}

	private ImageView collect_empty_iv;
	private Activity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // 告诉 FragmentActivity，Fragment需要加载Menu
	}

	public abstract View getView(LayoutInflater inflater, ViewGroup containe,
			Bundle savedInstanceState);

	private void initView(View rootView) { // 调用子类的初始化页面
		initChildView(rootView);
	}

	public abstract void initChildView(View rootView);

	public void appInner(MoreDownLoadData leftData,
			MoreDownLoadData data, View v, UMImage umImage, boolean isChar) {
		boolean isVisible = false;
		boolean isQQ = false;
		boolean isWx = false;
		if (!MainActivity.floatingView) {
			isVisible = true;
		} else {
			isVisible = false;
			// endsWith is called on the literal, so this holds when pkgName equals the full
			// package name or is any tail of it.
			if ("com.tencent.mobileqq".endsWith(FloatingActivity.pkgName)) {
				isQQ = true;
			} else if ("com.tencent.mm".endsWith(FloatingActivity.pkgName)) {
				isWx = true;
			}
		}
		Share share = new Share(leftData, getActivity(),
				new SharePopupWindow(getActivity()), v, data, isVisible,
				isChar, Dao.getInstance(getActivity()));
		// Outside floating mode neither flag is set, and nothing is called on the Share beyond its
		// constructor.
		if (isQQ) {
			if ("sound".equals(data.getType())) {
				share.MusicToQQ();
			} else {
				share.QQshareSetContent(umImage);
			}
		} else if (isWx) {
			if ("sound".equals(data.getType())) {
				share.MusicToWx();
			} else {
				if (!isChar) {
					share.WxshareSetContent(data.getPath() + data.getFileName(),
							".jpg");
				} else {
					// Char shares point at the temp file the subclasses copied the GIF to, passed
					// without its extension.
					share.WxshareSetContent(Constants.SDCARD_PATH
							+ "emoticon_data/" + "symbol" + "/temp",
							"gif");
				}
			}
		}
	}

	public void visibility(View view, List<MoreDownLoadData> list) {
		if (view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void inVisibility(View view, List<MoreDownLoadData> list,
			String table, String type) {
		// Hides the view when the list is null, or when it is empty and the view is still visible;
		// a non-empty list leaves it as it is.
		if (list == null || (list.size() == 0 && view != null
				&& view.getVisibility() == View.VISIBLE)) {
			view.setVisibility(View.GONE);
		}
	}

}
