/*
 * Mutable carrier for one order: goods, payment, delivery address and customer details, all held
 * as strings. Its only constructor takes all sixteen values and there is no no-argument
 * constructor, so every instance starts populated, though any value may be null. The setters then
 * change each field on its own. Nothing is validated or formatted, so prices, phone numbers,
 * postcodes and ID numbers are stored exactly as given.
 */
package com.nl.iportalsdk.bean;

public class OrderBean {
	
	private String orderGoodsName ;
	private String orderGoodsStore;
	private String orderGoodsPrice;
	/**
	 * Order-side strings: goods mobile, payment way and the delivery address in four parts, from
	 * province down to the detailed address.
	 */
	private String orderGoodsMobile, orderPaymentWay, orderDeliveryProvince, orderDeliveryCity, orderDeliveryArea, orderDeliveryDetailAddress;
	/**
	 * Customer-side strings, filled from the last seven constructor arguments.
	 */
	private String customerName, customerTelephone, customerSettlementPhone, customerPostcode, customerValidationWay, customerIdCardNo, customerMemo;
	
	/**
	 * Every parameter is a String, so the compiler cannot catch two arguments passed in swapped
	 * positions; callers must keep this order: goods name, store, price, mobile, payment way,
	 * province, city, area, detail address, then customer name, telephone, settlement phone,
	 * postcode, validation way, ID card number and memo.
	 */
	public OrderBean(String orderGoodsName, String orderGoodsStore,
			String orderGoodsPrice, String orderGoodsMobile,
			String orderPaymentWay, String orderDeliveryProvince,
			String orderDeliveryCity, String orderDeliveryArea,
			String orderDeliveryDetailAddress, String customerName,
			String customerTelephone, String customerSettlementPhone,
			String customerPostcode, String customerValidationWay,
			String customerIdCardNo, String customerMemo) {
		// Explicit call to Object's constructor; it does no more than the implicit call would.
		super();
		this.orderGoodsName = orderGoodsName;
		this.orderGoodsStore = orderGoodsStore;
		this.orderGoodsPrice = orderGoodsPrice;
		this.orderGoodsMobile = orderGoodsMobile;
		this.orderPaymentWay = orderPaymentWay;
		this.orderDeliveryProvince = orderDeliveryProvince;
		this.orderDeliveryCity = orderDeliveryCity;
		this.orderDeliveryArea = orderDeliveryArea;
		this.orderDeliveryDetailAddress = orderDeliveryDetailAddress;
		this.customerName = customerName;
		this.customerTelephone = customerTelephone;
		this.customerSettlementPhone = customerSettlementPhone;
		this.customerPostcode = customerPostcode;
		this.customerValidationWay = customerValidationWay;
		this.customerIdCardNo = customerIdCardNo;
		this.customerMemo = customerMemo;
	}
	/**
	 * Getters return the stored references; since String is immutable, callers cannot change the
	 * order through them.
	 */
	public String getCustomerIdCardNo() {
		return customerIdCardNo;
	}
	public String getCustomerMemo() {
		return customerMemo;
	}
	public String getCustomerName() {
		return customerName;
	}
	public String getCustomerPostcode() {
		return customerPostcode;
	}
	public String getCustomerSettlementPhone() {
		return customerSettlementPhone;
	}
	public String getCustomerTelephone() {
		return customerTelephone;
	}
	public String getCustomerValidationWay() {
		return customerValidationWay;
	}
	public String getOrderDeliveryArea() {
		return orderDeliveryArea;
	}
	public String getOrderDeliveryCity() {
		return orderDeliveryCity;
	}
	public String getOrderDeliveryDetailAddress() {
		return orderDeliveryDetailAddress;
	}
	public String getOrderDeliveryProvince() {
		return orderDeliveryProvince;
	}
	public String getOrderGoodsMobile() {
		return orderGoodsMobile;
	}
	public String getOrderGoodsName() {
		return orderGoodsName;
	}
	public String getOrderGoodsPrice() {
		return orderGoodsPrice;
	}
	public String getOrderGoodsStore() {
		return orderGoodsStore;
	}
	public String getOrderPaymentWay() {
		return orderPaymentWay;
	}
	/**
	 * Setters match the constructor fields one for one and replace the value without checks, so
	 * passing null clears a field.
	 */
	public void setCustomerIdCardNo(String customerIdCardNo) {
		this.customerIdCardNo = customerIdCardNo;
	}
	public void setCustomerMemo(String customerMemo) {
		this.customerMemo = customerMemo;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public void setCustomerPostcode(String customerPostcode) {
		this.customerPostcode = customerPostcode;
	}
	public void setCustomerSettlementPhone(String customerSettlementPhone) {
		this.customerSettlementPhone = customerSettlementPhone;
	}
	public void setCustomerTelephone(String customerTelephone) {
		this.customerTelephone = customerTelephone;
	}
	public void setCustomerValidationWay(String customerValidationWay) {
		this.customerValidationWay = customerValidationWay;
	}
	public void setOrderDeliveryArea(String orderDeliveryArea) {
		this.orderDeliveryArea = orderDeliveryArea;
	}
	public void setOrderDeliveryCity(String orderDeliveryCity) {
		this.orderDeliveryCity = orderDeliveryCity;
	}
	public void setOrderDeliveryDetailAddress(String orderDeliveryDetailAddress) {
		this.orderDeliveryDetailAddress = orderDeliveryDetailAddress;
	}
	public void setOrderDeliveryProvince(String orderDeliveryProvince) {
		this.orderDeliveryProvince = orderDeliveryProvince;
	}
	public void setOrderGoodsMobile(String orderGoodsMobile) {
		this.orderGoodsMobile = orderGoodsMobile;
	}
	public void setOrderGoodsName(String orderGoodsName) {
		this.orderGoodsName = orderGoodsName;
	}
	public void setOrderGoodsPrice(String orderGoodsPrice) {
		this.orderGoodsPrice = orderGoodsPrice;
	}
	public void setOrderGoodsStore(String orderGoodsStore) {
		this.orderGoodsStore = orderGoodsStore;
	}
	public void setOrderPaymentWay(String orderPaymentWay) {
		this.orderPaymentWay = orderPaymentWay;
	}
}
