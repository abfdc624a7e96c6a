/*
 * Holds one notice-board entry as mutable string fields that start null; the type value decides
 * which of the link fields a tap uses.
 */
package com.veldatix.sdk.ygbusinesslibs.customerservice;

/**
 * One notice: its picture, and where a tap leads. Type "1" opens internalLink in the SDK's web
 * view; type "2" opens externalLink, or the page of userId/userName in the app externalApp names
 * ("twitter" or "facebook").
 */
public class NoticeBoardItem {

	/**
	 * A string rather than a number, so comparisons must use equals with "1" or "2"; it is null
	 * until setType runs.
	 */
	private String type;
	/**
	 * Holds the app name as plain text, so "Twitter" with a capital letter is a different value
	 * from "twitter".
	 */
	private String externalApp;
	private String externalLink;
	private String image;
	private String internalLink;
	private String userId;
	private String userName;
	private String createTime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExternalApp() {
		return externalApp;
	}

	public void setExternalApp(String externalApp) {
		this.externalApp = externalApp;
	}

	public String getExternalLink() {
		return externalLink;
	}

	public void setExternalLink(String externalLink) {
		this.externalLink = externalLink;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getInternalLink() {
		return internalLink;
	}

	public void setInternalLink(String internalLink) {
		this.internalLink = internalLink;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
