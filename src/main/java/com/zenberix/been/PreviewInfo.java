/*
 * Gson target for a pack-detail reply; getData or getStuff returns null when the reply lacks that
 * field.
 */
package com.zenberix.been;

import java.util.LinkedList;

/**
 * 表情包详情: data.stuff 是包里的表情
 */
public class PreviewInfo {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private LinkedList<StuffInfo> stuff;

		public LinkedList<StuffInfo> getStuff() {
			return stuff;
		}
	}

}
