/*
 * Models the event list answer: a page of events with the current page and total pages, the nested
 * event record, and a wrapper holding a single event. Only the event record is Serializable, so a
 * single event can travel in an Intent extra or Bundle, while the page wrapper and the
 * single-event wrapper cannot.
 */
package com.albevex.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of events. EventBean is one event, EventDetail the answer for one event's page.
 */
public class EventListBean {
	private int current_page;
	private int total_pages;
	private ArrayList<EventBean> events;
	public int getCurrent_page() {
		return current_page;
	}
	public int getTotal_pages() {
		return total_pages;
	}
	public ArrayList<EventBean> getEvents() {
		return events;
	}

	public static class EventBean implements Serializable {
		private Integer server_id;
		private String title;
		private String description;
		private String location;
		private String venue;
		private String sponsor_name;
		private String medium_cover_url;
		private String original_cover_url;
		/**
		 * All times are kept as the server's strings; nothing in this class parses them.
		 */
		private String created_at;
		private String start_at;
		private String end_at;
		/**
		 * attended and recommend are boxed Booleans, so an absent value is null, and unboxing it,
		 * as in if (getAttended()), throws NullPointerException. They are the only fields with
		 * setters, so a screen can change them on the object it holds.
		 */
		private Boolean attended;
		private Boolean recommend;
		private int attendees_count;
		private int recommend_count;
		/**
		 * This is a primitive, so an absent value reads as false.
		 */
		private boolean is_expired;
		/**
		 * These are plain doubles, so a missing coordinate reads as 0.0, which looks the same as a
		 * real 0.
		 */
		private double latitude;
		private double longitude;
		public Integer getServer_id() {
			return server_id;
		}
		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
		public String getLocation() {
			return location;
		}
		public String getVenue() {
			return venue;
		}
		public String getSponsor_name() {
			return sponsor_name;
		}
		public String getMedium_cover_url() {
			return medium_cover_url;
		}
		public String getOriginal_cover_url() {
			return original_cover_url;
		}
		public String getCreated_at() {
			return created_at;
		}
		public String getStart_at() {
			return start_at;
		}
		public String getEnd_at() {
			return end_at;
		}
		public Boolean getAttended() {
			return attended;
		}
		public void setAttended(Boolean attended) {
			this.attended = attended;
		}
		public Boolean getRecommend() {
			return recommend;
		}
		public void setRecommend(Boolean recommend) {
			this.recommend = recommend;
		}
		public int getAttendees_count() {
			return attendees_count;
		}
		public int getRecommend_count() {
			return recommend_count;
		}
		public boolean getIs_expired() {
			return is_expired;
		}
		public double getLatitude() {
			return latitude;
		}
		public double getLongitude() {
			return longitude;
		}
	}

	/**
	 * Wraps one event record, the answer for a single event's page.
	 */
	public static class EventDetail {
		private EventBean event;
		public EventBean getEvent() {
			return event;
		}
	}
}
