package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable address. Its fields are public, so they can be read and written without the
 * accessors.
 */
public class PostalAddress implements Serializable {
	public String street;
	public String city;
	public String province;
	public String district;
	public String postcode;
	public String country;

    public PostalAddress() {
    }

    public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}

}
