/*
 * Runs one download on its own thread, resuming from the byte offset stored in the Dao row for the
 * record's URL and writing into a zip file under the emoticon_data folder. Control goes from run
 * to a begin broadcast, then to downloadFile, which reads the stored row, opens an HTTP range
 * request and copies the stream into a RandomAccessFile in 1024-byte chunks. Progress is saved to
 * the Dao and broadcast at each ten-percent step, and the finished record is broadcast at the end.
 * DownloadService's static isCurrentThreadRunning and pauseCurrentThread flags are shared with the
 * service: this thread sets running on start, checks pause after each read, and clears both when
 * it stops early.
 */
package com.zenberix.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.service.DownloadService;
import com.zenberix.util.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadTask extends Thread {
	private Context mContext;// 上下文
	private MoreDownLoadData info;
	private String localUrl;//下载到本地的地址
	private String type;//下载类型
	private String cType;//类型
	private int oldProgress;
    private double currentPosition;
	private double totalSize;
	private int percent;
	long oldTime;
	DecimalFormat df;
	private Intent changeProgressIntent;
	/**
	 * Default folder only; downloadFile replaces it with the type folder under emoticon_data
	 * before any file is opened.
	 */
	private String folderPath =  Constants.SDCARD_PATH+"download";
	private int downloadSpeed;
	private Dao dao;
	final long MB = 1024 * 1024;// 定为1MB
	
	
	public DownloadTask(Context context,MoreDownLoadData info,String type) {
		
		this.mContext = context;
		this.type = type;
		this.info = info;
		
		dao = Dao.getInstance(mContext);

	}
	/**
	 * The catch order matters: MalformedURLException and FileNotFoundException are subclasses of
	 * IOException, so they must come first to get a timeout broadcast instead of the IO_EXCEPTION
	 * one; read timeouts inside downloadFile's main try never reach here.
	 */
	public void run() {
		try {
			Log.d("0", "--下载任务开启了-->"+info.toString());
			Log.d("0", "--下载类型-->"+type);
			beginDownloadingTask(info.getDown_load_url());
			downloadFile(info);
		} catch (MalformedURLException e) {
			Log.d("0", "MalformedURLException-->"+e.toString());
			sendTimeoutBroadcast(info.getDown_load_url());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.d("0", "FileNotFoundException-12->"+e.toString());
			sendTimeoutBroadcast(info.getDown_load_url());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("0", "IOException-12->"+e.toString());
			sendIOExceptionBroadcast(info.getDown_load_url());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			e.printStackTrace();
		}
	}
	  /**
	   * Returns normally on pause, on a missing Dao row, on a handled timeout and on completion;
	   * other IO failures, including those from closing the streams, propagate to run.
	   */
	  @SuppressLint("NewApi")
	private void downloadFile(MoreDownLoadData info) throws MalformedURLException, IOException,
	            SocketTimeoutException {

	        InputStream is = null;
	        RandomAccessFile mRandomAccessFile = null;
	        boolean mIsStop = false;
	        OutputStream mOutput = null;
	        URL getUrl = null;
	        String useUrl = info.getDown_load_url();
	        DownloadService.isCurrentThreadRunning = true;
	        DownloadService.pauseCurrentThread = false;
	        // Flag 1 is written for this URL before the row is read back, so the loaded row
	        // already carries it.
	        dao.updateDownloadStatusFlag(useUrl, 1);
	        MoreDownLoadData  mDownloadInfo = dao.getDownloadInfo(info.getDown_load_url());
	        // No stored row for this URL means there is no offset to resume from, so nothing is
	        // downloaded and the running flag is cleared again.
	        if (mDownloadInfo == null) {
				System.out.println("未知错误");
				DownloadService.isCurrentThreadRunning = false;
				return;
			}
            cType = mDownloadInfo.getType();
	        currentPosition = mDownloadInfo.getCurrentPosition();
	        HttpURLConnection conn = null;
			String path = "";
			String fileName = "";
	        try {
				getUrl = new URL(useUrl);
				conn = (HttpURLConnection) getUrl.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(5000);
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestProperty("Connection", "Keep-Alive");

					totalSize = mDownloadInfo.getTotalSize();
					if (totalSize < 10) {// 文件大小未知时从响应中获取
						// With an open-ended range, getContentLength returns only the remaining
						// bytes, so the bytes already stored are added to give the full size.
						conn.setRequestProperty("RANGE", "bytes="+ (long)currentPosition + "-");
						totalSize = currentPosition + conn.getContentLength();
					} else {
						// Known size gives a closed range; for example, offset 4000 and total
						// 10000 send bytes=4000-10000.
						conn.setRequestProperty("RANGE", "bytes=" + (long)currentPosition + "-"
								        + (long)totalSize);

						}
	
					is = conn.getInputStream();	
				    byte[] buffer = new byte[1024];
	
					int readSize = 0;

					fileName = info.getDir_name();
					// For type "cat" and dir_name "pack" this yields emoticon_data/cat/pack.zip
					// under SDCARD_PATH, and path becomes emoticon_data/cat/ with its trailing
					// slash.
					localUrl =  Constants.SDCARD_PATH+"emoticon_data/"+ info.getType()+"/"+fileName+ ".zip" ;
					folderPath =  Constants.SDCARD_PATH+"emoticon_data/"+ info.getType()+"/";
					path = localUrl.substring(0, localUrl.lastIndexOf("/") + 1);
					File baseDir = new File(Constants.SDCARD_PATH + "emoticon_data");
					// Canonical paths resolve ".." segments, so a type or dir_name climbing out of
					// emoticon_data fails here before any folder or file is created.
					if (!isWithin(baseDir, new File(folderPath))
							|| !isWithin(baseDir, new File(localUrl))) {
						throw new IOException("Invalid download path: " + localUrl);
					}
					File file = new File(folderPath);
					if(!file.exists())
						{
						file.mkdirs();
						}
				
					// Mode "rwd" writes content to storage synchronously, and the seek places new
					// bytes right after the ones already kept, so an earlier partial file is
					// extended rather than overwritten.
					mRandomAccessFile = new RandomAccessFile(localUrl, "rwd");
					mRandomAccessFile.seek((long)currentPosition);
					long mb_size = 0;
					long befor_time = System.currentTimeMillis();
					while ((readSize = is.read(buffer)) != -1) {
						
						// Pause is seen only between chunks; the bytes already written stay in the
						// file, but position and percent are not saved on this path.
						if (DownloadService.pauseCurrentThread) {
						
							sendPauseBroadcast(info.getDown_load_url());
							DownloadService.isCurrentThreadRunning = false;
							DownloadService.pauseCurrentThread = false;
							return;
						}
						mb_size+=readSize;
						
						double oldPosition = currentPosition;
						
						mRandomAccessFile.write(buffer, 0, readSize);
						currentPosition += readSize;
		
						// Example: 5000 of 10000 bytes gives 50.
						percent = (int) ((currentPosition / totalSize) * 100);
						oldTime = System.currentTimeMillis();	
						// Fires once per multiple of ten, because the next chunk usually sees
						// oldProgress equal to the same percent; if one chunk jumps past a
						// multiple, say from 9 to 11, that step is never reported or saved.
						if ((percent % 10==0)&&(percent != oldProgress)) {//每上升10显示一次进度
							
							long elapsed = System.currentTimeMillis()-befor_time;
							// Bytes per millisecond since the last report; for example 200000
							// bytes in 400 ms gives 500. A zero interval gives 0 instead of
							// dividing by zero.
							downloadSpeed = elapsed > 0 ? (int)(mb_size/elapsed) : 0;
							mb_size = 0;
							befor_time = System.currentTimeMillis();
							showDownloadProgress(info.getDown_load_url(),fileName);
							info.setLocalUrl(localUrl);
							info.setPath(path);
							info.setFileName(fileName);
							info.setPkgName(info.getId()+"_"+info.getFileName());
							info.setCurrentPosition(currentPosition);
							info.setPercent(percent);
							info.setDownloadSpeed(downloadSpeed);
							info.setTotalSize(totalSize);
							dao.updateDownload(info);
						}
						oldProgress = percent;
					
					}
					// The broadcast goes out after the final fields are set, so it carries status 4.
					info.setCurrentPosition(currentPosition);
					info.setPercent(percent);
					info.setPath(path);
					info.setFileName(fileName);
					info.setLocalUrl(localUrl);
					info.setStatus(4);
					info.setTotalSize(totalSize);
					dao.updateDownload(info);
					sendFinishBroadcast(info);
					return;
			} 			
	        catch (SocketTimeoutException e) {
	        	Log.d("0", "SocketTimeoutException-12->"+e.toString());
				// Total size is not copied back here, so the stored row keeps its previous value.
				info.setCurrentPosition(currentPosition);
				info.setPercent(percent);
				info.setLocalUrl(localUrl);
				info.setPath(path);
				info.setFileName(fileName);
				info.setStatus(2);
				sendTimeoutBroadcast(info.getDown_load_url());
				DownloadService.isCurrentThreadRunning = false;
				DownloadService.pauseCurrentThread = false;
				dao.updateDownload(info);
				e.printStackTrace();	
			}

			finally {
		          
					if (mIsStop) {
						mOutput.close();
					}

					// Only streams that were actually opened are closed; both stay null if the
					// failure came before them.
					if (is != null)
						is.close();

					if (mRandomAccessFile != null)
						mRandomAccessFile.close();

			}		
	}
							

	/**
	 * True when target is base itself or lies below it. The separator added to the prefix stops a
	 * sibling such as emoticon_data2 from matching emoticon_data.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Carries the current field values, so it must run after percent, currentPosition and
	 * downloadSpeed are updated for this chunk.
	 */
	private void showDownloadProgress(String url,String filename) {
		
		changeProgressIntent = new Intent("com.duole.broadcast.CHANGE_PROGRESS");
		changeProgressIntent.putExtra("url", url);
		changeProgressIntent.putExtra("percent", percent);
		changeProgressIntent.putExtra("currentPosition", currentPosition);
		changeProgressIntent.putExtra("totalSize", totalSize);
		changeProgressIntent.putExtra("downloadSpeed",downloadSpeed);
		changeProgressIntent.putExtra("cType",cType);
		mContext.sendBroadcast(changeProgressIntent);

	}

	private void beginDownloadingTask(String url) {
		
		Intent beginIntent = new Intent("com.duole.broadcast.BEGIN_TASK");
		beginIntent.putExtra("url", url);
		mContext.sendBroadcast(beginIntent);
		Log.d("0", "beginDownloadingTask-->"+url);
		
	}
	
	/**
	 * The whole record goes as a Serializable extra, so receivers get the final status, paths and
	 * position.
	 */
	private void sendFinishBroadcast(MoreDownLoadData info) {

		changeProgressIntent = new Intent("com.duole.broadcast.STARTDECZIP");
		changeProgressIntent.putExtra("info", info);
		mContext.sendBroadcast(changeProgressIntent);

	}
	
	private void sendPauseBroadcast(String key) {
		Log.d("0", "downloadTaskpause");
		changeProgressIntent = new Intent("com.duole.broadcast.PAUSE_CURRENT_TASK");
		changeProgressIntent.putExtra("url", key);
		mContext.sendBroadcast(changeProgressIntent);

	}
	private void downloadError()
	{
	}
	
	private void sendTimeoutBroadcast(String url) {
		Log.d("0", "DwonloadTask-->sendTimeoutBroadcast");
		changeProgressIntent = new Intent("com.duole.broadcast.TIMEOUT_EXCEPTION");
		changeProgressIntent.putExtra("url", url);
		mContext.sendBroadcast(changeProgressIntent);
		
}
	private void sendIOExceptionBroadcast(String url)
	{
		Log.d("0", "DwonloadTask-->sendTimeoutBroadcast");
		changeProgressIntent = new Intent("com.duole.broadcast.IO_EXCEPTION");
		changeProgressIntent.putExtra("url", url);
		mContext.sendBroadcast(changeProgressIntent);
	}
}
