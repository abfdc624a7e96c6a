/*
 * Holds one message of an issue thread as mutable fields; userReplied separates the user's own
 * messages from those of customer service.
 */
package com.veldatix.sdk.ygbusinesslibs.customerservice;

import java.util.List;

/**
 * One message in an issue's thread: the issue's own text first, then the replies of the user and
 * of customer service.
 */
public class Reply {

	private String replyId;
	private String name;
	private String message;
	/** seconds since the epoch */
	private String timestamp;
	/**
	 * False until set, so a Reply built without setUserReplied reads as a customer-service
	 * message.
	 */
	private boolean userReplied;
	private List<String> imgList;

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isUserReplied() {
		return userReplied;
	}

	public void setUserReplied(boolean userReplied) {
		this.userReplied = userReplied;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
