/*
 * Holds the WeChat user info answer: the open and union ids, nickname, sex and avatar address.
 */
package com.albevex.app.bean;

/**
 * WeChat's user info answer (sex: 1 male, 2 female).
 */
public class WXUserInfoBean {
	private String openid;
	private String unionid;
	private String nickname;
	/**
	 * This is boxed, so an absent sex is null. Its codes, 1 and 2, differ from UserDetail's
	 * gender, where 0 is male.
	 */
	private Integer sex;
	private String headimgurl;
	public String getOpenid() {
		return openid;
	}
	public String getUnionid() {
		return unionid;
	}
	public String getNickname() {
		return nickname;
	}
	public Integer getSex() {
		return sex;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
}
