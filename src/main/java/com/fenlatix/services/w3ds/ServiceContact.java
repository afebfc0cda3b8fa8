/*
 * Describes who to contact for a service: a person's name, position and role, plus a ContactInfo
 * object.
 */
package com.fenlatix.services.w3ds;

public class ServiceContact {
	private String individualName;
	private String positionName;
	private String role;
	/**
	 * The ContactInfo is stored by reference and is null until set.
	 */
	private ContactInfo contactInfo;

	public void setIndividualName(String individualName) {
		this.individualName = individualName;
	}

	public String getIndividualName() {
		return individualName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

}
