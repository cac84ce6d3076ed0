package com.nl.iportalsdk.bean;

/**
 * 接口返回的公共部分
 */
public class BaseResponse {

	private String retCode;

	public String getRetCode() {
		return retCode;
	}
}
