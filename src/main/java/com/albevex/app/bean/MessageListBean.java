/*
 * Holds one batch of messages together with a has_more flag and the id of the last message in the
 * batch.
 */
package com.albevex.app.bean;

import java.util.List;

public class MessageListBean {
	/**
	 * Boolean wrapper, so it stays null when never set.
	 */
	private Boolean has_more;
	private Integer last_message_id;
	private List<Messages> messages;
	public Boolean getHas_more() {
		return has_more;
	}
	public void setHas_more(Boolean has_more) {
		this.has_more = has_more;
	}
	public Integer getLast_message_id() {
		return last_message_id;
	}
	public void setLast_message_id(Integer last_message_id) {
		this.last_message_id = last_message_id;
	}
	public List<Messages> getMessages() {
		return messages;
	}
	public void setMessages(List<Messages> messages) {
		this.messages = messages;
	}
	
}
