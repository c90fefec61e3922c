package com.albevex.app.bean;

import java.util.List;

/**
 * Holds one page of a user's friends, with the pending friends as a second list of users beside
 * the accepted ones.
 */
public class FriendsListBean {
	private int current_page;
	private int total_pages;
	private List<UserDetail> friends;
	private List<UserDetail> pending_friends;
	public int getCurrent_page() {
		return current_page;
	}
	public int getTotal_pages() {
		return total_pages;
	}
	public List<UserDetail> getFriends() {
		return friends;
	}
	public List<UserDetail> getPending_friends() {
		return pending_friends;
	}
}
