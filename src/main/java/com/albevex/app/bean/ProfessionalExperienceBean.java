/*
 * Holds one job entry of a résumé: company, title and years. It is Serializable, so it can be put
 * in an Intent extra or a Bundle.
 */
package com.albevex.app.bean;

import java.io.Serializable;

/**
 * An end year of 0 means the job goes on.
 */
public class ProfessionalExperienceBean implements Serializable {
	/**
	 * This is boxed, so a missing server id is null; the ints start_year and end_year read 0 when
	 * absent.
	 */
	private Integer server_id;
	private String company;
	private String title;
	private int start_year;
	private int end_year;
	public Integer getServer_id() {
		return server_id;
	}
	public String getCompany() {
		return company;
	}
	public String getTitle() {
		return title;
	}
	public int getStart_year() {
		return start_year;
	}
	public int getEnd_year() {
		return end_year;
	}
}
