/*
 * Holds one page of ideas, with the current page and total pages for paging.
 */
package com.albevex.app.bean;

import java.util.List;

public class ProjectListBean {
	private int current_page;
	private int total_pages;
	private List<ProjectBean> ideas;
	public int getCurrent_page() {
		return current_page;
	}
	public int getTotal_pages() {
		return total_pages;
	}
	public List<ProjectBean> getIdeas() {
		return ideas;
	}
}
