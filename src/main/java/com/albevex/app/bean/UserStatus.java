package com.albevex.app.bean;

import com.albevex.app.AlbevexContext;
import com.albevex.app.util.StorageHelper;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class UserStatus implements Serializable {
	private int friends_count;
	private int followed_ideas_count;
	private int ideas_count;
	private int pending_friendships_count;
	public int getFriends_count() {
		return friends_count;
	}
	public int getFollowed_ideas_count() {
		return followed_ideas_count;
	}
	public int getIdeas_count() {
		return ideas_count;
	}
	public int getPending_friendships_count() {
		return pending_friendships_count;
	}
	/**
	 * The ids of the chats with unread messages. Not sent by the server: it starts as the list
	 * StorageHelper saved, so the unread badge survives a restart.
	 */
	private Set<String> unreadMsg;
	public Set<String> getUnreadMsg() {
		if (unreadMsg == null) {
			Set<String> saved = StorageHelper.getChatListId(AlbevexContext.getInstance());
			unreadMsg = saved == null ? new HashSet<String>() : new HashSet<String>(saved);
		}
		return unreadMsg;
	}
}
