/*
 * Holds one chat message: its text, receive time, server id, the other party as a UserDetail, and
 * outgoing and flag booleans.
 */
package com.albevex.app.bean;

public class Messages {
	private Boolean flag;
	private UserDetail dialogist;
	private String received_at;
	private String text;
	/**
	 * Boolean wrapper, so an unset value is null and unboxing it to boolean would throw.
	 */
	private Boolean outgoing;
	private Integer server_id;

	public UserDetail getDialogist() {
		return dialogist;
	}

	public void setDialogist(UserDetail dialogist) {
		this.dialogist = dialogist;
	}

	public String getReceived_at() {
		// Returns the raw time string, unlike Contacts, which formats its time through
		// TimeUtility.
		return received_at;
	}

	public void setReceived_at(String received_at) {
		this.received_at = received_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Boolean getOutgoing() {
		return outgoing;
	}

	public void setOutgoing(Boolean outgoing) {
		this.outgoing = outgoing;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public Integer getServer_id() {
		return server_id;
	}

	public void setServer_id(Integer server_id) {
		this.server_id = server_id;
	}

}
