package com.zenberix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.media.UMImage;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.view.SharePopupWindow;

import java.io.File;

/**
 * 分享到微信/QQ. A picture or emoticon goes to the app as its image file, a voice as the link to
 * its mp3 on the server. QQ and WeChat are other programs, reached by an Intent addressed to their
 * package. Every share that is sent is recorded in the recent-use table exp_history_info.
 */
public class Share {

	private static final String QQ = "com.tencent.mobileqq";
	private static final String WX = "com.tencent.mm";

	private MoreDownLoadData leftData;
	private MoreDownLoadData item;
	private Activity activity;
	private SharePopupWindow popupWindow;
	private boolean isChar;
	private Dao dao;

	/**
	 * With isVisible the share popup is shown and its icons pick the app; otherwise the caller
	 * calls one of the share methods itself. leftData carries the pack id, or is null for the
	 * emoticons, whose item keeps its own id.
	 */
	public Share(MoreDownLoadData leftData, Activity activity,
			SharePopupWindow popupWindow, View view, MoreDownLoadData item,
			boolean isVisible, boolean isChar, Dao dao) {
		this.leftData = leftData;
		this.activity = activity;
		this.popupWindow = popupWindow;
		this.item = item;
		this.isChar = isChar;
		this.dao = dao;
		if (isVisible) {
			// clickListener is a field initializer, so it is already assigned when the constructor
			// body runs.
			popupWindow.wx_share.setOnClickListener(clickListener);
			popupWindow.qq_share.setOnClickListener(clickListener);
			popupWindow.share_cancel.setOnClickListener(clickListener);
			popupWindow.show();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes on any icon, cancel included.
			popupWindow.dismiss();
			if (v == popupWindow.wx_share) {
				if ("sound".equals(item.getType())) {
					MusicToWx();
				} else {
					WxshareSetContent(imageStem(), ".gif");
				}
			} else if (v == popupWindow.qq_share) {
				if ("sound".equals(item.getType())) {
					MusicToQQ();
				} else {
					QQshareSetContent(new UMImage(activity, imageStem() + ".gif"));
				}
			}
		}
	};

	/**
	 * The shared image without its extension: an emoticon is shared from the temp copy its
	 * caller made on the sdcard, a picture from its pack folder.
	 */
	private String imageStem() {
		if (isChar) {
			// An emoticon share needs its caller to have written temp.gif here before an app is
			// chosen.
			return Constants.SDCARD_PATH + "emoticon_data/" + "symbol" + "/temp";
		}
		return item.getPath() + item.getFileName();
	}

	public void MusicToQQ() {
		sendText(QQ, "未安装QQ");
	}

	public void MusicToWx() {
		sendText(WX, "未安装微信");
	}

	public void QQshareSetContent(UMImage umImage) {
		sendImage(QQ, umImage.getFile(), "未安装QQ");
	}

	/**
	 * ext may come with or without its dot (".jpg", ".gif", "gif").
	 */
	public void WxshareSetContent(String path, String ext) {
		// ".gif" and "gif" both give path + ".gif".
		if (!ext.startsWith(".")) {
			ext = "." + ext;
		}
		sendImage(WX, new File(path + ext), "未安装微信");
	}

	/**
	 * The link names the pack by id, so the item takes leftData's id first.
	 */
	private void sendText(String pkg, String notInstalled) {
		if (leftData != null) {
			// This overwrites the item's own id, which record() relies on as well.
			item.setId(leftData.getId());
		}
		// For example, id 12 and fileName "hello" give voice_path + "12/hello.mp3".
		String link = Urls.voice_path + item.getId() + "/" + item.getFileName() + ".mp3";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, link);
		send(intent, pkg, notInstalled);
	}

	private void sendImage(String pkg, File file, String notInstalled) {
		// A missing file is only toasted, and nothing is recorded.
		if (file == null || !file.exists()) {
			Toast.makeText(activity, "分享的文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		send(intent, pkg, notInstalled);
	}

	private void send(Intent intent, String pkg, String notInstalled) {
		// The intent is addressed to one package, so no chooser appears. An app that is not
		// installed raises ActivityNotFoundException.
		intent.setPackage(pkg);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, notInstalled, Toast.LENGTH_SHORT).show();
			return;
		}
		// The share is recorded only after the target app accepted the intent.
		record();
	}

	/**
	 * 记录最近使用: the item takes the id of the pack on the left when there is one.
	 */
	private void record() {
		if (leftData != null) {
			item.setId(leftData.getId());
		}
		dao.insertCollectData(item, "exp_history_info");
	}
}
