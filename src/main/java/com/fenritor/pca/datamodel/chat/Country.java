package com.fenritor.pca.datamodel.chat;

/**
 * A country code and its display name.
 */
public class Country {
	private String id;
	private String name;

	public Country(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
