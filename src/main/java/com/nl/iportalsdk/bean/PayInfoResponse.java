/*
 * Extends BaseResponse with a PayInfo body that stays null until set.
 */
package com.nl.iportalsdk.bean;

public class PayInfoResponse extends BaseResponse{
	
	private PayInfo bodyMsg;

	public PayInfo getBodyMsg() {
		return bodyMsg;
	}

	public void setBodyMsg(PayInfo bodyMsg) {
		this.bodyMsg = bodyMsg;
	}

}
