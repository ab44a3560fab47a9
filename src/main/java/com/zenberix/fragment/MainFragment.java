/*
 * Abstract base for the main emoticon tab pages. onCreateView inflates a shared frame, puts the
 * subclass's own view from getView into its right-hand panel, wires the left list, buttons and
 * footer, and then hands off to initChildView. A receiver for the refresh, query and order
 * broadcasts maps a type extra to a pager page and passes every intent to the subclass's
 * refreshExp. initData lists files on a worker thread and hands them to a handler the subclass
 * supplies. The buttons open other screens, either normally or inside the floating tab group, and
 * appInner sends a share to one of two messaging targets.
 */
package com.zenberix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.activity.AppActivity;
import com.zenberix.activity.CollectActivity;
import com.zenberix.activity.FeedActivity;
import com.zenberix.activity.FirstGroupTab;
import com.zenberix.activity.FloatingActivity;
import com.zenberix.activity.HistoryActivity;
import com.zenberix.activity.MainActivity;
import com.zenberix.activity.MoreExpActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.MainLeftExpAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.util.Constants;
import com.zenberix.util.Share;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.Utils;
import com.zenberix.view.CustomListView;
import com.zenberix.view.SharePopupWindow;
import com.umeng.socialize.media.UMImage;

import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply getView, initChildView, initChildData, refreshExp and the play controls. The
 * widgets and leftList are public so that subclasses and adapters can use what initView sets up.
 */
@SuppressLint("NewApi")
public abstract class MainFragment extends Fragment {
	public CustomListView main_left_listView;
	public MainLeftExpAdapter adapter;
	public List<MoreDownLoadData> leftList = new LinkedList<MoreDownLoadData>();
	private ImageView fragment_main_frame_collect,fragment_main_frame_history;
	public TextView main_more_exp_tv, main_more_talk_tv,main_more_app_tv;
	public Button collect_btn, shareBtn;
	public ImageView imageView1;
	public ImageView list_top_iv, list_bottom_iv;
	public View footer;
	public static int EXP_TYPE = 0;
	/**
	 * Sent as the "type" extra to every screen launched below; nothing in this class assigns it.
	 */
	public int position;
	Dao dao;
	
	private View rootView;

	private String path = "";// 文件夹路径
	public int SELECT_TYPE = 1;

	SharePopupWindow popupWindow;
	SharedPreferencesHelper helper;
	public String gifPath = "";

	StringBuffer write;
	String buffer = "";
	/**列表是否正在滚动*/
	boolean scr = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The Dao and the views are looked up again each time the view is recreated, while
		// popupWindow and helper come from onCreate and live as long as the fragment.
		dao = Dao.getInstance(getActivity());
		rootView = inflater.inflate(R.layout.fragment_main_frame, container,
				false); // 解析引入的内容
		main_more_exp_tv = (TextView) rootView
				.findViewById(R.id.main_more_exp_tv);
		RelativeLayout relativeLayout =(RelativeLayout) rootView.findViewById(R.id.fragment_main_frame_right);
		// The subclass view is added before the shadow overlay, so the overlay draws on top of it.
		// initView runs after both are added, so initChildView can find the subclass's views
		// through rootView.
		relativeLayout.addView(getView(inflater, container, savedInstanceState));
		relativeLayout.addView(View.inflate(getActivity(), R.layout.shadow_text, null));
		initView(rootView); // 加载布局
		// Registered at the first view creation and unregistered in onDestroy; a view created again
		// keeps that one receiver.
		registBroadCastReceiver();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popupWindow = new SharePopupWindow(getActivity());
		helper = new SharedPreferencesHelper(getActivity());
		this.setHasOptionsMenu(true);// menu
	}

	private void registBroadCastReceiver() {
		// A second call would replace the field with a new receiver, and onDestroy unregisters
		// only the one held in the field.
		if (onRefreshTabRecver != null) return;
		onRefreshTabRecver = new OnRefreshTabRecver();
		IntentFilter refreshFilter = new IntentFilter(
				"com.duole.broadcast.REFRESHTAB");
		refreshFilter.addAction("com.duole.broadcast.QUERYTAB");
		refreshFilter.addAction("com.duole.broadcast.ORDER");
		getActivity().registerReceiver(onRefreshTabRecver, refreshFilter);
	}

	public abstract View getView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	private OnRefreshTabRecver onRefreshTabRecver;

	public class OnRefreshTabRecver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or unknown type keeps index 0, the picture page; for example "symbol"
			// gives 2.
			int index = 0;
			String type = intent.getStringExtra("type");
			if ("picture".equals(type)) {
				index = 0;
			} else if ("sound".equals(type)) {
				index = 1;
			} else if ("symbol".equals(type)) {
				index = 2;
			}
			String active = intent.getStringExtra("active");
			// Only an active extra of "query" moves the pager, and the cast needs the host to be
			// MainActivity. Other broadcasts reach refreshExp without changing the page.
			if ("query".equals(active)) {
				((MainActivity) getActivity()).viewPager.setCurrentItem(index);
			}
			refreshExp(context, intent);
		}

	}

	public abstract void refreshExp(Context context, Intent intent);

	public abstract void startPlay(int position);

	public abstract void stopPlay(int position);

	public void initData(final String dir, final String type,
			final Handler handler) {
		// Utils.listPath runs off the UI thread; the result arrives at the caller's handler as
		// msg.obj with what 0, so that handler's code runs on the handler's own thread.
		new Thread() {
			public void run() {
				List<MoreDownLoadData> list = Utils.listPath(dir, type);
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 0;
				handler.sendMessage(msg);
			};
		}.start();
	}

	public abstract void initChildData();

	private void initView(View rootView) {
		main_left_listView = (CustomListView) rootView
				.findViewById(R.id.main_left_listView);
		list_top_iv = (ImageView) rootView.findViewById(R.id.list_top_iv);
		list_bottom_iv = (ImageView) rootView.findViewById(R.id.list_bottom_iv);
		// Tapping the footer opens MoreExpActivity for the current position.
		footer= View.inflate(getActivity(), R.layout.fragment_main_left_list_view_footer, null);
		main_left_listView.addFooterView(footer);
		main_left_listView .setVerticalScrollBarEnabled(true);// 右侧滚动条
		collect_btn = (Button) rootView.findViewById(R.id.collect_btn);
		shareBtn = (Button) rootView.findViewById(R.id.share_btn);
		shareBtn.setGravity(Gravity.CENTER);
		fragment_main_frame_collect=(ImageView) rootView.findViewById(R.id.fragment_main_frame_collect);
		fragment_main_frame_history=(ImageView) rootView.findViewById(R.id.fragment_main_frame_history);
		main_more_app_tv = (TextView) rootView.findViewById(R.id.main_more_app_tv);
		main_more_talk_tv = (TextView) rootView.findViewById(R.id.main_more_talk_tv);
		// The adapter is built on leftList itself, so subclasses that change leftList must notify
		// the adapter for the list to redraw.
		adapter = new MainLeftExpAdapter(getActivity(), leftList,
				main_left_listView);
		main_left_listView.setAdapter(adapter);
		main_left_listView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The idle case has no break and runs on into the fling case, so both
						// clear scr; only idle also hides the two indicators.
						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							list_top_iv.setVisibility(View.GONE);
							list_bottom_iv.setVisibility(View.GONE);
							scr = false;

						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							scr = false;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							scr = true;
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
		main_left_listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press shows the top and bottom indicators. On release they are hidden at once
				// unless a touch scroll is under way, in which case the idle scroll state hides
				// them later.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					list_top_iv.setVisibility(View.VISIBLE);
					list_bottom_iv.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					if (scr == false) {
						list_top_iv.setVisibility(View.GONE);
						list_bottom_iv.setVisibility(View.GONE);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles item clicks.
				return false;
			}
		});

		main_more_exp_tv.setOnClickListener(clickListener);
		main_more_talk_tv.setOnClickListener(clickListener);
		 main_more_app_tv.setOnClickListener(clickListener);
		 fragment_main_frame_history.setOnClickListener(clickListener);
		
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MoreExpActivity.class);
				intent.putExtra("type", position);
				startActivity(intent);
			}
		});
		
		fragment_main_frame_collect.setOnClickListener(clickListener);
		initChildView(rootView);
	}

	public abstract void initChildView(View rootView);
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The "float" extra on the host activity's intent decides whether collect and history
			// open inside the floating tab group or as normal activities.
			boolean floatApp=getActivity().getIntent().getBooleanExtra("float", false);
			Intent intent=null;
			switch (v.getId()) {
			case R.id.fragment_main_frame_collect:
				intent = new Intent(getActivity(),
						CollectActivity.class);
				intent.putExtra("type", position);
				intent.putExtra("tab", "collect_info");
				isFloat(floatApp,intent);
				break;
			case R.id.fragment_main_frame_history:
				intent = new Intent(getActivity(),
						HistoryActivity.class);
				intent.putExtra("type", position);
				intent.putExtra("tab", "exp_history_info");
				isFloat(floatApp,intent);
				break;
			case R.id.main_more_exp_tv:
				intent = new Intent(getActivity(),
						MoreExpActivity.class);
				intent.putExtra("type", position);
				// Request code 0; a result code of 1 from this screen is turned into a query
				// broadcast in onActivityResult.
				startActivityForResult(intent, 0);
				break;
			case R.id.main_more_app_tv:
				startActivity(new Intent(getActivity(), AppActivity.class));
				break;
			case R.id.main_more_talk_tv:
				startActivity(new Intent(getActivity(),
						FeedActivity.class));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registBroadCastReceiver; it is done in onDestroy rather than onDestroyView
		// because the receiver outlives view recreation.
		getActivity().unregisterReceiver(onRefreshTabRecver);
	}

	public boolean isNull(List<MoreDownLoadData> list) {
		// Null and empty lists are treated alike.
		return list ==null ||list.size() ==0;
	}
	
	/**判断当前的页面是否是悬浮窗显示页面*/
	private void isFloat(boolean floatApp,Intent intent){
		// In floating mode the target activity is started through the group's LocalActivityManager
		// under the id "SecondActivity", and its decor view replaces the group's content instead
		// of opening a new window.
		if(floatApp){
			intent.putExtra("float",true);
			//将View显示在悬浮窗
			Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SecondActivity", intent);
			View view = w.getDecorView();
			FirstGroupTab.group.replaceView(view);
		}else {
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The type, name and active extras are forwarded unchanged as a QUERYTAB broadcast. This
		// fragment's own receiver, and any other registered one, then switches the pager when
		// active is "query".
		if (1 == resultCode) {
			String type = data.getStringExtra("type");
			String name = data.getStringExtra("name");
			String active = data.getStringExtra("active");
			
			Intent intent = new Intent("com.duole.broadcast.QUERYTAB");
			intent.putExtra("type", type);
			intent.putExtra("name", name);
			intent.putExtra("active", active);
			getActivity().sendBroadcast(intent);
			
		}
	}

	/**
	 * 分享回调接口
	 */
	public interface OnShareCallBack {
		public void onShare();
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup belongs to the destroyed view hierarchy, so it is dismissed here rather than
		// in onDestroy.
		popupWindow.dismiss();
	}
	
	public void appInner(MoreDownLoadData leftData,
			MoreDownLoadData data,View v, UMImage umImage, boolean isChar,Dao dao) {
		// Outside floating mode the Share is built with isVisible true and no direct send happens
		// here. In floating mode the target is chosen from FloatingActivity.pkgName, and a match
		// is found when it is a suffix of one of the two literal package names.
		boolean isVisible = true, isQQ = false, isWx = false;
		if (!MainActivity.floatingView) {// 隐藏
			isVisible = true;
		} else {// 表情分享时判断微信和QQ
			isVisible = false;
			if ("com.tencent.mobileqq".endsWith(FloatingActivity.pkgName)) {// QQ
				isQQ = true;
			} else if ("com.tencent.mm".endsWith(FloatingActivity.pkgName)) {
				isWx = true;
			}
		}
		Share share = new Share(leftData, getActivity(), popupWindow,v, data, isVisible,isChar,dao);
		if (isQQ) {
			// Sound items are sent as music. Other items are sent as an image, to the first target
			// through umImage and to the second as a file path.
			if ("sound".equals(data.getType())) {
				share.MusicToQQ();
			} else {
				share.QQshareSetContent(umImage);
			}
		} else if (isWx) {
			if ("sound".equals(data.getType())) {
				share.MusicToWx();
			} else if (!isChar) {
				share.WxshareSetContent(data.getPath()
						+ data.getFileName(), ".jpg");
			} else {
				share.WxshareSetContent(Constants.SDCARD_PATH
						+ "emoticon_data/" + "symbol" + "/temp", ".gif");
			}
		}
	}
	
	public void visibility(View view,List<MoreDownLoadData> leftList){
		// Makes a non-null view visible if it is not already; the list argument plays no part.
		if (view!=null&&view.getVisibility()!=View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void inVisibility(View view,List<MoreDownLoadData> leftList){
		// Hides the view only when the list is non-null and empty, so a null list leaves it as it
		// is.
		if (leftList!=null&&leftList.size()==0&&view!=null&&view.getVisibility()==View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}
}
