/*
 * Holds the answer for one idea's page: the idea, plus flags for whether the viewing user follows
 * it and owns it.
 */
package com.albevex.app.bean;

public class ProjectDetailsBean {
	private ProjectBean idea;
	private boolean has_followed;
	private boolean is_owner;
	public ProjectBean getIdea() {
		return idea;
	}
	public boolean isHas_followed() {
		return has_followed;
	}
	public boolean isIs_owner() {
		return is_owner;
	}
}
