package com.zenberix.been;

import java.io.Serializable;
import java.util.List;

/**
 * 表情包列表/搜索/反馈的返回: code, msg 和表情包列表 data. 搜索结果通过 Intent 传递, 所以必须 Serializable.
 */
public class MoreDownLoadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String msg;
	/**
	 * Each MoreDownLoadData must be Serializable too, or passing the result in an Intent fails.
	 */
	private List<MoreDownLoadData> data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<MoreDownLoadData> getData() {
		return data;
	}

}
