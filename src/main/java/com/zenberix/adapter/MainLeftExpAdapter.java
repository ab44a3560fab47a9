/*
 * Lists expressions, showing an image for items stored under a "picture/" directory and the file
 * name as text for all others. Images are requested from a LocalImageLoader that reports back
 * through loadBitmap. Each image view is tagged with its file path before the request. The
 * callback then finds the view in the ListView by that tag, so a result arrives only at a row
 * still showing that path. refresh replaces the list and redraws.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.LocalImageLoader;

import java.util.List;

public class MainLeftExpAdapter extends BaseAdapter implements LocalImageLoader.LoadBitmapCallBack{

	private Context context;
	private List<MoreDownLoadData> list;
	private LayoutInflater listContainer;        
	private ListView listView;
	private LocalImageLoader localImageLoader;

	public MainLeftExpAdapter(Context context, List<MoreDownLoadData> list,ListView listView) {
		this.listContainer = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.listView = listView;
		localImageLoader = new LocalImageLoader();
		localImageLoader.setBackCall(this);
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, boxed as an Integer.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			//加载布局文件
			convertView = listContainer.inflate(R.layout.fragment_main_left_exp_item, null);
			holder.fragment_main_left_exp_item_tv = (TextView) convertView.findViewById(R.id.fragment_main_left_exp_item_tv);
			holder.fragment_main_left_exp_item_iv = (ImageView) convertView.findViewById(R.id.fragment_main_left_exp_item_iv);
			convertView.setTag(holder);
		}else {
			holder  = (ViewHolder)convertView.getTag();
		}
		MoreDownLoadData data = list.get(position);
		String path = data.getPath();
		//图片目录下的表情显示图片，否则显示文字
		if(null != path && path.endsWith("picture/")){
			path +=  data.getPkgName()+"/";
			// Example: path ".../picture/", package "cats" and file "01" give
			// ".../picture/cats/01.jpg".
			path +=  data.getFileName()+".jpg";
			// The tag must be set before the request, since loadBitmap locates this view by it.
			// Rebinding a recycled row overwrites the tag, so a late result for the old path finds
			// no view.
			holder.fragment_main_left_exp_item_iv.setTag(path);
			holder.fragment_main_left_exp_item_iv.setVisibility(View.VISIBLE);
			localImageLoader.loadBitmap(path,0,holder.fragment_main_left_exp_item_iv);
			holder.fragment_main_left_exp_item_tv.setVisibility(View.GONE);
		}else{
			holder.fragment_main_left_exp_item_tv.setText(data.getFileName());
			holder.fragment_main_left_exp_item_tv.setVisibility(View.VISIBLE);
			// The text branch hides the image view without clearing its bitmap.
			holder.fragment_main_left_exp_item_iv.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder{        //自定义控件集合    
		public TextView fragment_main_left_exp_item_tv;
		public ImageView fragment_main_left_exp_item_iv;
		public RelativeLayout fragment_main_left_exp_item_;

	}  
	public void refresh(List<MoreDownLoadData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 设置图片
	 * @param bitmap
	 * @param imgUrl
	 */
	@Override
	public void loadBitmap(Bitmap bitmap, String imgUrl) {
		// findViewWithTag matches with equals on the tag. It returns null once the row has
		// scrolled away or been rebound, and the bitmap is then dropped.
		ImageView img = (ImageView)listView.findViewWithTag(imgUrl);
		if(img != null){
			img.setImageBitmap(bitmap);
		}
	}
}
