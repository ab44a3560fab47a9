/*
 * Shows expression thumbnails in a grid, reading each image from the app's assets. One cell,
 * chosen by setIndex, is drawn with a highlighted background, and setIndex redraws the grid
 * straight away. Every image view shares one LayoutParams sized from the screen width stored in
 * MainActivity. Images are decoded in getView itself, so the LoadBitmapCallBack method takes no
 * part in drawing. refresh replaces the list and redraws.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.LocalImageLoader;
import com.zenberix.util.Utils;

import java.util.List;

public class CharExpGridViewAdapter extends BaseAdapter implements LocalImageLoader.LoadBitmapCallBack{

	private Context context;
	private List<MoreDownLoadData> list;
	private LayoutInflater listContainer;   
	/**
	 * Positions start at 0, so -1 means that no cell is highlighted.
	 */
	private int index = -1;
	private int type = -1;
	private boolean code;
	private int w = 120;
	private LinearLayout.LayoutParams params;
	
	public CharExpGridViewAdapter(Context context, List<MoreDownLoadData> list,int type){
		this.context = context;
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
		this.type = type;
		// Example: displayWith 720 gives cells 180 wide and 60 high; integer division drops any
		// remainder.
		int with = (MainActivity.displayWith/4);
		params = new LinearLayout.LayoutParams(with, with/3);
	}
	
	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return list != null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder  holder = null;   
	        if (convertView == null) {        
	            holder = new ViewHolder();   
	            convertView = listContainer.inflate(R.layout.activity_main_char_exp_item, null);     
	            holder.activity_main_pic_exp_iv = (ImageView) convertView.findViewById(R.id.acitivity_main_pic_exp_item_iv);
	            holder.acitivity_main_pic_exp_item_layout = (LinearLayout) convertView.findViewById(R.id.acitivity_main_pic_exp_item_layout);
	            // Applied only when a cell is first inflated; recycled cells keep these shared
	            // params.
	            holder.activity_main_pic_exp_iv.setLayoutParams(params);
	            convertView.setTag(holder); 
	        }else {   
	        	holder = (ViewHolder)convertView.getTag();               
	        } 
	        // Chosen on every bind, so a recycled cell that was highlighted gets the plain
	        // background back.
	        holder.acitivity_main_pic_exp_item_layout.setBackgroundResource(position == index?R.drawable.text_expression_bg_2:R.drawable.text_expression_bg_1);
			MoreDownLoadData data = list.get(position);
			// Example: path "exp/char" and fileName "smile" give the asset path
			// "exp/char/smile.jpg".
			String path = data.getPath()+"/"+data.getFileName()+".jpg";
			// The asset is decoded on the calling thread each time the cell is bound.
			holder.activity_main_pic_exp_iv.setImageBitmap(Utils.getImageFromAssetsFile(context,path  ));
	        return convertView;
	}

	 public static class ViewHolder{   
	        public ImageView activity_main_pic_exp_iv;
	        public LinearLayout acitivity_main_pic_exp_item_layout;
	 }
	public void refresh(List<MoreDownLoadData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	@Override
	public void loadBitmap(Bitmap mBitmap, String url) {
		
	}
}
