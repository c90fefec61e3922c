/*
 * Holds one role an idea wants filled: its name and description, plus time, salary and equity, all
 * kept as free text with none parsed.
 */
package com.albevex.app.bean;

/**
 * A role an idea is hiring for.
 */
public class IdeaRequireBean {
	private Integer server_id;
	private String role;
	private String description;
	private String time;
	private String salary;
	private String equity;
	public Integer getServer_id() {
		return server_id;
	}
	public String getRole() {
		return role;
	}
	public String getDescription() {
		return description;
	}
	public String getTime() {
		return time;
	}
	public String getSalary() {
		return salary;
	}
	public String getEquity() {
		return equity;
	}
}
