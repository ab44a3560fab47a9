/*
 * Holds a list of AppRecommend entries behind a plain getter and setter.
 */
package com.zenberix.been;

import java.util.ArrayList;

public class AppRecommendList {
	
	ArrayList<AppRecommend> data;

	public ArrayList<AppRecommend> getData() {
		return data;
	}

	public void setData(ArrayList<AppRecommend> data) {
		this.data = data;
	}
	
}
