/*
 * Shows the downloaded picture or sound packs in a drag-sortable list whose order is saved in
 * preferences and announced to other screens. onCreateView reads the CATLOG argument, picks the
 * folder and preference key, and starts a background listing. The handler receives that list,
 * shows or hides the empty-state image through ManageExpActivity, reapplies any saved order and
 * rebuilds the adapter. A drop writes the new order and sets a flag, and onPause then broadcasts
 * the order with the list.
 */
package com.zenberix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenberix.activity.ManageExpActivity;
import com.zenberix.activity.R;
import com.zenberix.adapter.ManageListViewAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.mobeta.android.dslv.DragSortListView;
import com.zenberix.util.Constants;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.Utils;
import com.zenberix.view.UpdateDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManageExpFragment extends Fragment {
	private DragSortListView listView;
	/**
	 * 1 for pictures and 2 for sounds; it ends both the preference key "order_exp" and the
	 * broadcast's "order" extra.
	 */
	private int content;
	
	private ManageListViewAdapter adapter;
	private List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();
	private SharedPreferencesHelper helper;
	private ImageView manager_iv;
	int position;
	private StringBuffer buffer;
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// The item is read at its old index before being removed and inserted at to, so moving
			// from 0 to 2 in a, b, c gives b, c, a.
			MoreDownLoadData item = (MoreDownLoadData) adapter.getItem(from);
			
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
			
			orderExp();
			isOrder = true;
		}
	};
	
	/**
	 * Joins every item's pkgName with commas and saves the result under "order_exp" plus content;
	 * for example "1_a", "2_b" and "3_c" are stored as "1_a,2_b,3_c".
	 */
	private void orderExp(){
		int size = list.size();
		buffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			MoreDownLoadData data = list.get(i);
			buffer.append(data.getPkgName());
			// Stops before the last separator, so the string has no trailing comma.
			if (i+1 == size) break;
			buffer.append(",");
		}
		helper.setStringShared("order_exp"+content, buffer.toString());
		System.out.println("buffer = "+buffer.toString());
	}
			
	/**
	 * A removal only takes the item out of the adapter; it does not rewrite the saved order or set
	 * isOrder.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		
		@Override
		public void remove(int position) {
			// delete the list item at position
			adapter.remove(adapter.getItem(position));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new SharedPreferencesHelper(getActivity());
	}

	private View rootView;
	public UpdateDialog updateDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		updateDialog=new UpdateDialog(getActivity());
		updateDialog.setText("确定要删除此表情包?");
		
		// getArguments must carry CATLOG; 5 selects sounds and any other value selects pictures.
		position = bundle.getInt("CATLOG");
		rootView = inflater.inflate(R.layout.fragment_manage_exp_listview, container, false);
		listView =(DragSortListView) rootView.findViewById(R.id.listView);
		manager_iv = (ImageView) rootView.findViewById(R.id.manager_iv);
		
		listView.setDropListener(onDrop);
		listView.setRemoveListener(onRemove);
		listView.setDragScrollProfile(ssProfile);
		
		// The list is empty at this point, so the screen shows nothing until the handler rebuilds
		// the adapter with the loaded data.
		referAdapater();
		String type = "picture";
		content = 1;
		if (position == 5) {
			content = 2;
			type = "sound";
		}
		initData(Constants.SDCARD_PATH+"emoticon_data/"+type+"/", type);
		
		return rootView;
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A listing that arrives after the screen was left is dropped.
			if (getActivity() == null) return;
			list = (List<MoreDownLoadData>) msg.obj;
			// The empty-state image is shown for an empty listing and hidden otherwise, and the
			// host must be ManageExpActivity.
			if(list.size()==0){
				((ManageExpActivity)getActivity()).visibility(manager_iv);
			}else{
				((ManageExpActivity)getActivity()).inVisibility(manager_iv);
			}
			order();
			referAdapater();
		};
	};
	
	private void initData(final String dir, final String type){
		new Thread(){
			public void run() {
				List<MoreDownLoadData> list = Utils.listPath(dir,type);
				Message msg = Message.obtain();
				msg.obj = list;
				handler.sendMessage(msg);
			};
		}.start();
	};
	
	private boolean isOrder = false;
	@Override
	public void onPause() {
		super.onPause();
		// The order is broadcast only after at least one drop, so leaving without dragging sends
		// nothing.
		if (isOrder) {
			sendOderBroadcast();
		}
		
		System.out.println("ManageExpFragment onPause");
	}
	
	private void referAdapater(){
		adapter = new ManageListViewAdapter(getActivity(), R.layout.activity_main_manage_exp_item, list, updateDialog,manager_iv,listView);
		listView.setAdapter(adapter);
	}
	
	private void sendOderBroadcast(){
		String type = "";
		// Position 4 maps to picture and 5 to sound; any other value leaves type empty.
		if (position == 4) {
			type = "picture";
		} else if(position == 5){
			type = "sound";
		}
		
		Intent intent = new Intent("com.duole.broadcast.ORDER");
		intent.putExtra("order", "order" + content);
		intent.putExtra("type", type);
		intent.putExtra("list", (Serializable)list);
		getActivity().sendBroadcast(intent);
	
	}
	
	/**
	 * Applies the saved order by overwriting the fields of the items in place. It is skipped when
	 * nothing is saved or when the saved count differs from the list size, for example three saved
	 * names against four files.
	 */
	private void order(){
		String str=helper.getStringShared("order_exp"+content);
		 String[] name = str.split(",");
		 int size = list.size();
		System.out.println("buffer = "+str);
		if (str.equals("")||name.length!=size) {// 若没排序，直接返回不排序
			return;
		}
		for (int i = 0; i < size; i ++) {// 添加排序后数据
			MoreDownLoadData data = list.get(i);
			// Renames the items in place rather than moving them. The id is the part before the first
			// "_" in the saved name and fileName the text after it, for example "12_cat" gives 12 and "cat".
			data.setPkgName(name[i]);
			data.setId(Integer.parseInt(name[i].substring(0, name[i].indexOf("_"))));
			data.setFileName(name[i].substring(name[i].indexOf("_")+1));
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private DragSortListView.DragScrollProfile ssProfile =
        new DragSortListView.DragScrollProfile() {
               @Override
		public float getSpeed(float w, long t) {
                       // Beyond 80% of the edge zone the speed is the item count divided by 0.001,
                       // so 20 items give 20000. Below that it grows linearly, so w of 0.5 gives
                       // 5.
                       if (w > 0.8f) {
                               // Traverse all views in a millisecond
                        	   return ((float) adapter.getCount()) / 0.001f;
                       } else {
                               return 10.0f * w;
                       }
               }
       };
}
