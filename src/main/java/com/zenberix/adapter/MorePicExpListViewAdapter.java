/*
 * Binds a list of MoreDownLoadData rows to list items that show a cover, a title and either size
 * and download count or a progress bar, depending on each item's status code. A click on a row's
 * download area is handled by DownloadBtnListener, which changes the item's status inside
 * fileList, starts DownloadService through download(), or for a running item removes its database
 * record, folder and cached data through delDownLoad and deleteDownloadTask. Every click ends with
 * notifyDataSetChanged, so getView redraws the row from its new status. The static flags
 * DownloadService.isCurrentThreadRunning and pauseCurrentThread are shared with the service and
 * both read and written here. The context passed in must be an Activity whose application object
 * is an AppContext, because the click and delete paths cast it that way.
 */
package com.zenberix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.app.AppContext;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.FileUtil;
import com.zenberix.download.db.Dao;
import com.zenberix.network.HttpResponse;
import com.zenberix.service.DownloadService;
import com.zenberix.util.Utils;

import java.util.List;

public class MorePicExpListViewAdapter extends MyAdapter
{

    /**
     * Items in this list are changed in place by the click handlers, and getView reads them again
     * on the next redraw; a null list counts as empty.
     */
    private List<MoreDownLoadData> fileList;
    private LayoutInflater listContainer;
    /**
     * Both layout params are computed once in the constructor and shared by every row this adapter
     * inflates.
     */
    private RelativeLayout.LayoutParams params;
    private RelativeLayout.LayoutParams ivParams;
    private Context context;
    private boolean isSearch;
    private Dao dao;
    private int index = -1;
    private HttpResponse http;
    private int downCount = 0;
    /**
     * Set only by the background thread in deleteDownloadTask: true when the database delete, the
     * folder delete and the cache delete all report success.
     */
    boolean deleteSucceeded = false;

    public MorePicExpListViewAdapter(Context context, List<MoreDownLoadData> fileList,
            Dao dao, HttpResponse http, boolean isSearch)
    {
        super(context);
        this.context = context;
        this.fileList = fileList;
        this.http = http;
        this.isSearch = isSearch;
        listContainer = LayoutInflater.from(context);
        this.dao = dao;

        // The row height is one ninth of the screen height and the cover is four fifths of that,
        // with integer division; for a height of 1920 this gives 213 and 170.
        int with = MainActivity.displayHeight / 9;

        int scale = with * 4 / 5;

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, with);
        ivParams = new RelativeLayout.LayoutParams(scale, scale);

    }

    @Override
    public int getCount()
    {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the view's tag, so findViewById runs only when a
        // new row is inflated.
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied. Sizes
            // come only from params and ivParams, set below.
            convertView = listContainer.inflate(R.layout.fragment_more_pic_listview_item, null);

            holder.downLoadBtn = (ImageView) convertView.findViewById(R.id.button1);
            holder.fragment_more_pic_item_progressBar = (ProgressBar) convertView
                    .findViewById(R.id.fragment_more_pic_item_progressBar);
            holder.fragment_more_pic_item_title = (TextView) convertView
                    .findViewById(R.id.fragment_more_pic_item_title);
            holder.fragment_more_pic_item_size_tv = (TextView) convertView
                    .findViewById(R.id.fragment_more_pic_item_size_tv);
            holder.fragment_more_pic_item_down_count_tv = (TextView) convertView
                    .findViewById(R.id.fragment_more_pic_item_down_count_tv);
            holder.downLoad_relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.downLoad_relativeLayout);
            holder.fragment_more_pic_item_relative_1 = (RelativeLayout) convertView
                    .findViewById(R.id.fragment_more_pic_item_relative_1);
            holder.fragment_more_pic_item_relative_2 = (RelativeLayout) convertView
                    .findViewById(R.id.fragment_more_pic_item_relative_2);

            holder.fragment_more_pic_item = (RelativeLayout) convertView
                    .findViewById(R.id.fragment_more_pic_item);
            holder.fragment_more_pic_item_iv = (ImageView) convertView
                    .findViewById(R.id.fragment_more_pic_item_iv);
            holder.fragment_type_item_iv = (ImageView) convertView
                    .findViewById(R.id.fragment_type_item_iv);
            holder.progressBar_tv = (TextView) convertView.findViewById(R.id.progressBar_tv);
            // 设置控件宽高
            holder.fragment_more_pic_item.setLayoutParams(params);
            holder.fragment_more_pic_item_iv.setLayoutParams(ivParams);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The badge is hidden first because a recycled row may still show it from an earlier
        // search or downloaded item; the branches below show it again where needed.
        holder.fragment_type_item_iv.setVisibility(View.GONE);
        MoreDownLoadData downloadInfo = fileList.get(position);
        // Speed and progress are set for every status, so a recycled row never keeps the previous
        // item's numbers.
        holder.progressBar_tv.setText("下载速度:" + downloadInfo.getDownloadSpeed() + "kb/s");
        holder.fragment_more_pic_item_progressBar.setProgress(downloadInfo.getPercent());
        String type = downloadInfo.getType();
        int status = downloadInfo.getStatus();

        holder.fragment_more_pic_item_title.setText(downloadInfo.getTitle());

        // imageLoader and options are inherited from MyAdapter.
        imageLoader.displayImage(downloadInfo.getCover(), holder.fragment_more_pic_item_iv, options);

        // In search results the badge shows the item's type: the picture label when the type is
        // "picture", and the voice label for any other value, null included.
        if (isSearch)
        {
            int drawble = R.drawable.label_voice;
            if ("picture".equals(type))
            {
                drawble = R.drawable.label_picture;
            }
            holder.fragment_type_item_iv.setVisibility(View.VISIBLE);
            holder.fragment_type_item_iv.setBackgroundResource(drawble);
        }

        // A new listener is bound on every redraw; it keeps the position and reads the status from
        // fileList again when clicked, not from this snapshot.
        holder.downLoad_relativeLayout.setOnClickListener(new DownloadBtnListener(position, downloadInfo));

        // 状态: 3 等待, 1 下载中, 13 未下载, 4 已下载, 5 已删除
        if (status == 3)
        {
            // A waiting item shows the same size and count panel as a not-yet-downloaded one, with
            // only the button image changed.
            holder.downLoadBtn.setBackgroundResource(R.drawable.wait_but);
            holder.fragment_more_pic_item_relative_1.setVisibility(View.VISIBLE);
            holder.fragment_more_pic_item_relative_2.setVisibility(View.GONE);
            holder.fragment_more_pic_item_down_count_tv.setText("下载次数:" + downloadInfo.getDownload());
            holder.fragment_more_pic_item_size_tv.setText("大小:" + Utils.bytes2kb(downloadInfo.getTotal_size()));
        } else if (status == 1)
        {
            // While downloading, the progress panel replaces the size panel and the button becomes
            // a cancel button.
            holder.downLoadBtn.setBackgroundResource(R.drawable.downloaded_cancel_but);

            holder.fragment_more_pic_item_relative_1.setVisibility(View.GONE);
            holder.fragment_more_pic_item_relative_2.setVisibility(View.VISIBLE);
            holder.fragment_more_pic_item_progressBar.setVisibility(View.VISIBLE);

        } else if (status == 13)
        {
            holder.downLoadBtn.setBackgroundResource(R.drawable.downloaded_but);
            holder.fragment_more_pic_item_relative_1.setVisibility(View.VISIBLE);
            holder.fragment_more_pic_item_relative_2.setVisibility(View.GONE);
            holder.fragment_more_pic_item_down_count_tv.setText("下载次数:"
                    + downloadInfo.getDownload());
            holder.fragment_more_pic_item_size_tv.setText("大小:"
                    + Utils.bytes2kb(downloadInfo.getTotal_size()));
        } else if (4 == status)
        {
            // A downloaded item always shows the downloaded badge, replacing the type badge set
            // for search results.
            holder.downLoadBtn.setBackgroundResource(R.drawable.lookover_but);
            holder.fragment_type_item_iv.setBackgroundResource(R.drawable.downloaded_label);
            holder.fragment_type_item_iv.setVisibility(View.VISIBLE);

            holder.fragment_more_pic_item_relative_1.setVisibility(View.VISIBLE);
            holder.fragment_more_pic_item_relative_2.setVisibility(View.GONE);

            holder.fragment_more_pic_item_down_count_tv.setText("下载次数:"
                    + downloadInfo.getDownload());
            holder.fragment_more_pic_item_size_tv.setText("大小:"
                    + Utils.bytes2kb(downloadInfo.getTotal_size()));
        } else if (status == 5)
        {
            // For status 5 only the progress bar is hidden. For this status and any value not
            // handled here, the button image and panel visibility stay as the recycled view had
            // them.
            holder.fragment_more_pic_item_progressBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views found once for each inflated row.
     */
    public static class ViewHolder
    {
        public ImageView fragment_more_pic_item_iv;
        public TextView fragment_more_pic_item_title;
        public RelativeLayout fragment_more_pic_item;
        public ImageView downLoadBtn;
        public ProgressBar fragment_more_pic_item_progressBar;
        public ImageView fragment_type_item_iv;
        public TextView fragment_more_pic_item_size_tv;
        public TextView fragment_more_pic_item_down_count_tv;
        public RelativeLayout downLoad_relativeLayout;
        public RelativeLayout fragment_more_pic_item_relative_1;
        public RelativeLayout fragment_more_pic_item_relative_2;
        public TextView progressBar_tv;

    }

    /**
     * Update the list ui
     * 
     * @param list
     * 
     * @param status
     */
    public void refresh(List<MoreDownLoadData> list, int status)
    {
        // The list is kept by reference, not copied, so status changes made by the click handlers
        // go into the caller's list.
        this.fileList = list;
        notifyDataSetChanged();
    }

    /**
     * Download
     * 
     * @param downloadInfo
     * @param mContext
     * @param type
     */
    private void download(MoreDownLoadData downloadInfo, Context mContext, String type)
    {
        // 上报下载次数, only for a download: not for the cancel that delDownLoad passes on
        if ("".equals(type))
        {
            http.uploadDownSize(downloadInfo.getId(), downloadInfo.getType());
        }

        // The item is put into the intent as an extra, so MoreDownLoadData has to be Serializable
        // or Parcelable. The type is "" to start a download and "startWait" when delDownLoad
        // passes a cancel on.
        Intent intent = new Intent(mContext, DownloadService.class);

        intent.putExtra("type", type);

        intent.putExtra("downloadInfo", downloadInfo);

        mContext.startService(intent);
    }

    public void deleteDownloadTask(final MoreDownLoadData info, final String type)
    {
        // Built with no Looper argument, so it belongs to the calling thread, which is the UI
        // thread when this comes from a click; the toast therefore runs there.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // The handler gets its message whatever the outcome, so this toast appears after
                // each delete attempt.
                Toast.makeText(context, "删除" + info.getTitle() + "成功", Toast.LENGTH_LONG).show();
            }
        };

        // Database, file and cache work runs off the UI thread.
        new Thread()
        {
            public void run()
            {
                boolean isDeleteInDB = dao.deleteDownload(info);

                dao.isDownloadInfoExist(info.getLocalUrl());

                // Delete the target file
                boolean deleteDir = false;
                // The folder is deleted only for "startWait"; for any other type deleteDir stays
                // false and deleteSucceeded ends false.
                if ("startWait".equals(type))
                {
                    deleteDir = FileUtil.DeleteFolder(info.getLocalUrl());
                }
                // The cast fails unless the application object is an AppContext.
                AppContext app = (AppContext) context.getApplicationContext();
                // 删除内存里面的数据
                boolean delDataCache = app.delDataCache(info.getTitle());
                System.out.println("delDataCache = " + delDataCache);
                if (isDeleteInDB && deleteDir && delDataCache)
                {
                    deleteSucceeded = true;
                } else
                {
                    deleteSucceeded = false;
                }
                // Returns to the UI thread through the handler created above.
                handler.sendEmptyMessage(0);
            };
        }.start();

    }

    // 删除文件夹和文件
    private void delDownLoad(MoreDownLoadData downloadInfo, int position, String type)
    {

        // The local path is looked up by download URL and stored on the item before
        // deleteDownloadTask starts, because the folder delete reads it from there.
        String localUrl = dao.queryDownloadInfo(downloadInfo.getDown_load_url());

        System.out.println("localUrl = " + localUrl);

        fileList.get(position).setLocalUrl(localUrl);
        // 1.取消下载
        deleteDownloadTask(fileList.get(position), type);

        // 暂停当前下载线程
        DownloadService.pauseCurrentThread = true;

        // This status is replaced by 13 at once in the caller's status 1 branch.
        fileList.get(position).setStatus(5);

        // Sends "startWait" to the service, and since the type is not empty no download count is
        // reported.
        download(downloadInfo, context, type);

    }

    /**
     * Handles clicks on a row's download area according to the item's status at click time.
     */
    private class DownloadBtnListener implements View.OnClickListener
    {
        private MoreDownLoadData downloadInfo;

        private int position;

        public DownloadBtnListener(int position, MoreDownLoadData downloadInfo)
        {
            this.position = position;
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void onClick(View v)
        {
            // The status comes from the list now, so it reflects changes made since the row was
            // bound.
            int status = fileList.get(position).getStatus();
            System.out.println("downloadInfo position = " + position);
            if (13 == status)
            {
                // A new download becomes status 1, or status 3 when the service already has a
                // thread running; for example, with a running thread the item ends as waiting but
                // the intent is still sent.
                fileList.get(position).setStatus(1);
                Log.d("0", "DownloadService.isCurrentThreadRunning-->" + DownloadService.isCurrentThreadRunning);
                // 已有下载在进行, 进入等待
                if (DownloadService.isCurrentThreadRunning)
                {
                    fileList.get(position).setStatus(3);
                }
                // The empty type makes download() report the download count before starting the
                // service.
                download(fileList.get(position), context, "");
            } else if (1 == status)
            {
                Log.d("0", "下载中-->暂停" + fileList.get(position).getStatus());
                // Cancel downloads and delete information in the database,
                // deleting directories and all files
                delDownLoad(downloadInfo, position, "startWait");
                // Cleared after the cancel so that a waiting item can start on its next click.
                DownloadService.isCurrentThreadRunning = false;

                // 重置界面数据
                MoreDownLoadData item = fileList.get(position);

                // The row is reset to the not-downloaded state with zero position and speed, so
                // the next redraw shows the download button again.
                item.setStatus(13);
                item.setCurrentPosition(0.0);
                item.setDownloadSpeed(0);

            } else if (3 == status)
            {
                // A waiting item starts only when no download thread is running; otherwise the
                // click only redraws.
                if (!DownloadService.isCurrentThreadRunning)
                {
                    MoreDownLoadData item = fileList.get(position);
                    item.setStatus(1);
                    // The percent is reset so the progress bar starts from zero.
                    item.setPercent(0);
                    download(item, context, "");
                }
            } else if (4 == status)
            {

                // A downloaded item asks other receivers to show it through a broadcast carrying
                // its type and title, then returns the same intent as the result with code 1 and
                // closes the hosting Activity.
                Intent intent = new Intent("com.duole.broadcast.QUERYTAB");
                intent.putExtra("type", fileList.get(position).getType());
                intent.putExtra("name", fileList.get(position).getTitle());
                intent.putExtra("active", "query");
                ((Activity) context).sendBroadcast(intent);

                ((Activity) context).setResult(1, intent);

                ((Activity) context).finish();

            }

            // Runs after every branch, including a waiting click that did nothing, so rows are
            // redrawn from the statuses set above.
            notifyDataSetChanged();
        }
    }
}
