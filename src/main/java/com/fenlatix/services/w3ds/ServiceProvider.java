/*
 * Names the party behind a service: its name, its site and the ServiceContact to reach, each
 * stored as given and null until set.
 */
package com.fenlatix.services.w3ds;

public class ServiceProvider {
	private String providerName;
	private String providerSite;
	private ServiceContact serviceContact;

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderSite(String providerSite) {
		this.providerSite = providerSite;
	}

	public String getProviderSite() {
		return providerSite;
	}

	public void setServiceContact(ServiceContact serviceContact) {
		this.serviceContact = serviceContact;
	}

	public ServiceContact getServiceContact() {
		return serviceContact;
	}
}
