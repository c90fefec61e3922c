/*
 * Holds the funding terms of an idea: round, amount and equity as strings, whether crowd funding
 * is accepted, and a server id. Getters return values unchanged, so amount and equity keep
 * whatever text format they were set with.
 */
package com.albevex.app.bean;

public class IdeaFundingBean {
	private String round;
	private String amount;
	private String equity;
	private Boolean accept_crowd_funding;
	private Integer server_id;
	public Integer getServer_id() {
		return server_id;
	}
	public void setServer_id(Integer server_id) {
		this.server_id = server_id;
	}
	public String getRound() {
		return round;
	}
	public void setRound(String round) {
		this.round = round;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getEquity() {
		return equity;
	}
	public void setEquity(String equity) {
		this.equity = equity;
	}
	public Boolean getAccept_crowd_funding() {
		return accept_crowd_funding;
	}
	public void setAccept_crowd_funding(Boolean accept_crowd_funding) {
		this.accept_crowd_funding = accept_crowd_funding;
	}
	
}
