/*
 * Serializable record for one downloadable archive, carrying its URL, local paths, progress
 * counters, status code and display flags. DownloadTask reads its URL, type, directory name and
 * id, writes back position, percent, speed, total size, paths and status, and sends the finished
 * record as a broadcast extra, which is why it must stay Serializable. Most members are plain
 * accessors, and the status code has two accessor pairs that share one field.
 */
package com.zenberix.been;

import java.io.Serializable;

public class MoreDownLoadData implements Serializable{
			
    private int id;
	private int threadId;
	/**
	 * Starts true; nothing in this class changes it except setReset.
	 */
	private boolean isReset = true;
	private String title;
	/**
	 * Byte offset reached so far; kept as a double so DownloadTask can divide it by totalSize
	 * directly for the percent.
	 */
	private double currentPosition = 0;
	/**
	 * Total byte count used for progress; separate from the long fields fileSize and total_size,
	 * which nothing here links to it.
	 */
	private double totalSize;
	private int percent;
	private String localUrl;//下载到本地的地址
	private String picLocalUrl;//解压后的图片地址
	private String picWebUrl;//网络地址图片Url
	private String picWebUrlSmall;//小图片地址网络地址图片Url
	private int downloadSpeed;
	/**
	 * Defaults to 13 until a constructor or setter replaces it; DownloadTask later writes 2 on a
	 * read timeout and 4 on completion.
	 */
	private int status_ = 13;
	private int category;
	
	private String cover;
	private long fileSize;
	private long total_size;
	private String dir_name;
	private String type;
	/**
	 * Remote address, also the key DownloadTask uses to look up and update the stored row.
	 */
	private String down_load_url;
	private String total;
	private String fileName;
	private String path;
    private boolean isPlayGif = false;
    private boolean isPlay = false;
    private int download;
    /**
     * DownloadTask fills this as id, an underscore, then fileName, for example 7 and "pack" give
     * "7_pack".
     */
    private String pkgName;
	public MoreDownLoadData() {
	
	}
	
	/**
	 * The url argument is stored in down_load_url; cover, dir_name, picWebUrl and the other fields
	 * not listed keep their defaults.
	 */
	public MoreDownLoadData(int id,int threadId, String title, double currentPosition, double totalSize,
			int percent, String url,String localUrl, String picLocalUrl,int downloadSpeed,
			int status,String type,String path,String fileName) {
		this.id = id;
		this.threadId = threadId;
		this.title = title;
		this.currentPosition = currentPosition;
		this.totalSize = totalSize;
		this.percent = percent;
		this.down_load_url = url;
		this.localUrl = localUrl;
		this.picLocalUrl = picLocalUrl;
		this.downloadSpeed = downloadSpeed;
		this.status_ = status;
		this.type = type;
		this.path = path;
		this.fileName = fileName;

	}
	

	
	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public boolean isPlayGif() {
		return isPlayGif;
	}

	public void setPlayGif(boolean isPlayGif) {
		this.isPlayGif = isPlayGif;
	}

	/**
	 * Reads the same field as getStatus, so either pair of accessors sees the other's writes.
	 */
	public int getStatus_() {
		return status_;
	}

	public void setStatus_(int status_) {
		this.status_ = status_;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isReset() {
		return isReset;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getTotal_size() {
		return total_size;
	}

	public void setTotal_size(long total_size) {
		this.total_size = total_size;
	}

	public String getDir_name() {
		return dir_name;
	}

	public void setDir_name(String dir_name) {
		this.dir_name = dir_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPicWebUrlSmall() {
		return picWebUrlSmall;
	}

	public void setPicWebUrlSmall(String picWebUrlSmall) {
		this.picWebUrlSmall = picWebUrlSmall;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getTitle() {
		return title;
	}
	
	public String getPicLocalUrl() {
		return picLocalUrl;
	}

	public void setPicLocalUrl(String picLocalUrl) {
		this.picLocalUrl = picLocalUrl;
	}

	public String getPicWebUrl() {
		return picWebUrl;
	}

	public void setPicWebUrl(String picWebUrl) {
		this.picWebUrl = picWebUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}



	public double getCurrentPosition() {
		return currentPosition;
	}
	
	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
	}

	public double getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(double totalSize) {
		this.totalSize = totalSize;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getDown_load_url() {
		return down_load_url;
	}

	public void setDown_load_url(String url) {
		this.down_load_url = url;
	}

	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	/**
	 * Alias of getStatus_; both return status_.
	 */
	public int getStatus() {
		return status_;
	}

	public void setStatus(int status) {
		status_ = status;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public String toString() {
		// Leaves out fileSize, isPlay, isPlayGif, download and pkgName, so two records differing
		// only there print the same.
		return "MoreDownLoadData [threadId=" + threadId + ", isReset="
				+ isReset + ", title=" + title + ", currentPosition="
				+ currentPosition + ", totalSize=" + totalSize + ", percent="
				+ percent + ", localUrl=" + localUrl + ", picLocalUrl="
				+ picLocalUrl + ", picWebUrl=" + picWebUrl
				+ ", picWebUrlSmall=" + picWebUrlSmall + ", downloadSpeed="
				+ downloadSpeed + ", status_=" + status_ + ", category="
				+ category + ", cover=" + cover + ", total_size=" + total_size
				+ ", dir_name=" + dir_name + ", type=" + type
				+ ", down_load_url=" + down_load_url + ", id=" + id
				+ ", total=" + total + ", fileName=" + fileName + ", path="
				+ path + "]";
	}
	
	

	
}
