/*
 * Plain data holder for the other party in a conversation: gender, headline, location, role and
 * status, lists of industries and skills, a mobile alias, and avatar URLs in thumb, small and
 * medium sizes. Each getter and setter stores and returns its value unchanged. Fields are wrapper
 * types and lists, so an absent value stays null.
 */
package com.albevex.app.bean;

import java.util.List;

public class Dialogist {
	private Integer gender;
	private String headline;
	/**
	 * The getter returns this stored list itself, so changes made by a caller show up in this
	 * object.
	 */
	private List<String> industry_list;
	private String location;
	private String medium_avatar_url;
	private String mobile_alias;
	private String name;
	private String role;
	/**
	 * Numeric here, whereas Contacts keeps its server_id as a String.
	 */
	private Integer server_id;
	private List<String> skill_list;
	private String small_avatar_url;
	private String status;
	private String thumb_avatar_url;
	public Integer getGender() {
		return gender;
	}
	public void setGender(Integer gender) {
		this.gender = gender;
	}
	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	public List<String> getIndustry_list() {
		return industry_list;
	}
	public void setIndustry_list(List<String> industry_list) {
		this.industry_list = industry_list;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMedium_avatar_url() {
		return medium_avatar_url;
	}
	public void setMedium_avatar_url(String medium_avatar_url) {
		this.medium_avatar_url = medium_avatar_url;
	}
	public String getMobile_alias() {
		return mobile_alias;
	}
	public void setMobile_alias(String mobile_alias) {
		this.mobile_alias = mobile_alias;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public Integer getServer_id() {
		return server_id;
	}
	public void setServer_id(Integer server_id) {
		this.server_id = server_id;
	}
	public List<String> getSkill_list() {
		return skill_list;
	}
	public void setSkill_list(List<String> skill_list) {
		this.skill_list = skill_list;
	}
	public String getSmall_avatar_url() {
		return small_avatar_url;
	}
	public void setSmall_avatar_url(String small_avatar_url) {
		this.small_avatar_url = small_avatar_url;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getThumb_avatar_url() {
		return thumb_avatar_url;
	}
	public void setThumb_avatar_url(String thumb_avatar_url) {
		this.thumb_avatar_url = thumb_avatar_url;
	}

	
}
