/*
 * Unzips the archive described by the MoreDownLoadData extra on a worker thread. After a
 * successful unzip, it moves to the main thread to delete the archive and send a download-finished
 * broadcast and a tab-refresh broadcast. The info object and localUrl are shared by both threads.
 * If unzipping throws, the stack trace is printed and nothing is deleted or broadcast.
 */
package com.zenberix.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.FileUtil;
import com.zenberix.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipException;

public class DecZipReciver extends BroadcastReceiver {
	/**
	 * Created along with the receiver, so posted work runs on the looper of the thread that built
	 * it, normally the main thread.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onReceive(final Context context, Intent arg1) {
		final MoreDownLoadData info = (MoreDownLoadData) arg1.getSerializableExtra("info");
		final String localUrl = info.getLocalUrl();
		System.out.println("发送完成下载及解压广播 = "+info.toString()); 
		new Thread(){
			public void run() {
				try {
					Utils.unZipFile(localUrl,info);
					handler.post(new Runnable(){
						@Override
						public void run() {
							System.out.println("localUrl = "+localUrl);
							// Reached only after unzipFile returns normally, so a failed
							// extraction leaves the archive on disk.
							FileUtil.deleteFile(localUrl);
							Intent intent2 = new Intent("com.duole.broadcast.DOWNLOAD_FINISH");
							intent2.putExtra("url", info.getDown_load_url());
							intent2.putExtra("fileName", info.getFileName());
							context.sendBroadcast(intent2);
							
							
							Intent finishIntent = new Intent("com.duole.broadcast.REFRESHTAB");
							// The whole info object travels as a Serializable extra, tagged "add"
							// for the tab that receives it.
							finishIntent.putExtra("tabObj", info);
							finishIntent.putExtra("active", "add");
							context.sendBroadcast(finishIntent);
							
							System.out.println("sendBroadcast");
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
		
	}

}
