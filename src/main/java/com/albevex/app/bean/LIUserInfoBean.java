/*
 * Holds a sign-in profile answer: the id, display name and picture address, all as strings.
 */
package com.albevex.app.bean;

public class LIUserInfoBean {
	private String id;
	private String formattedName;
	private String pictureUrl;
	public String getId() {
		return id;
	}
	public String getFormattedName() {
		return formattedName;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
}
