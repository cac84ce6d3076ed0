/*
 * Holds one contact's display name and phone number, filled by BaseUtils.getContacts and turned by
 * Gson into the contactsName and phoneNumber fields of the JSON sent to the page.
 */
package com.nl.base.app.web.bean;

import java.io.Serializable;

public class ContactsBean implements Serializable,Comparable<Object>{
	private static final long serialVersionUID = 1L;
	private String contactsName;
	private String phoneNumber;
	
	public String getContactsName() {
		return contactsName;
	}
	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	@Override
	public int compareTo(Object another) {
		return 0;
	}
	
	
}
