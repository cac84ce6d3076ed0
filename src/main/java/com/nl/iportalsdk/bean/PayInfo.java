/*
 * Holds a payment amount and a phone number as strings; it is the body type carried by
 * PayInfoResponse.
 */
package com.nl.iportalsdk.bean;

public class PayInfo {
	private String moneyCnt;
	private String phoneNum;
	public String getMoneyCnt() {
		return moneyCnt;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setMoneyCnt(String moneyCnt) {
		this.moneyCnt = moneyCnt;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	
}
