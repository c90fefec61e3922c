/*
 * Holds the full profile returned for a user: token and login, a UserDetail, status, resume,
 * event, phone confirmation time, friend flag, founder and event action. The class and its nested
 * Resume implement Serializable with fixed serialVersionUID values. Getters and setters store and
 * return each value unchanged.
 */
package com.albevex.app.bean;

import java.io.Serializable;

public class ProfileBean implements Serializable {
	/**
	 * A fixed id lets Java deserialization accept data written by this class as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = -2874684440774871869L;
	private String token;
	private String login;
	/**
	 * A new instance starts with an empty UserDetail rather than null; every other object field
	 * starts as null.
	 */
	private UserDetail user=new UserDetail();
	private UserStatus stat;
	private Resume resume;
	private EventListBean.EventBean event;
	private String phone_confirmed_at;
	private Integer is_friend;
	private String founder;
	private String event_action;
	public Integer getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(Integer is_friend) {
		this.is_friend = is_friend;
	}

	public UserDetail getUser() {
		return user;
	}

	public void setUser(UserDetail user) {
		this.user = user;
	}

	public UserStatus getStat() {
		return stat;
	}

	public void setStat(UserStatus stat) {
		this.stat = stat;
	}

	public Resume getResume() {
		return resume;
	}

	public void setResume(Resume resume) {
		this.resume = resume;
	}

	public EventListBean.EventBean getEvent() {
		return event;
	}

	public void setEvent(EventListBean.EventBean event) {
		this.event = event;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPhone_confirmed_at() {
		return phone_confirmed_at;
	}

	public void setPhone_confirmed_at(String phone_confirmed_at) {
		this.phone_confirmed_at = phone_confirmed_at;
	}

	public String getFounder() {
		return founder;
	}

	public void setFounder(String founder) {
		this.founder = founder;
	}

	public String getEvent_action() {
		return event_action;
	}

	public void setEvent_action(String event_action) {
		this.event_action = event_action;
	}

	/**
	 * Resume text plus arrays of educational and professional experiences; the arrays are stored
	 * and returned as given, without copying.
	 */
	public static class Resume implements Serializable {
		private static final long serialVersionUID = -496248357992141314L;
		private String bio;
		private EducationalExperienceBean[] educational_experiences;
		private ProfessionalExperienceBean[] professional_experiences;

		public String getBio() {
			return bio;
		}

		public void setBio(String bio) {
			this.bio = bio;
		}

		public ProfessionalExperienceBean[] getProfessional_experiences() {
			return professional_experiences;
		}

		public void setProfessional_experiences(
				ProfessionalExperienceBean[] professional_experiences) {
			this.professional_experiences = professional_experiences;
		}

		public EducationalExperienceBean[] getEducational_experiences() {
			return educational_experiences;
		}

		public void setEducational_experiences(
				EducationalExperienceBean[] educational_experiences) {
			this.educational_experiences = educational_experiences;
		}
	}
}
