/*
 * Holds one idea as the server sends it, including its owner, funding request, wanted roles and
 * areas, all read through getters. Two derived getters turn raw fields into display text: one
 * joins the areas with commas, and one passes the creation time through TimeUtility.
 */
package com.albevex.app.bean;

import android.text.TextUtils;
import com.albevex.app.util.TimeUtility;
import java.util.ArrayList;
import java.util.List;

/**
 * An idea (project) as the server sends it.
 */
public class ProjectBean {
	private Integer server_id;
	private String title;
	private String summary;
	private String description;
	private String location;
	private String province;
	private String city;
	private String phase;
	private String investment;
	private String team_members;
	private String url;
	private String medium_cover_url;
	private String big_cover_url;
	private String created_at;
	/**
	 * The counts are primitives, so absent counts read 0.
	 */
	private int comment_count;
	private int followers_count;
	/**
	 * This is boxed, so a missing recommend value is null, and unboxing it throws
	 * NullPointerException.
	 */
	private Boolean recommend;
	private UserDetail owner;
	private IdeaFundingBean funding_request;
	private ArrayList<IdeaRequireBean> requests;
	private List<String> areas;
	public Integer getServer_id() {
		return server_id;
	}
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public String getDescription() {
		return description;
	}
	public String getLocation() {
		return location;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getPhase() {
		return phase;
	}
	public String getInvestment() {
		return investment;
	}
	public String getTeam_members() {
		return team_members;
	}
	public String getUrl() {
		return url;
	}
	public String getMedium_cover_url() {
		return medium_cover_url;
	}
	public String getBig_cover_url() {
		return big_cover_url;
	}
	public String getCreated_at() {
		return created_at;
	}
	public int getComment_count() {
		return comment_count;
	}
	public int getFollowers_count() {
		return followers_count;
	}
	public Boolean getRecommend() {
		return recommend;
	}
	public UserDetail getOwner() {
		return owner;
	}
	public IdeaFundingBean getFunding_request() {
		return funding_request;
	}
	public ArrayList<IdeaRequireBean> getRequests() {
		return requests;
	}
	public List<String> getAreas() {
		return areas;
	}
	/**
	 * Joins with a bare comma and no space: areas ["AI", "Health"] give "AI,Health". A null list
	 * gives "", and so does an empty one.
	 */
	public String getAreasString() {
		return areas == null ? "" : TextUtils.join(",", areas);
	}
	/**
	 * The formatting is left to TimeUtility.getTimeString, and created_at is passed on unchanged,
	 * even when it is null.
	 */
	public String getCreateTimeString() {
		return TimeUtility.getTimeString(created_at);
	}
}
