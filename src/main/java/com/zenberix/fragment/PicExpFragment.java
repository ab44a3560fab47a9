/*
 * Shows the picture emoticon packs stored on the device: a left list of packs (leftList) and a
 * grid of the selected pack's files, with the chosen file played as a GIF above the grid. onCreate
 * reads the saved pack order and the "CATLOG" type and may offer to turn on the floating window.
 * initChildView wires the views and asks the parent to load the pack folder with handler; the
 * result is reordered by orderExp before the pack at index is loaded. refreshExp handles add,
 * delete, query and reorder broadcasts, keeping leftList, the "order_exp1" preference and the
 * focused pack in step. Share and collect act on the GIF currently shown.
 */
package com.zenberix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.activity.R;
import com.zenberix.activity.SetActivity;
import com.zenberix.adapter.PicExpGridViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.Constants;
import com.zenberix.util.ShowGif;
import com.zenberix.util.Utils;
import com.zenberix.view.FloatingView;
import com.zenberix.view.UpdateDialog;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 表情精选
 *
 */
public class PicExpFragment extends MainFragment {

	private View view;
	private TextView tv;
	private GridView gridView;
	private PicExpGridViewAdapter gridViewAdapter;
	UpdateDialog updateDialog;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<MoreDownLoadData> list = (List<MoreDownLoadData>) msg.obj;
			leftList.addAll(list);
			if(isNull(leftList)){
				inVisibility(view,leftList);
			}else{
				orderExp();
				adapter.notifyDataSetChanged();
				initData();
			}
		}
	};
	
	private RelativeLayout gif_show_layout;
	/**
	 * Height of the GIF area from its layout params, read once and passed to ShowGif on every
	 * display.
	 */
	private float showHeight;
	private GifImageView imageView = null;//gif动画区域
	/**
	 * Files of the selected pack; grid click positions index straight into it.
	 */
	private List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();

	private String cType = "";
	/**
	 * Pack loaded by the no-argument initData; queryExp moves it, and it starts at the first pack.
	 */
	private int index = 0;
	GifDrawable gifDrawable = null;
	MoreDownLoadData gifData = null;//右侧gif数据
	MoreDownLoadData leftData = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 表示该Fragment需要处理menu事件
		setHasOptionsMenu(true);
		// The dialog appears only while "isOpened" is unset, and that flag is written a few steps
		// below, so it is offered once.
		boolean open = helper.getBooleanShared("open");
		updateDialog = new UpdateDialog(getActivity());
		updateDialog.setText("是否开启悬浮窗口?");
		if(!helper.getBooleanShared("isOpened")){
			updateDialog.show();
		}
		if(open){
			FloatingView.floatApp = true;
		}
		// Comma-separated package names written by writeOrder and applied by orderExp.
		buffer = helper.getStringShared("order_exp1");
		helper.setBooleanShared("isOpened", true);
		System.out.println("bufferbuffer" + FloatingView.floatApp);
		Bundle bundle = getArguments();
		// Type 1 (the default) is picture, 2 sound and 3 symbol.
		position = bundle.getInt("CATLOG", 1);
		if (position == 1) {
			cType = "picture";
		} else if (position == 2) {
			cType = "sound";
		} else if (position == 3) {
			cType = "symbol";
		}
		updateDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				startActivity(new Intent(getActivity(),SetActivity.class));
			}
		});
		updateDialog.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//用来回收bitmap内存
		if(imageView != null){
			imageView.destroyDrawingCache();
			imageView = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void initChildView(View view) {
		imageView = (GifImageView)view.findViewById(R.id.gif_show);
		gif_show_layout = (RelativeLayout) view.findViewById(R.id.gif_show_layout);
		showHeight = gif_show_layout.getLayoutParams().height;
		gridView = (GridView) view.findViewById(R.id.fragment_main_exp_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViewAdapter = new PicExpGridViewAdapter(getActivity(), null, position,gridView);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
		main_left_listView.setOnItemClickListener(itemClickListener);
		// The picture pack folder under Constants.SDCARD_PATH; handler is passed so the loaded
		// packs come back through handleMessage.
		String path = Constants.SDCARD_PATH+"emoticon_data/"+"picture"+"/";//表情包路径
		super.initData(path,"picture", handler);
		shareBtn.setOnClickListener(clickListener);
		collect_btn.setOnClickListener(clickListener);
	}
	
	protected void setFocusIndex(int focusIndex) {
		main_left_listView.setFocusIndex(focusIndex);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if(list != null){
				// Highlights the tapped cell and plays that file, with the path and file name
				// joined.
				gridViewAdapter.setIndex(position);
				gifData = list.get(position);
				ShowGif.showGif(gifData.getPath()+gifData.getFileName(),gifDrawable,imageView,showHeight);
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
			// An out-of-range position falls back to the first pack.
			if(pos < 0 || pos > leftList.size()){
				pos = 0;
			}
			setFocusIndex(pos);
			leftData = leftList.get(pos);
			if(leftData != null){
				try {
					String name = leftData.getPkgName();
					tv.setText(leftData.getFileName());
					// A pack's files sit in a folder named by its package name under the pack's
					// path.
					initData(leftData.getPath()+name+"/","","picture");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
	}};
	
	private void initData(String path,String lastName,String type) throws FileNotFoundException {
		list = Utils.getFolder(path,lastName,type);
		// Each load resets the highlight to the first cell, then shows the first file or hides the
		// views when the pack is empty.
		gridViewAdapter.setIndex(0);
		gridViewAdapter.refresh(list);
		if(isNull(list)){
			inVisibility(view,leftList);
		}else{
			gifData = list.get(0);
			ShowGif.showGif(gifData.getPath()+gifData.getFileName(),gifDrawable,imageView,showHeight);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(gifData != null){
				switch (v.getId()) {
				case R.id.share_btn:
					// The shared file is the shown file name plus ".gif".
					UMImage umImage = new UMImage(getActivity(),new File(gifData.getPath()+gifData.getFileName()+".gif"));
					appInner(leftData,gifData, v, umImage,false,dao);
					break;
				case R.id.collect_btn:
					if(gifData == null){
						Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
					}else{
						// The collected file takes its pack's id; insertCollectData returns a
						// positive value on success and -2 when already collected, and anything
						// else counts as failure.
						gifData.setId(leftData.getId());
						long resouce = dao.insertCollectData(gifData, "collect_info");
						System.out.println("resouce = " + resouce);
						if(resouce > 0){
							Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_LONG).show();
						}else if(resouce == -2){
							Toast.makeText(getActivity(), "已存在收藏列表", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_LONG).show();
						}
					}
					
					break;
				default:
					break;
				}
			}		
		}
	};
	
	private void showSize(){
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_exp, container, false);
		tv = (TextView) view.findViewById(R.id.fragment_main_exp_tv);
		return view;
	}

	@Override
	public void stopPlay(int position) {
		
	}

	@Override
	public void startPlay(int position) {
		
	}

	@Override
	public void initChildData() {
		initData();
	}
	
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
	/**
	 * Loads the pack at index, or hides the views when no pack exists.
	 */
	private void initData(){
		if(isNull(leftList)){
			inVisibility(view,leftList);
		}else{
			leftData = leftList.get(index);
			try {
				String name = leftData.getPkgName();
				tv.setText(leftData.getFileName());
				initData(leftData.getPath()+name+"/","","picture");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void orderExp(){
		// The saved order is applied only when it holds more than one name and exactly as many as
		// leftList; it is applied by position, not by matching names.
		String[] name = buffer.split(",");
		int size = leftList.size();
		MoreDownLoadData data;
		if(name.length > 1){
			if(name.length == size){
				for(int i = 0;i < size;i++){
					data = leftList.get(i);
					data.setPkgName(name[i]);
					// The display name is the part after the first underscore and the id the part
					// before it, e.g. "12_cat" gives "cat" and 12.
					data.setFileName(name[i].substring(name[i].indexOf("_") + 1));
					data.setId(Integer.parseInt(name[i].substring(0, name[i].indexOf("_"))));
				}
			}				
		}
	}

	@Override
	public void refreshExp(Context context, Intent intent) {
		MoreDownLoadData data = (MoreDownLoadData) intent
				.getSerializableExtra("tabObj");
		String type = intent.getStringExtra("type");
		String name = intent.getStringExtra("name");
		String active = intent.getStringExtra("active");
		String order = intent.getStringExtra("order");
		// Only picture items are handled here; an added pack is skipped if one with the same file
		// name exists, otherwise it is appended and the order saved.
		if (data != null && "picture".equals(data.getType())) {
			if ("add".equals(active)) {
				visibility(view,leftList);
				boolean isExist = false;
				for(MoreDownLoadData orderData : leftList){
					if(orderData.getFileName().equals(data.getFileName())){
						isExist = true;
						break;
					}
				}
				System.out.println("isExist = " + isExist);
				if(!isExist){
					leftList.add(data);
					writeOrder();
				}
			} else if ("del".equals(active)) {
				@SuppressWarnings("unchecked")
				List<MoreDownLoadData> del = (List<MoreDownLoadData>) intent
						.getSerializableExtra("list");
				// The broadcast carries the whole remaining list, which replaces leftList.
				leftList = del;
				inVisibility(view,leftList);
				System.out.println("del = ");
			}
			adapter.refresh(leftList);
		} else if("query".equals(active)){
			// A query selects the pack whose file name matches.
			queryExp(type, name);
		} else if("picture".equals(type) && "order1".equals(order)){
			@SuppressWarnings("unchecked")
			List<MoreDownLoadData> orderData = (List<MoreDownLoadData>) intent
			.getSerializableExtra("list");
			// A reorder replaces leftList and keeps focus on the pack being shown by finding its
			// file name, then reloads that pack's files.
			leftList = orderData;
			if(leftData != null){
				int size = leftList.size();
				for(int i = 0;i < size;i++){
					MoreDownLoadData downLoadData = leftList.get(i);
					if(downLoadData.getFileName().equals(leftData.getFileName())){
						setFocusIndex(i);
						try {
							initData(leftData.getPath()+downLoadData.getPkgName()+"/","","picture");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			adapter.refresh(leftList);
		}
	}
	
	private void writeOrder(){
		// Joins package names with commas and no trailing comma, e.g. "3_a" and "7_b" give
		// "3_a,7_b", the form orderExp splits.
		int size = leftList.size();
		write = new StringBuffer();
		MoreDownLoadData data; 
		for(int i = 0;i < size;i++){
			data = leftList.get(i);
			write.append(data.getPkgName());
			if(i+1 == size){
				break;
			}
			write.append(",");
		}
		helper.setStringShared("order_exp1", write.toString());
	}

	public void queryExp(String type, String name) {
		int size = leftList.size();
		// Only queries for this fragment's type act, and the first pack with that file name
		// becomes index and is loaded.
		if(cType.equals(type) && size > 0){
			for(int i = 0;i < size;i++){
				MoreDownLoadData data = leftList.get(i);
				if(name.equals(data.getFileName())){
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
