/*
 * Manages downloaded expression packages: each row shows a package's file name and thumbnail, plus
 * a delete area. Tapping the delete area stores that row's item and shows a confirmation dialog.
 * Confirming deletes the package directory on a background thread, then posts to the main-thread
 * handler. The handler removes the item, updates the activity's empty-state view, redraws,
 * broadcasts the change and deletes the database record. Row and thumbnail sizes are computed once
 * in the constructor from the screen height and shared by all rows. Thumbnails load through
 * LocalImageLoader and are matched back to rows by path tags.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.ManageExpActivity;
import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.util.LocalImageLoader;
import com.zenberix.download.FileUtil;
import com.zenberix.view.UpdateDialog;

import java.io.Serializable;
import java.util.List;

public class ManageListViewAdapter extends ArrayAdapter implements LocalImageLoader.LoadBitmapCallBack{
	private int resource;
	private List<MoreDownLoadData> list;
	private Context context;
	/**
	 * Passed to ManageExpActivity.visibility when the list becomes empty, and to inVisibility
	 * otherwise.
	 */
	private ImageView manager_iv;
	UpdateDialog updateDialog;
	/**
	 * Holds the pending item between the delete tap and the dialog's OK.
	 */
	MoreDownLoadData downLoadData;
	private LayoutInflater listContainer;   
	private Dao dao;
	private ListView listView;
	private LocalImageLoader localImageLoader;

	//设置监听初始化
	private View.OnClickListener clickListener =    new View.OnClickListener() {      
		// Serves three ids: a row's delete area plus the dialog's OK and cancel buttons, which the
		// constructor wires to this same listener.
		@Override   
		public void onClick(View v) {   
			switch (v.getId()) {
				case R.id.manager_del_layout:
					downLoadData = (MoreDownLoadData) v.getTag();
					updateDialog.show();
					break;
				case R.id.pop_ok:
					updateDialog.dismiss();
					// The item confirmed now, kept from a later delete tap that overwrites the field.
					final MoreDownLoadData downLoadData = ManageListViewAdapter.this.downLoadData;
					new Thread(){
						@Override
						public void run() {
							//删除文件
							final boolean del = FileUtil.deleteDirectory(downLoadData.getPath()+downLoadData.getPkgName());
							// The list and views may only be touched on the handler's thread, not
							// on this worker.
							handler.post(new Runnable() {
								public void run() {
									// If deletion fails, nothing else changes: the item stays
									// listed, no broadcast is sent and the database row is kept.
									if(del){
										// The adapter's list is the same one given to
										// ArrayAdapter, so both stay in step.
										list.remove(downLoadData);
										// Checked after removal, so deleting the last package
										// switches the activity to its empty state.
										if(list.size() == 0){
											((ManageExpActivity)context).visibility(manager_iv);
										}else{
											((ManageExpActivity)context).inVisibility(manager_iv);
										}
										refresh(list);
										//发送删除广播
										Intent intent = new Intent("com.duole.broadcast.REFRESHTAB");
										intent.putExtra("tabObj", downLoadData);
										// The cast succeeds only for a Serializable list
										// implementation such as ArrayList.
										intent.putExtra("list", (Serializable)list);
										// Receivers get the removed item, the remaining list and
										// the action "del".
										intent.putExtra("active", "del");
										context.sendBroadcast(intent);
										//删除数据库表信息
										dao.deleteByFileName(downLoadData);
									}
								}});
						}
					}.start();
					break;
				case R.id.pop_cancel:
					updateDialog.dismiss();
					break;
				}
			}  
	};
	/**
	 * Bound to the Looper of the thread that constructs the adapter; field initialisers run before
	 * the constructor body.
	 */
	Handler handler = new Handler();

	public ManageListViewAdapter(Context context, int resource,
			List<MoreDownLoadData> list,UpdateDialog updateDialog,ImageView manager_iv,ListView listView) {
		super(context, resource,list);
		this.list = list;
		this.resource = resource;
		this.context = context;
		this.manager_iv = manager_iv;
		this.updateDialog = updateDialog;
		this.listView = listView;
		listContainer = LayoutInflater.from(context);
		dao = Dao.getInstance(context);
		localImageLoader = new LocalImageLoader();
		localImageLoader.setBackCall(this);
		updateDialog.btn_ok.setOnClickListener(clickListener);
		updateDialog.btn_cancel.setOnClickListener(clickListener);
		// Example: displayHeight 1280 gives row height 160, thumbnail 114 (800/7), left margin 28
		// and a text offset of 170, all by integer division.
		width = MainActivity.displayHeight / 8;
		ivWidth = width * 5 / 7;
		leftMargin = ivWidth / 4;
		ivParams = new RelativeLayout.LayoutParams(ivWidth, ivWidth);
		ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ivParams.leftMargin = leftMargin;
		// The text block starts right of the thumbnail, leaving one margin on each side of it.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ivWidth);
		layoutParams.leftMargin = ivWidth + leftMargin * 2;
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
	}
	int width;
	int ivWidth;
	int leftMargin;
	private RelativeLayout.LayoutParams ivParams;
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams params;

	@Override
	public int getCount() {
		// Requires a non-null list.
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			//加载布局文件
			convertView = listContainer.inflate(resource, null);
			holder.fragment_manager_pic_item_title = (TextView) convertView.findViewById(R.id.fragment_manager_pic_item_title);
			holder.activity_main_manager_item_tv = (ImageView) convertView.findViewById(R.id.activity_main_manager_item_tv);
			holder.manager_del_layout = (RelativeLayout) convertView.findViewById(R.id.manager_del_layout);
			holder.fragment_manager_left_exp_item_ = (RelativeLayout) convertView.findViewById(R.id.fragment_manager_left_exp_item_);
			holder.fragment_main_left_exp_item_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.fragment_main_left_exp_item_relativeLayout);
			//设置参数
			{
				//设置宽自适应
				holder.fragment_main_left_exp_item_relativeLayout.setLayoutParams(layoutParams);
				//设置ivParams
				holder.activity_main_manager_item_tv.setLayoutParams(ivParams);
				//设置总布局参数大小
				holder.fragment_manager_left_exp_item_.setLayoutParams(params);
			}
			convertView.setTag(holder);
		}else {
			holder  = (ViewHolder)convertView.getTag();
		}

		MoreDownLoadData downLoadData = list.get(position);
		String fileName = downLoadData.getFileName();
		holder.fragment_manager_pic_item_title.setText(fileName);
		System.out.println("downLoadData = "+downLoadData.getPath()+downLoadData.getDir_name());
		// Example: ".../picture/" + "cats" + "/" + "01" + ".jpg" gives ".../picture/cats/01.jpg",
		// the same layout MainLeftExpAdapter builds.
		String path = downLoadData.getPath()+downLoadData.getPkgName()+"/"+downLoadData.getFileName()+".jpg";
		// The tag must be set before the load so loadBitmap can find this view; rebinding
		// overwrites it.
		holder.activity_main_manager_item_tv.setTag(path);
		localImageLoader.loadBitmap(path, 1, holder.activity_main_manager_item_tv);
		// Reset on every bind so a recycled delete area reports its current row's item.
		holder.manager_del_layout.setTag(downLoadData);
		holder.manager_del_layout.setOnClickListener(clickListener);
		return convertView;
	}

	public static class ViewHolder{        //自定义控件集合    
		public TextView fragment_manager_pic_item_title;
		public ImageView activity_main_manager_item_tv;
		public RelativeLayout manager_del_layout;
		public RelativeLayout fragment_manager_left_exp_item_;
		public RelativeLayout fragment_main_left_exp_item_relativeLayout;
	}  
	public void refresh(List<MoreDownLoadData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	@Override
	public void loadBitmap(Bitmap bitmap, String imgUrl) {
		ImageView img = (ImageView)listView.findViewWithTag(imgUrl);
		// A null bitmap is ignored, leaving whatever image the view already held.
		if(img != null && bitmap != null){
			img.setImageBitmap(bitmap);
		}
	}
}
