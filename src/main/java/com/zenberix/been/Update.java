package com.zenberix.been;

/**
 * 版本检查的返回: data.upgrade 为 true 时 data.download_url 是新版 apk 的地址
 */
public class Update {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * This is false when the key is absent, so a missing field means no upgrade.
		 */
		private boolean upgrade;
		private String download_url;

		public boolean getUpgrade() {
			return upgrade;
		}

		public String getDownload_url() {
			return download_url;
		}
	}

}
