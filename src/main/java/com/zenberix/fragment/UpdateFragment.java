/*
 * Keeps download progress in fileList current for subclasses. onCreate registers a receiver for
 * the download actions. Progress and finish broadcasts update the matching row in place by
 * download URL. Each received broadcast then posts a message to a handler that calls the
 * subclass's notifyHandler, so redraws run on the thread that created the handler. onDestroy
 * unregisters the receiver.
 */
package com.zenberix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.zenberix.been.MoreDownLoadData;
import com.zenberix.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public abstract class UpdateFragment extends Fragment {

    private ChangeProgressBroadcastReceiver mChangeProgressBroadcastReceiver;
    /**
     * Shared with subclasses, which fill it with result rows; the receiver changes these row
     * objects directly.
     */
    public List<MoreDownLoadData> fileList = new ArrayList<MoreDownLoadData>();
    public int[] positions = new int[2];
    private myHandler downloadingHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Runs from onCreate, so the fragment must already have an activity. The handler built here is
     * bound to the main thread's looper.
     */
    protected void initView() {
        downloadingHandler = new myHandler();
        mChangeProgressBroadcastReceiver = new ChangeProgressBroadcastReceiver();
        IntentFilter mChangeProgressFilter = new IntentFilter(
                "com.duole.broadcast.CHANGE_PROGRESS");
        mChangeProgressFilter.addAction("com.duole.broadcast.DOWNLOAD_FINISH");
        mChangeProgressFilter.addAction("com.duole.broadcast.PAUSE_CURRENT_TASK");
        mChangeProgressFilter.addAction("com.duole.broadcast.BEGIN_TASK");
        mChangeProgressFilter.addAction("com.duole.broadcast.TIMEOUT_EXCEPTION");
        mChangeProgressFilter.addAction("com.downloaded.broadcast.EDIT_NOTIFY");
        getActivity().registerReceiver(mChangeProgressBroadcastReceiver, mChangeProgressFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mChangeProgressBroadcastReceiver);
    }

    public abstract void notifyHandler(Message msg);

    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyHandler(msg);
        }
    }

    /**
     * 实现广播接口
     */
    public class ChangeProgressBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the last cType seen in a progress broadcast and is never cleared, so other actions
         * pass the previous value along.
         */
        private String cType;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String CHANGE_PROGRESS = "com.duole.broadcast.CHANGE_PROGRESS";
            final String DOWNLOAD_FINISH = "com.duole.broadcast.DOWNLOAD_FINISH";
            // A progress broadcast updates the first row with a matching URL and sets status 1;
            // the loop stops at that first match.
            if (intent.getAction().equals(CHANGE_PROGRESS)) {// 传递的进度
                int percent = intent.getIntExtra("percent", 0);
                String url = intent.getStringExtra("url");
                cType = intent.getStringExtra("cType");
                double currentPosition = intent.getDoubleExtra("currentPosition", 0.0);
                double totalSize = intent.getDoubleExtra("totalSize", 0.0);
                int downloadSpeed = intent.getIntExtra("downloadSpeed", 0);
                if (fileList == null) return;
                int size = fileList.size();
                for (int i = 0; i < size; i++) {
                    MoreDownLoadData data = fileList.get(i);
                    if (url.equals(data.getDown_load_url())) {
                        data.setCurrentPosition(currentPosition);
                        data.setTotalSize(totalSize);
                        // The package name joins id and file name with an underscore, for example
                        // id 12 and file a.jpg give 12_a.jpg.
                        data.setPkgName(data.getId() + "_" + data.getFileName());
                        data.setPercent(percent);//设置Item里的进度
                        data.setDownloadSpeed(downloadSpeed);
                        data.setStatus(1);
                        break;
                    }
                }
            } else if (intent.getAction().equals(DOWNLOAD_FINISH)) {
                String url = intent.getStringExtra("url");
                if (fileList == null) return;
                int size = fileList.size();
                for (int i = 0; i < size; i++) {
                    MoreDownLoadData data = fileList.get(i);
                    if (url.equals(data.getDown_load_url())) {
                        data.setStatus(4);
                        break;
                    }
                }
                DownloadService.isCurrentThreadRunning = false;//当前的任务完成
                DownloadService.pauseCurrentThread = false;//恢复正常
            }
            // Every registered action reaches this point, including those with no branch above,
            // and triggers a redraw.
            Message message = Message.obtain();
            message.obj = cType;
            downloadingHandler.sendMessage(message);
        }
    }

}
