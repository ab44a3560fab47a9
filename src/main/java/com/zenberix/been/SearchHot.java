/*
 * Gson target for the hot-search reply, a wrapper around a list of single words.
 */
package com.zenberix.been;

import java.util.List;

/**
 * 搜索热词: data.list 里每项一个词
 */
public class SearchHot {

	private Data data;

	public Data getData() {
		return data;
	}

	@Override
	public String toString() {
		// The null check lets a reply without data print as "SearchHot [list=null]" instead of
		// throwing.
		return "SearchHot [list=" + (data == null ? null : data.list) + "]";
	}

	public static class Data {
		private List<SearchHotInfo> list;

		public List<SearchHotInfo> getList() {
			return list;
		}

		public static class SearchHotInfo {
			private String word;

			public String getWord() {
				return word;
			}

			@Override
			public String toString() {
				return word;
			}
		}
	}

}
