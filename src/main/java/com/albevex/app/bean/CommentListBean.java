/*
 * Wraps the list of comments carried by one answer.
 */
package com.albevex.app.bean;

import java.util.List;

public class CommentListBean {
	private List<CommentBean> comments;
	public List<CommentBean> getComments() {
		return comments;
	}
}
