/*
 * Holds one FAQ entry as mutable fields that start null and are filled through setters before the
 * title and link are read.
 */
package com.veldatix.sdk.ygbusinesslibs.customerservice;

/**
 * One FAQ entry: a title and the page that answers it.
 */
public class FAQItem {

	private String id;
	private String title;
	private String link;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
