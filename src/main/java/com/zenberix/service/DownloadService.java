/*
 * Runs download jobs one after another as an Android service, keeping an in-memory queue whose
 * first entry is treated as the job to start next. Commands arrive through onStartCommand as a
 * "type" extra plus one item or a list, and broadcasts about finished, paused or failed jobs
 * arrive at the inner receiver. Both paths update the database through Dao, edit the queue and
 * hand its head to downloadTask, which submits a DownloadTask to a single-thread executor. Static
 * flags shared with other classes decide whether a new item waits or starts.
 */
package com.zenberix.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.DownloadTask;
import com.zenberix.download.db.Dao;
import com.zenberix.reciver.DecZipReciver;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
	/**
	 * A single-thread executor, so submitted DownloadTasks run one at a time in submission order;
	 * a second submit waits behind the running one.
	 */
	ExecutorService svc = null;
	public static boolean pauseFlag = false;// 暂停下载的返回标记
	/**
	 * Read here to choose between queueing an item as waiting and starting it; this class never
	 * assigns it.
	 */
	public static boolean isCurrentThreadRunning = false;// 标记是否有线程正在运行
	/**
	 * Raised by the "pauseCurrent" and "startWait" commands only when a task is running, and
	 * cleared by "begin" when none is.
	 */
	public static boolean pauseCurrentThread = false;// 标记是否暂停了线程
	private String type;// 下载类型
	private MoreDownLoadData downloadInfo;// 单条下载信息
	private String startOrContinue;// 标志开始下载还是继续下载
	private ChangeStatusBroadcastReceiver mChangeStatusBroadcastReceiver;// 修改下载状态的广播接受者
	private ArrayList<MoreDownLoadData> mNeed2DownloadList;// 保存需要下载的列表(传进来的)
	/**
	 * Items are matched by getDown_load_url, and after a removal index 0 is the one started next.
	 */
	private ArrayList<MoreDownLoadData> mWait2DownloadList;// 保存待下载的列表(存放在service中的)
	private DecZipReciver decZipReciver;// 解压广播接受者
	private Dao dao;// 数据库操作类

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// The executor and dao are created before the receivers are registered, because every
		// receiver branch uses both.
		svc = Executors.newSingleThreadExecutor();
		dao = Dao.getInstance(this);
		mWait2DownloadList = new ArrayList<MoreDownLoadData>();
		// 注册广播接收者
		mChangeStatusBroadcastReceiver = new ChangeStatusBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter(
				"com.duole.broadcast.DOWNLOAD_FINISH");
		mChangeProgressFilter
				.addAction("com.duole.broadcast.PAUSE_CURRENT_TASK");
		mChangeProgressFilter
				.addAction("com.duole.broadcast.TIMEOUT_EXCEPTION");
		mChangeProgressFilter
				.addAction("com.duole.broadcast.IO_EXCEPTION");
		mChangeProgressFilter
				.addAction("com.duole.broadcast.EXIT_APPLICATION");
		registerAppReceiver(mChangeStatusBroadcastReceiver, mChangeProgressFilter);

		// 注册解压广播接收者
		decZipReciver = new DecZipReciver();
		IntentFilter decDecZipiFilter = new IntentFilter(
				"com.duole.broadcast.STARTDECZIP");
		registerAppReceiver(decZipReciver, decDecZipiFilter);
		super.onCreate();
	}

	@SuppressLint("NewApi")
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Context.RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from
		// this app; older releases use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Compares the intent action against each constant in its own if, so exactly one branch runs
	 * for a given action.
	 */
	public class ChangeStatusBroadcastReceiver extends BroadcastReceiver {
		String DOWNLOAD_FINISH = "com.duole.broadcast.DOWNLOAD_FINISH";
		String PAUSE_CURRENT_TASK = "com.duole.broadcast.PAUSE_CURRENT_TASK";
		String TIMEOUT_EXCEPTION = "com.duole.broadcast.TIMEOUT_EXCEPTION";
		String IO_EXCEPTION = "com.duole.broadcast.IO_EXCEPTION";
		String EXIT_APPLICATION = "com.duole.broadcast.EXIT_APPLICATION";

		@Override
		public void onReceive(Context context, Intent intent) {
			// 下载完成的广播
			if (intent.getAction().equals(DOWNLOAD_FINISH)) {
				System.out.println("ChangeStatusBroadcastReceiver");
				String url = intent.getStringExtra("url");
				// 移除等待集合中的对象
				for (int i = 0; i < mWait2DownloadList.size(); i++) {
					MoreDownLoadData data = mWait2DownloadList.get(i);
					// Only the first entry with the finished URL is removed, because the loop
					// breaks on the match.
					if (url.equals(data.getDown_load_url())) {
						Log.d("0", "下载完成移除当期任务");
						mWait2DownloadList.remove(data);
						i--;
						break;
					}
				}
				Log.d("0", "download_finish移除之后的mWait2DownloadList-->"
							+ mWait2DownloadList.toString());

				// The new head is marked 1, saved through addDownload and then queued on the
				// executor.
				if (mWait2DownloadList.size() != 0) {
					// 开始下载剩下集合中的第一个任务
					MoreDownLoadData mDownloadInfo = mWait2DownloadList.get(0);
					mDownloadInfo.setStatus(1);// 设置接下的一个任务状态为:下载中
					dao.addDownload(mDownloadInfo);
					downloadTask(mDownloadInfo, "下载完成之后");
				}
			}
			// 暂停指定任务的广播接受者
			if (intent.getAction().equals(PAUSE_CURRENT_TASK)) {
				// 修改数据库
				String url = intent.getStringExtra("url");
				// Writes status 2 for the URL and removes every matching queue entry, since this
				// loop has no break; no next job is started here.
				dao.updateDownloadStatusFlag(url, 2);
				// 移除等待集合中的对象
				for (int i = 0; i < mWait2DownloadList.size(); i++) {
					MoreDownLoadData data = mWait2DownloadList.get(i);
					if (url.equals(data.getDown_load_url())) {
						mWait2DownloadList.remove(data);
						i--;
					}
				}
			}
			// 当在执行是遇到异常时
			/** 超时异常 */
			if (intent.getAction().equals(TIMEOUT_EXCEPTION)) {
				Log.d("0", "TIMEOUT_EXCEPTION");
				Toast.makeText(DownloadService.this, "下载异常，请稍后重试！", Toast.LENGTH_SHORT).show();

				// 重置异常任务信息
				// 根据URL修改数据库
				String url = intent.getStringExtra("url");
				dao.updateDownloadStatusFlag(url, 2);
				// The loop has no break, so when several entries share the URL the last match is
				// the one removed.
				MoreDownLoadData mTempDownloadInfo = new MoreDownLoadData();
				for (int i = 0; i < mWait2DownloadList.size(); i++) {
					if (url.equals(mWait2DownloadList.get(i).getDown_load_url())) {
						mTempDownloadInfo = mWait2DownloadList.get(i);
					}
				}
				Log.d("0", "下载异常停止当期任务");
				Log.d("0", "mWait2DownloadList-->" + mWait2DownloadList.toString());
				mWait2DownloadList.remove(mTempDownloadInfo);
				// 若数据集合中还有数据，需要开启下载
				if (mWait2DownloadList.size() > 0) {
					// The next head is started only when isDownloadInfoExist returns false for its
					// URL; otherwise only a toast is shown.
					if (dao.isDownloadInfoExist(mWait2DownloadList.get(0).getDown_load_url())) {
						Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
					} else {
						// 在下载的是新拿到的第一个数据所以要修改状态
						dao.updateDownloadStatusFlag(mWait2DownloadList.get(0).getDown_load_url(), 1);
						downloadTask(mWait2DownloadList.get(0), "下载异常");
					}
				}
			}
			/** IO异常 */
			if (intent.getAction().equals(IO_EXCEPTION)) {
				Log.d("0", "IO_EXCEPTION");
				Toast.makeText(DownloadService.this, "存储异常，请查看手机内存！", Toast.LENGTH_SHORT).show();

				// 根据URL修改数据库
				String url = intent.getStringExtra("url");
				dao.updateDownloadStatusFlag(url, 2);
				// 其次需要重置异常任务信息
				MoreDownLoadData mTempDownloadInfo = new MoreDownLoadData();
				// Same steps as the timeout branch, except the next head's stored status is not
				// set to 1 before it is started.
				for (int i = 0; i < mWait2DownloadList.size(); i++) {
					if (url.equals(mWait2DownloadList.get(i).getDown_load_url())) {
						mTempDownloadInfo = mWait2DownloadList.get(i);
					}
				}
				// 移除已经停止的当期任务
				Log.d("0", "存储异常停止当期任务");
				Log.d("0", "mWait2DownloadList-->" + mWait2DownloadList.toString());
				mWait2DownloadList.remove(mTempDownloadInfo);
				// 若集合中还有数据开始下载
				if (mWait2DownloadList.size() > 0) {
					if (dao.isDownloadInfoExist(mWait2DownloadList.get(0).getDown_load_url())) {
						Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
					} else {
						// 将URL后面任务开始执行
						downloadTask(mWait2DownloadList.get(0), "存储异常");
					}
				}
			}
		}
	}

	/**
	 * 当Service每次被开启的时候都会被调用
	 */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("0", "DownloadService--onStartCommand");
		// The intent can be null when the system restarts the service, and then nothing is read or
		// changed.
		if (intent != null) {
			try {
				type = intent.getStringExtra("type");
				// If a cast throws, the exception is only printed, and the fields not yet assigned
				// keep the values from the previous call because they are instance fields.
				downloadInfo = (MoreDownLoadData) intent.getSerializableExtra("downloadInfo");
				mNeed2DownloadList = (ArrayList<MoreDownLoadData>) intent
						.getSerializableExtra("mNeed2DownloadList");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null or empty type falls through to downloadSingleTask; any other unrecognised
			// type does nothing but log.
			if (type != null && type.length() > 0) {
				if ("begin".equals(type)) {
					// 当前暂停按钮对应的任务处于等待状态的处理:暂停--》等待--》下载
					if (isCurrentThreadRunning) {
						Log.d("0", "暂停-->等待");
						downloadInfo.setStatus(3);// 3 表示等待
						dao.updateDownload(downloadInfo);
						boolean hasExist = false;
						for (int i = 0, size = mWait2DownloadList.size(); i < size; i++) {
							if (downloadInfo.getDown_load_url()
									.equals(mWait2DownloadList.get(i).getDown_load_url())) {
								hasExist = true;// 如果存在
								break;
							}
						}
						if (!hasExist) {
							mWait2DownloadList.add(downloadInfo);
						}
					}
					// 暂停--》下载
					else {
						// Resume with nothing running: the item is added without a URL check, then
						// started unless isDownloadInfoExist reports its URL.
						Log.d("0", "暂停-->下载中" + pauseCurrentThread);
						downloadInfo.setStatus(1);
						pauseCurrentThread = false;
						mWait2DownloadList.add(downloadInfo);
						if (dao.isDownloadInfoExist(downloadInfo.getDown_load_url())) {
							Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT)
									.show();
						} else {
							downloadTask(downloadInfo, "暂停--》下载中");
						}
					}

				} else if ("nextWait".equals(type)) {
					// 从等待集合中移除该任务并从数据库删除
					Log.d("0", "等待-->暂停");
					// If no queue entry matches, status 5 is set on this fresh object and that
					// object is what deleteDownload receives.
					MoreDownLoadData mtempDownloadInfo = new MoreDownLoadData();
					for (int i = 0; i < mWait2DownloadList.size(); i++) {
						if (downloadInfo.getDown_load_url()
								.equals(mWait2DownloadList.get(i).getDown_load_url())) {
							mtempDownloadInfo = mWait2DownloadList.get(i);
							mWait2DownloadList.remove(mWait2DownloadList.get(i));
							Log.d("0", "移除等待中的任务");
							i--;
							break;// 移除
						}
					}
					mtempDownloadInfo.setStatus(5);
					dao.deleteDownload(mtempDownloadInfo);

					// 当前下载的任务暂停:下载中--》暂停
				} else if ("pauseCurrent".equals(type)) {
					Log.d("0", "下载中-->暂停");
					// 先暂停正在进行的任务
					if (isCurrentThreadRunning) {
						pauseCurrentThread = true;
					}
					//记录正在暂停的任务
					MoreDownLoadData mtempDownloadInfo = new MoreDownLoadData();
					// 保存暂时当前暂停项，从等待集合中取出
					for (int i = 0; i < mWait2DownloadList.size(); i++) {
						if (downloadInfo.getDown_load_url()
								.equals(mWait2DownloadList.get(i).getDown_load_url())) {
							Log.d("0", "移除下载中的任务");

							mtempDownloadInfo = mWait2DownloadList.get(i);
							mWait2DownloadList.remove(mWait2DownloadList.get(i));
							i--;
							break;// 移除
						}
					}
					//设置状态为暂停，并开始下一个任务
					mtempDownloadInfo.setStatus(2);
					dao.updateDownload(mtempDownloadInfo);
					// After the paused entry leaves the queue, the new head is handed to the
					// executor.
					if (mWait2DownloadList.size() > 0) {
						if (dao.isDownloadInfoExist(
								mWait2DownloadList.get(0).getDown_load_url())) {
							Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT)
									.show();
						} else {
							downloadTask(mWait2DownloadList.get(0), "下载中-->暂停");
						}
					}

					// 已经在等待队列中，等待-->下载中
				} else if ("startWait".equals(type)) {
					// Same queue handling as "pauseCurrent", but the removed entry gets status 1
					// and its row is deleted rather than updated.
					if (isCurrentThreadRunning) {
						pauseCurrentThread = true;
					}
					// 保存暂时当前暂停项，从等待集合中取出
					MoreDownLoadData mtempDownloadInfo = new MoreDownLoadData();
					for (int i = 0; i < mWait2DownloadList.size(); i++) {
						if (downloadInfo.getDown_load_url()
								.equals(mWait2DownloadList.get(i).getDown_load_url())) {
							Log.d("0", "移除下载中的任务");

							mtempDownloadInfo = mWait2DownloadList.get(i);
							mWait2DownloadList.remove(mWait2DownloadList.get(i));
							i--;
							break;// 移除
						}
					}
					mtempDownloadInfo.setStatus(1);
					dao.deleteDownload(mtempDownloadInfo);
					if (mWait2DownloadList.size() > 0) {
						if (dao.isDownloadInfoExist(
								mWait2DownloadList.get(0).getDown_load_url())) {
							Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT)
									.show();
						} else {
							downloadTask(mWait2DownloadList.get(0), "下载中-->暂停");
						}
					}
				}
				Log.d("0", "操作完之后的mWait2DownloadList-->" + mWait2DownloadList.toString());
			} else {
				downloadSingleTask(type, downloadInfo);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 单条下载
	 * 
	 * @param type
	 * @param downloadInfo
	 */
	private void downloadSingleTask(String type, MoreDownLoadData downloadInfo) {
		// 如果数据库中任务已经存在则提示
		boolean hasRepeat = false;
		// A duplicate triggers the toast, and its stored row is replaced by the one added below, so
		// a pack left paused can still be downloaded again.
		if (dao.isDownloadInfoExistAll(downloadInfo.getDown_load_url())) {
			// Checked with isDownloadInfoExistAll, while the start check below uses
			// isDownloadInfoExist.
			hasRepeat = true;
		}
		if (hasRepeat) {
			Toast.makeText(DownloadService.this, "任务已存在，不需要重复添加!", Toast.LENGTH_SHORT).show();
			dao.deleteDownload(downloadInfo);
		}

		// 如果当前有任务在执行
		if (isCurrentThreadRunning) {
			// 设置状态等待的标志
			downloadInfo.setStatus(3);
			// 当前数据添加至数据库
			dao.addDownload(downloadInfo);
			// 当前数据添加至等待list
			mWait2DownloadList.add(downloadInfo);
		}
		// 没有任务在执行
		else {
			// 当前没有等待只下载自己
			if (mWait2DownloadList.size() == 0) {
				// 设置状态为下载中
				downloadInfo.setStatus(1);
				// 当前数据添加至数据库
				dao.addDownload(downloadInfo);
				// 当前数据添加至等待list
				mWait2DownloadList.add(downloadInfo);
			} else {// 当前有正在等待的数据
				// 设置状态等待的标志
				downloadInfo.setStatus(3);
				// 当前数据添加至数据库
				dao.addDownload(downloadInfo);
				// 当前数据添加至等待list
				mWait2DownloadList.add(downloadInfo);
			}
			// 开始执行最开始的任务
			if (dao.isDownloadInfoExist(mWait2DownloadList.get(0).getDown_load_url())) {
				Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
			} else {
				downloadTask(mWait2DownloadList.get(0), "新任务开始下载");
			}
		}
	}

	/**
	 * 任务添加
	 */
	private void download(String type, ArrayList<MoreDownLoadData> mNeed2DownloadList) {
		// 若当前传入的集合中有的任务已经存在，就删除
		boolean hasRepeat = false;
		// Decrementing i after remove(i) makes the next pass read the element that shifted into
		// index i; with [A, B] and A stored, A is removed and B is then checked at index 0.
		for (int i = 0; i < mNeed2DownloadList.size(); i++) {
			if (dao.isDownloadInfoExistAll(mNeed2DownloadList.get(i).getDown_load_url())) {
				mNeed2DownloadList.remove(i);
				i--;
				hasRepeat = true;
			}
		}
		if (hasRepeat) {
			Toast.makeText(DownloadService.this, "任务已存在，不需要重复添加!", Toast.LENGTH_SHORT).show();
		}

		// ------------向数据库插入任务------------------------------
		if (mNeed2DownloadList == null || mNeed2DownloadList.size() == 0) {
			return;
		}
		// 如果当前有任务在执行向数据库插入
		if (isCurrentThreadRunning) {
			for (int i = 0; i < mNeed2DownloadList.size(); i++) {
				MoreDownLoadData mDownloadInfo = mNeed2DownloadList.get(i);
				// 设置状态等待的标志
				mDownloadInfo.setStatus(3);

				// 数据添加至数据库
				dao.addDownload(mDownloadInfo);
				// 当前数据添加至等待list
				mWait2DownloadList.add(mDownloadInfo);
			}
			return;
		}

		// 如果当前所有的任务都是下载完成的向数据库插入
		for (int i = 0; i < mNeed2DownloadList.size(); i++) {
			// 如果是第一个 直接下载
			if (i == 0) {
				MoreDownLoadData mDownloadInfo = mNeed2DownloadList.get(i);
				// 设置状态为进入下载
				mDownloadInfo.setStatus(1);
				// 数据添加至数据库
				dao.addDownload(mDownloadInfo);
				// 当前数据添加至等待list
				mWait2DownloadList.add(mDownloadInfo);
			}
			// 其他等待下载
			else {
				MoreDownLoadData mTempDownloadInfo = mNeed2DownloadList.get(i);
				// 设置状态为等待
				mTempDownloadInfo.setStatus(3);
				// 数据添加至数据库
				dao.addDownload(mTempDownloadInfo);
				// 数据添加至等待集合
				mWait2DownloadList.add(mTempDownloadInfo);
			}
		}

		// 防止重复下载
		if (dao.isDownloadInfoExist(mWait2DownloadList.get(0).getDown_load_url())) {
			Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
			return;
		}

		// 开始执行第一个下载任务,也就是服务方法执行后第一个要下载的任务
		System.out.println("新任务开始下载 新任务开始下载新任务开始下载 = "
				+ mWait2DownloadList.get(0).getDown_load_url());
		downloadTask(mWait2DownloadList.get(0), "新任务开始下载");
	}

	/**
	 * 下载任务
	 * 
	 * @param downloadInfo
	 */
	private void downloadTask(MoreDownLoadData downloadInfo, String status) {
		// 开始执行下载任务
		DownloadTask mDownload = new DownloadTask(DownloadService.this, downloadInfo, status);

		System.out.println("-------------------------------------downloadTask -------------------------------------"
				+ downloadInfo.getDown_load_url());

		// Returns at once; the executor runs the task after any earlier submitted ones have
		// finished.
		svc.execute(mDownload);
	}

	/**
	 * 在结束后执行
	 */
	@Override
	public void onDestroy() {
		Log.d("0", "DownloadService--onDestroy");
		// Stored statuses are moved to paused before the receivers are removed and the executor is
		// stopped.
		dao.updateAllDownloadStatus2Pause();//将所有状态更新为暂停
		// 解除广播接受者
		unregisterReceiver(mChangeStatusBroadcastReceiver);
		unregisterReceiver(decZipReciver);
		// shutdownNow interrupts the running task and drops every submitted task that has not
		// started.
		svc.shutdownNow();
		super.onDestroy();
	}
}
