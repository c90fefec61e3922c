/*
 * Holds a single comment: the writer's id, name and avatar address, the text, and the creation
 * time kept as a string.
 */
package com.albevex.app.bean;

public class CommentBean {
	/**
	 * This is an Integer, unlike the int user_id, so an absent server id reads as null instead of
	 * 0.
	 */
	private Integer server_id;
	private int user_id;
	private String user_name;
	private String user_avatar;
	private String comment;
	private String created_at;
	public Integer getServer_id() {
		return server_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public String getComment() {
		return comment;
	}
	public String getCreated_at() {
		return created_at;
	}
}
