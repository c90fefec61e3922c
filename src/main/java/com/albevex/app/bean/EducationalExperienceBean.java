/*
 * Holds one school entry of a résumé. It is Serializable, so it can be put in an Intent extra or a
 * Bundle.
 */
package com.albevex.app.bean;

import java.io.Serializable;

/**
 * An end year of 0 means the studies go on.
 */
public class EducationalExperienceBean implements Serializable {
	/**
	 * This is boxed, so an entry without a server id reads as null; the years are ints and read 0
	 * when absent.
	 */
	private Integer server_id;
	private String school;
	private String degree;
	private int start_year;
	private int end_year;
	public Integer getServer_id() {
		return server_id;
	}
	public String getSchool() {
		return school;
	}
	public String getDegree() {
		return degree;
	}
	public int getStart_year() {
		return start_year;
	}
	public int getEnd_year() {
		return end_year;
	}
}
