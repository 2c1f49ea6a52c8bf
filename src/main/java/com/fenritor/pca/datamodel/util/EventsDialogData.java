package com.fenritor.pca.datamodel.util;

/**
 * Payload of the server's info, close and update dialog events.
 */
public class EventsDialogData {
	private String title;
	private String msg;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
