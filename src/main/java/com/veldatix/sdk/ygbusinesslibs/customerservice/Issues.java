/*
 * Holds one customer-service issue as mutable fields. It implements Serializable, so whatever List
 * is stored in imgList must itself be serializable or writing the object fails.
 */
package com.veldatix.sdk.ygbusinesslibs.customerservice;

import java.io.Serializable;
import java.util.List;

/**
 * One customer-service question. From the server the images are URLs; in a new issue they are the
 * paths of the picked local files.
 */
public class Issues implements Serializable {

	private String issuesId;
	/** index into the com_veldatix_sdk_issues_type array */
	private int issuesType;
	private String title;
	private String content;
	/** "0" solving, "1" replied, "2" finished */
	private String status;
	/** seconds since the epoch */
	private String createTime;
	private List<String> imgList;

	public String getIssuesId() {
		return issuesId;
	}

	public void setIssuesId(String issuesId) {
		this.issuesId = issuesId;
	}

	/**
	 * The issue's id is its order number, as the issue list shows it.
	 */
	public String getOrderId() {
		return issuesId;
	}

	public int getIssuesType() {
		return issuesType;
	}

	public void setIssuesType(int issuesType) {
		this.issuesType = issuesType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
