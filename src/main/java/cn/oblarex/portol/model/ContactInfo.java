package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable contact details. Phone, email and remark have setters but no getters here.
 */
public class ContactInfo implements Serializable {
	private String name;
	private String phone;
	private String email;
	private String address;
	private String zip;
	private String remark;

    public ContactInfo() {
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getZip() {
		return zip;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}

}
