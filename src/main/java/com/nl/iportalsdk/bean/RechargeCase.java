/*
 * Serializable record of one recharge: serial number, customer name and phone, deal and deadline
 * times, amount and payment type, all strings with plain accessors and no validation.
 */
package com.nl.iportalsdk.bean;

import java.io.Serializable;

public class RechargeCase implements Serializable{
	
	/**
	 * Fixed version id; changing it makes data serialized under the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String	serialNumber	;
	private String customerTel;
	private String customerName;
	private String dealTime;
	/**
	 * The amount is a string, so any arithmetic needs parsing by the caller.
	 */
	private String money; 
	private String deadTime;
	private String paymentType;
	
	public String getCustomerName() {
		return customerName;
	}
	public String getCustomerTel() {
		return customerTel;
	}
	public String getDeadTime() {
		return deadTime;
	}
	public String getDealTime() {
		return dealTime;
	}
	public String getMoney() {
		return money;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public void setCustomerTel(String customerTel) {
		this.customerTel = customerTel;
	}
	public void setDeadTime(String deadTime) {
		this.deadTime = deadTime;
	}
	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
		
}
