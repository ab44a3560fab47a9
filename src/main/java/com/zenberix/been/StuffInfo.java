/*
 * Gson target for one emoticon in a pack-detail reply: its title and two image addresses, all
 * three printed by toString.
 */
package com.zenberix.been;

/**
 * 表情包里的一个表情: 标题, 预览图(gif) 和缩略图(jpg) 的网络地址
 */
public class StuffInfo {

	private String title;
	private String cover;
	private String jpg;

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getJpg() {
		return jpg;
	}

	@Override
	public String toString() {
		return "StuffInfo [title=" + title + ", cover=" + cover + ", jpg=" + jpg + "]";
	}

}
