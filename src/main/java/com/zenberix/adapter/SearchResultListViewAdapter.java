/*
 * Lists downloadable picture packages with cover, title, size, download count, speed and progress,
 * and drives each row's button through numeric statuses kept on the MoreDownLoadData entries.
 * getView renders a row from its entry's status, and a per-row click listener moves that status on
 * and either starts DownloadService or deletes the task. Deletion resolves the local path from the
 * Dao, runs the database and file removal on an AsyncTask that the caller waits on, then starts
 * the service again with a type naming the state the task was removed from. Clicks and deletion
 * change the list entries in place, and notifyDataSetChanged re-renders the rows.
 */
package com.zenberix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.FileUtil;
import com.zenberix.download.db.Dao;
import com.zenberix.network.HttpResponse;
import com.zenberix.service.DownloadService;
import com.zenberix.util.Utils;

import java.util.List;

public class SearchResultListViewAdapter extends MyAdapter{

	/**
	 * Backing entries whose status fields are changed in place by clicks and deletion, so the list
	 * is both display data and task state.
	 */
	private List<MoreDownLoadData> fileList ;
	private LayoutInflater listContainer; // 视图容器
	private Context context;
	private HttpResponse http;
	private int index = -1;
	private long oldTime;
	private int downCount = 0;
	private int oldState = 13;
	private Dao dao;

	public SearchResultListViewAdapter(Context context,
			List<MoreDownLoadData> fileList, Dao dao, HttpResponse http) {
		super(context);
		this.context = context;
		this.fileList = fileList;
		this.http = http;
		listContainer = LayoutInflater.from(context);
		this.dao = dao;
	}

	@Override
	public int getCount() {
		return fileList == null ? 0 : fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.fragment_more_pic_listview_item,
					null);
			holder.downLoadBtn = (Button) convertView.findViewById(R.id.button1);
			holder.fragment_more_pic_item_progressBar = (ProgressBar) convertView.findViewById(R.id.fragment_more_pic_item_progressBar);
			holder.fragment_more_pic_item_title = (TextView) convertView.findViewById(R.id.fragment_more_pic_item_title);
			holder.fragment_more_pic_item_size_tv = (TextView) convertView.findViewById(R.id.fragment_more_pic_item_size_tv);
			holder.fragment_more_pic_item_down_count_tv = (TextView) convertView.findViewById(R.id.fragment_more_pic_item_down_count_tv);
			holder.downLoad_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.downLoad_relativeLayout);
			holder.fragment_more_pic_item_relative_1 = (RelativeLayout) convertView.findViewById(R.id.fragment_more_pic_item_relative_1);
			holder.fragment_more_pic_item_relative_2 = (RelativeLayout) convertView.findViewById(R.id.fragment_more_pic_item_relative_2);
			holder.fragment_more_pic_item_iv = (ImageView) convertView.findViewById(R.id.fragment_more_pic_item_iv);
			holder.progressBar_tv = (TextView) convertView.findViewById(R.id.progressBar_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		oldTime = System.currentTimeMillis();
		MoreDownLoadData downloadInfo = fileList.get(position);
			/*%进度的显示*/
		holder.progressBar_tv.setText("下载速度:"+downloadInfo.getDownloadSpeed()+"kb/s");
		holder.fragment_more_pic_item_progressBar.setProgress(downloadInfo.getPercent());
		int status = downloadInfo.getStatus();


		holder.fragment_more_pic_item_title.setText(downloadInfo.getTitle());

		// imageLoader and options come from MyAdapter; the cover URL is loaded into the row image.
		imageLoader.displayImage(downloadInfo.getCover(), holder.fragment_more_pic_item_iv,options);


		// A new listener per bind captures this row's position and entry, so a recycled view
		// always acts on the row it now shows.
		holder.downLoadBtn.setOnClickListener(new DownloadBtnListener(position,downloadInfo));



		// Only statuses 3, 1, 13 and 4 set the button text, and only 1, 13 and 4 switch between
		// the two panels.
		if (status == 3) {
			holder.downLoadBtn.setText("等待...");
		}

		if (status == 1) {
			holder.downLoadBtn.setText("取消");

			holder.fragment_more_pic_item_relative_1.setVisibility(View.GONE);
			holder.fragment_more_pic_item_relative_2.setVisibility(View.VISIBLE);
		}
		// Statuses 13 and 4 both show the first panel with download count and size, converted from
		// bytes by Utils.bytes2kb.
		if (status == 13) {
			holder.downLoadBtn.setText("下载");

			holder.fragment_more_pic_item_relative_1.setVisibility(View.VISIBLE);
			holder.fragment_more_pic_item_relative_2.setVisibility(View.GONE);

			holder.fragment_more_pic_item_down_count_tv.setText("下载次数:" + downloadInfo.getDownload());
			holder.fragment_more_pic_item_size_tv.setText("大小:" + Utils.bytes2kb(downloadInfo.getTotal_size()));
		}
		if (4 == status) {
			holder.downLoadBtn.setText("完成");

			holder.fragment_more_pic_item_relative_1.setVisibility(View.VISIBLE);
			holder.fragment_more_pic_item_relative_2.setVisibility(View.GONE);

			holder.fragment_more_pic_item_down_count_tv.setText("下载次数:" + downloadInfo.getDownload());
			holder.fragment_more_pic_item_size_tv.setText("大小:" + Utils.bytes2kb(downloadInfo.getTotal_size()));
		}

		// Deleted rows hide the progress bar; every other row shows it, so a recycled view does not
		// keep it hidden.
		if(downloadInfo.getStatus()==5){
			holder.fragment_more_pic_item_progressBar.setVisibility(View.GONE);
		}else{
			holder.fragment_more_pic_item_progressBar.setVisibility(View.VISIBLE);
		}


		oldState = downloadInfo.getStatus();
		return convertView;
	}

	/**
	 * Replaces the list reference; listeners created before the swap read fileList by position
	 * when clicked, so they act on the new list.
	 */
	public void refresh(List<MoreDownLoadData> data) {
		this.fileList = data;
		this.notifyDataSetChanged();
	}
	/**
	 * Result slot written by the background task in deleteDownloadTask and read by that method
	 * after task.get() returns.
	 */
	boolean deleted = false;
	//点击删除此任务方法
	private boolean delDownLoad(final MoreDownLoadData downloadInfo,int position,final String type) {
		//根据下载网址找到下载文件存储在本地目录
		String pathUrl = dao.queryDownloadInfo(downloadInfo.getDown_load_url());
		//把本地文件存储目录在集合中修改
		fileList.get(position).setLocalUrl(pathUrl);
		// delDownLoad first stores on the entry the local path the Dao holds for this download
		// URL, because the background task deletes the folder at getLocalUrl. On success it raises
		// DownloadService.pauseCurrentThread, sets status 5, shows a toast and starts the service
		// with the same type. On failure the entry keeps its status.
		if(deleteDownloadTask(fileList.get(position), type)){
			DownloadService.pauseCurrentThread = true;
			fileList.get(position).setStatus(5);
			Toast.makeText(context, "删除"+fileList.get(position).getTitle()+"成功", Toast.LENGTH_LONG).show();
			download(downloadInfo,context,type);
			return true;
		}else{
			return false;
		}
	}

	//按钮下载状态监听
	private class DownloadBtnListener implements View.OnClickListener{
		/**
		 * Reads the status from fileList at click time rather than from the captured entry. Status
		 * 13 becomes 1, or 3 when the service reports a running thread, and the service is started
		 * with an empty type. Status 1 deletes with "startWait" and status 3 with "nextWait". Any
		 * other status only redraws.
		 */
		private int position;
		private MoreDownLoadData downloadInfo;
		public DownloadBtnListener(int position,MoreDownLoadData downloadInfo){
			this.position = position;
			this.downloadInfo = downloadInfo;
		}
		@Override
		public void onClick(View v) {
			System.out.println("downloadInfo position = "+position);
			if(fileList.get(position).getStatus()==13){

				fileList.get(position).setStatus(1);
				//调用下載
				Log.d("0", "DownloadService.isCurrentThreadRunning-->"+DownloadService.isCurrentThreadRunning);
				if(DownloadService.isCurrentThreadRunning == true){
					// Status is set to 1 first and overwritten with 3 here, so the entry sent to
					// the service below carries whichever applies.
					fileList.get(position).setStatus(3);
				}
				download(fileList.get(position), context, "");
			}else if(fileList.get(position).getStatus()==1){
				Log.d("0", "下载中-->暂停"+fileList.get(position).getStatus());
				if(delDownLoad(downloadInfo,position,"startWait") == true){
					((Button)v).setBackgroundResource(R.drawable.delete_but);
				}
			}else if(fileList.get(position).getStatus()==3){
				if(delDownLoad(downloadInfo,position,"nextWait") == true){
					((Button)v).setBackgroundResource(R.drawable.delete_but);
				}
			}
			// The redraw picks up the status just changed, so the button text and panels match it.
			notifyDataSetChanged();
		}

	};


	//下载调用方法
	private void download(MoreDownLoadData info, Context mContext,String type){
		// The entry travels as an intent extra; type is empty for a new start and names the prior
		// state for a deletion.
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("type", type);
		intent.putExtra("downloadInfo", info);
		mContext.startService(intent);
	}

	/**
	 * Waits for the background work and returns whether this deletion succeeded.
	 */
	public boolean deleteDownloadTask(final MoreDownLoadData info,final String type){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				boolean isDeleteInDB = dao.deleteDownload(info);
				boolean isDeleteInSD = true;
				// Only the "startWait" type removes the local folder; "nextWait" removes just the
				// database record.
				if("startWait".equals(type)){
					FileUtil.DeleteFolder(info.getLocalUrl());
				}
				//数据库信息删除成功则为真
				if(isDeleteInDB && isDeleteInSD){
					deleted = true;
				}else{
					deleted = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}


		}.execute();
		try {
			task.get();
		} catch (Exception e) {
			return false;
		}
		return deleted;
	}

	public static class ViewHolder {
		//正在下载图片
		public ImageView fragment_more_pic_item_iv;
		//下载进度条
		public ProgressBar fragment_more_pic_item_progressBar;
		//图片下载滚动条处文字显示
		public TextView progressBar_tv;
		//图片包名
		public TextView fragment_more_pic_item_title;
		//大小
		public TextView fragment_more_pic_item_size_tv;
		//下载次数
		public TextView fragment_more_pic_item_down_count_tv;
		//总的控件
		public RelativeLayout downLoad_relativeLayout;
		//等待相对RelativLayout
		public RelativeLayout fragment_more_pic_item_relative_1;
		//正在下载时的相对RelativLayout
		public RelativeLayout fragment_more_pic_item_relative_2;

		public Button downLoadBtn;
	}
}
