/*
 * Gson-filled record of one recommended app from the recommendation reply; its fields have getters
 * but no setters.
 */
package com.zenberix.been;

/**
 * 推荐应用
 */
public class AppRecommend {

	private int id;
	private String title;
	private String picture;
	private int app_id;
	private int type_id;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public int getApp_id() {
		return app_id;
	}

	public int getType_id() {
		return type_id;
	}

}
