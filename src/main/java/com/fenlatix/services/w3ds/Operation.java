/*
 * Describes one service operation: its name, the links used for GET and POST requests, and whether
 * key-value pairs over GET, key-value pairs over POST and XML over POST are supported.
 */
package com.fenlatix.services.w3ds;

public class Operation {
	/**
	 * Nothing here checks the links against the support flags.
	 */
	private String name;
	private String getLink;
	private String postLink;
	/**
	 * The three support flags stay false until they are set.
	 */
	private boolean supportsGetKVP;
	private boolean supportsPostKVP;
	private boolean supportsPostXML;

	public String getGetLink() {
		return getLink;
	}

	public void setGetLink(String getLink) {
		this.getLink = getLink;
	}

	public String getPostLink() {
		return postLink;
	}

	public void setPostLink(String postLink) {
		this.postLink = postLink;
	}

	public boolean isSupportsGetKVP() {
		return supportsGetKVP;
	}

	public void setSupportsGetKVP(boolean supportsGetKVP) {
		this.supportsGetKVP = supportsGetKVP;
	}

	public boolean isSupportsPostKVP() {
		return supportsPostKVP;
	}

	public void setSupportsPostKVP(boolean supportsPostKVP) {
		this.supportsPostKVP = supportsPostKVP;
	}

	public boolean isSupportsPostXML() {
		return supportsPostXML;
	}

	public void setSupportsPostXML(boolean supportsPostXML) {
		this.supportsPostXML = supportsPostXML;
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
