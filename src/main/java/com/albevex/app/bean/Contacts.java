/*
 * Holds one conversation entry in a contact list: its server id, the other party as a Dialogist,
 * the last message text, its receive time and the unread count.
 */
package com.albevex.app.bean;

import com.albevex.app.util.TimeUtility;

public class Contacts {
	private String server_id;
	private String received_at;
	private Dialogist dialogist;
	private String recent_message_text;
	private Integer unreadNumber;
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public Dialogist getDialogist() {
		return dialogist;
	}
	public void setDialogist(Dialogist dialogist) {
		this.dialogist = dialogist;
	}
	public String getReceived_at() {
		// Returns the stored time after formatting it with TimeUtility.getTimeString, not the raw
		// string given to setReceived_at.
		return TimeUtility.getTimeString(received_at);
	}
	public void setReceived_at(String received_at) {
		this.received_at = received_at;
	}
	public String getRecent_message_text() {
		return recent_message_text;
	}
	public void setRecent_message_text(String recent_message_text) {
		this.recent_message_text = recent_message_text;
	}
	public Integer getUnreadNumber() {
		return unreadNumber;
	}
	public void setUnreadNumber(Integer unreadNumber) {
		this.unreadNumber = unreadNumber;
	}
	
}
