package com.zenberix.util;

/**
 * URLs. HOST and the full URLs below share one base, so changing the host means editing each
 * constant.
 */
public final class Urls {

	/** host */
	public static final String HOST = "http://emoticon.host.example/api/emoticon/";
	/** sound */
	public static String voice_path = "http://imgv.host.example/emoticon_data/sound/";
	/** emoticon list */
	public final static String DOWNLOAD_LIST = "http://emoticon.host.example/api/emoticon/get_pack_list";
	/** exp feedback */
	public final static String EXP_FEED = "http://emoticon.host.example/api/feedback/add";
	/** exp preview */
	public final static String EXP_PREVIEW = "http://emoticon.host.example/api/emoticon/get_pack_info";
	/** exp query */
	public final static String EXP_QUERY = "http://emoticon.host.example/api/search/query";
	/** exp hot */
	public final static String EXP_HOT = "http://emoticon.host.example/api/search/hot_word";
	/** update version */
	public static String UPDATE_VERSION = "http://emoticon.host.example/api/version/android";
	/** upload download log */
	public static String UPLOAD_LOG = "http://emoticon.host.example/api/emoticon/download_log";
	/** system info */
	public final static String GETADD = "http://emoticon.host.example/api/emoticon/get_sys_info";
	
	/**
	 * Advert list and download-distribution endpoints live on a separate host from the emoticon
	 * API.
	 */
	public final static String GetAppRecommend = "http://ad.host.example/api/advert/get_list";
	public final static String GetAppRecommend_DownLoad = "http://ad.host.example/api/advert/url_distribute";	
	
}
