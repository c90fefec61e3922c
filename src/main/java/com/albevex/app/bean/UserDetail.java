/*
 * Holds a user's profile fields as the server sends them. The only setter is for bio. The three
 * lists also come joined by commas, and getGenderString turns the numeric gender into a
 * one-character label.
 */
package com.albevex.app.bean;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it. The list fields are also given joined by commas, the form the editors send back.
 */
public class UserDetail implements Serializable {
	private Integer server_id;
	private String name;
	/**
	 * This is boxed, so a user without a gender is null; getGenderString maps that to "" instead
	 * of unboxing it.
	 */
	private Integer gender;
	private String headline;
	private String location;
	private String big_avatar_url;
	private String medium_avatar_url;
	private String mobile_alias;
	private Boolean accept_call_back;
	private List<String> areas;
	private String bio;
	private String created_at;
	private String email;
	private String experience;
	private String last_accessed_at;
	private Integer linkedin;
	private Integer wechat;
	private String money;
	/**
	 * Primitive fields such as new_member and profile_progress read false or 0 when absent. Boxed
	 * ones such as online and accept_call_back read null, and unboxing them throws.
	 */
	private boolean new_member;
	private String number;
	private Boolean online;
	private boolean pending_reconfirmation;
	private String phone;
	private int profile_progress;
	private int resume_progress;
	private List<String> roles;
	private List<String> skill_list;
	private String status;
	private String time;
	private String zodiac_sign;
	public Integer getServer_id() {
		return server_id;
	}
	public String getName() {
		return name;
	}
	public Integer getGender() {
		return gender;
	}
	public String getHeadline() {
		return headline;
	}
	public String getLocation() {
		return location;
	}
	public String getBig_avatar_url() {
		return big_avatar_url;
	}
	public String getMedium_avatar_url() {
		return medium_avatar_url;
	}
	public String getMobile_alias() {
		return mobile_alias;
	}
	public Boolean getAccept_call_back() {
		return accept_call_back;
	}
	public List<String> getAreas() {
		return areas;
	}
	public String getBio() {
		return bio;
	}
	/**
	 * This is the only setter, so an edited bio can be written back into the held object.
	 */
	public void setBio(String bio) {
		this.bio = bio;
	}
	public String getCreated_at() {
		return created_at;
	}
	public String getEmail() {
		return email;
	}
	public String getExperience() {
		return experience;
	}
	public String getLast_accessed_at() {
		return last_accessed_at;
	}
	public Integer getLinkedin() {
		return linkedin;
	}
	public Integer getWechat() {
		return wechat;
	}
	public String getMoney() {
		return money;
	}
	public boolean getNew_member() {
		return new_member;
	}
	public String getNumber() {
		return number;
	}
	public Boolean getOnline() {
		return online;
	}
	public boolean getPending_reconfirmation() {
		return pending_reconfirmation;
	}
	public String getPhone() {
		return phone;
	}
	public int getProfile_progress() {
		return profile_progress;
	}
	public int getResume_progress() {
		return resume_progress;
	}
	public List<String> getRoles() {
		return roles;
	}
	public List<String> getSkill_list() {
		return skill_list;
	}
	public String getStatus() {
		return status;
	}
	public String getTime() {
		return time;
	}
	public String getZodiac_sign() {
		return zodiac_sign;
	}
	/**
	 * Each joined getter uses a bare comma and gives "" for a null list: roles ["a", "b"] become
	 * "a,b".
	 */
	public String getAreasString() {
		return areas == null ? "" : TextUtils.join(",", areas);
	}
	public String getRolesString() {
		return roles == null ? "" : TextUtils.join(",", roles);
	}
	public String getSkill_listString() {
		return skill_list == null ? "" : TextUtils.join(",", skill_list);
	}
	/**
	 * Gender 0 is male and any other value female, as the gender switch and the list icons read it.
	 */
	public String getGenderString() {
		// The null check must come first, because gender == 0 unboxes the Integer and would throw
		// on null. For example, 0 gives 男, while 1 or 2 gives 女.
		return gender == null ? "" : gender == 0 ? "男" : "女";
	}
}
