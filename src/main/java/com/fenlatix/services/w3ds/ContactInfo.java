/*
 * Holds service contact details: an address, a phone, instructions, service hours and an online
 * resource string. Each setter stores the value as given and each getter returns it, null until
 * set. The fields are not checked or related to one another.
 */
package com.fenlatix.services.w3ds;

public class ContactInfo {
	private Address address;
	private String contactInstructions;
	private String hoursOfService;
	private String onlineResource;
	private Phone phone;

	public void setAddress(Address address) {
		this.address = address;
	}

	public Address getAddress() {
		return address;
	}

	public void setContactInstructions(String contactInstructions) {
		this.contactInstructions = contactInstructions;
	}

	public String getContactInstructions() {
		return contactInstructions;
	}

	public void setHoursOfService(String hoursOfService) {
		this.hoursOfService = hoursOfService;
	}

	public String getHoursOfService() {
		return hoursOfService;
	}

	public void setOnlineResource(String onlineResource) {
		this.onlineResource = onlineResource;
	}

	public String getOnlineResource() {
		return onlineResource;
	}

	public void setPhone(Phone phone) {
		this.phone = phone;
	}

	public Phone getPhone() {
		return phone;
	}
}
