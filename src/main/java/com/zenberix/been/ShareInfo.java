/*
 * Gson target for the system-info reply; the voice prefix is reached through
 * getData().getUrl_base().getSound(), and each step can be null.
 */
package com.zenberix.been;

/**
 * 系统信息: data.url_base.sound 是分享语音的地址前缀
 */
public class ShareInfo {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private UrlBase url_base;

		public UrlBase getUrl_base() {
			return url_base;
		}
	}

	public static class UrlBase {
		private String sound;

		public String getSound() {
			return sound;
		}
	}

}
