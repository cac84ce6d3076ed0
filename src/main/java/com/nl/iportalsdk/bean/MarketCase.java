/*
 * Serializable record of one market transaction, holding ten string fields behind plain getters
 * and setters. Amounts and times stay raw strings, so nothing here parses, checks ranges or
 * formats them; callers convert as needed. Being Serializable, an instance can be written to an
 * object stream or put in an Android Bundle as a whole.
 */
package com.nl.iportalsdk.bean;

import java.io.Serializable;

public class MarketCase implements Serializable{
	
	/**
	 * Fixed version id; changing it makes streams written with the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String serialNumber;
	private String marketPackageName;
	private String goodsPackageName;
	private String customerTel;
	private String customerName;
	private String marketName;
	private String dealTime;
	/**
	 * Both amounts are strings, so comparing or summing them needs an explicit conversion by the
	 * caller.
	 */
	private String actualAmount;
	private String receivableAmount;
	private String deadTime;
	
	public String getActualAmount() {
		return actualAmount;
	}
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
	public String getGoodsPackageName() {
		return goodsPackageName;
	}
	public String getMarketName() {
		return marketName;
	}
	public String getMarketPackageName() {
		return marketPackageName;
	}
	public String getReceivableAmount() {
		return receivableAmount;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setActualAmount(String actualAmount) {
		this.actualAmount = actualAmount;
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
	public void setGoodsPackageName(String goodsPackageName) {
		this.goodsPackageName = goodsPackageName;
	}
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}
	public void setMarketPackageName(String marketPackageName) {
		this.marketPackageName = marketPackageName;
	}
	public void setReceivableAmount(String receivableAmount) {
		this.receivableAmount = receivableAmount;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	/**
	 * Prints all ten fields, in an order that differs from their declaration; a null field prints
	 * as the text null.
	 */
	@Override
	public String toString() {
		return "MarketCase [serialNumber=" + serialNumber
				+ ", customerTel=" + customerTel + ", customerName="
				+ customerName + ", dealTime=" + dealTime + ", actualAmount="
				+ actualAmount + ", receivableAmount=" + receivableAmount
				+ ", deadTime=" + deadTime + ", marketName=" + marketName
				+ ", goodsPackageName=" + goodsPackageName
				+ ", marketPackageName=" + marketPackageName + "]";
	}
	
}
