/*
 * Plain holder: each setter stores its value as given and each getter returns it, with no check or
 * conversion, so an unset name or ubb stays null and an unset order stays 0.
 */
package com.evrotia.base.entity;

/**
 * An emoticon: its asset file name under "face/", the code put into a message ("[/angry]") and
 * its place in the list.
 */
public class Face {

	private int id;

	private String name;

	private String ubb;

	private int order;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUbb() {
		return ubb;
	}

	public void setUbb(String ubb) {
		this.ubb = ubb;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
