/*
 * Serializable function entry for the business menu, ordered so that pinned entries come first.
 * compareTo casts its argument and delegates to compareBusiness, which looks only at the isTop
 * flags "1" and "0". Any other pair, including equal flags or nulls, compares as 0. A stable sort
 * such as Collections.sort therefore keeps those entries in their input order. toString prints
 * every field.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public class TransactBusiness implements Serializable, Comparable<Object> {

	/**
	 * Returns -1 when this flag is "1" and the other is "0", 1 for the reverse, and 0 otherwise.
	 * Example: this "1" and other "0" gives -1, so this entry sorts first in ascending order. A
	 * null other throws NullPointerException when getIsTop is called on it.
	 */
	public int compareBusiness(TransactBusiness other) {
		int result = 0;
		// equals is called on the literals, so a null isTop on either side falls through to 0.
		if ("1".equals(this.isTop) && "0".equals(other.getIsTop())) {
			result = -1;

		} else if ("0".equals(this.isTop) && "1".equals(other.getIsTop())) {
			result = 1;

		}
		return result;
	}

	private String transactId;
	private String checkPrv;
	private String sign;
	private String funcInfo;
	private String funcName;
	private String funcImgUrl;
	private String isTop;
	private String funcId;
	private String linkType;
	private String params;
	private String bkColor;
	/**
	 * Starts as "1" and has no setter here; getShow returns it.
	 */
	private String isShow = "1";
	/**
	 * Has no accessor; it appears only in toString.
	 */
	private String position;
	private String passKey;
	private String clientId;
	private String appId;

	public String getShow() {
		return isShow;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setFuncInfo(String funcInfo) {
		this.funcInfo = funcInfo;
	}

	public String getFuncInfo() {
		return funcInfo;
	}

	public void setCheckPrv(String checkPrv) {
		this.checkPrv = checkPrv;
	}

	public String getCheckPrv() {
		return checkPrv;
	}

	public void setBkColor(String bkColor) {
		this.bkColor = bkColor;
	}

	public String getBkColor() {
		return bkColor;
	}

	public void setFuncImgUrl(String funcImgUrl) {
		this.funcImgUrl = funcImgUrl;
	}

	public String getFuncImgUrl() {
		return funcImgUrl;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setTransactId(String transactId) {
		this.transactId = transactId;
	}

	public String getTransactId() {
		return transactId;
	}

	public void setPassKey(String passKey) {
		this.passKey = passKey;
	}

	public String getPassKey() {
		return passKey;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getIsTop() {
		return isTop;
	}

	public String getParams() {
		return params;
	}

	@Override
	public int compareTo(Object another) {
		return compareBusiness((TransactBusiness) another);
	}

	@Override
	public String toString() {
		// Includes all sixteen fields; null values print as "null".
		return "TransactBusiness [id=" + transactId + ", funcId=" + funcId + ", funcName=" + funcName + ", position="
				+ position + ", appId=" + appId + ", clientId=" + clientId + ", linkType=" + linkType + ", funcInfo="
				+ funcInfo + ", checkPrv=" + checkPrv + ", bkColor=" + bkColor + ", funcImgUrl=" + funcImgUrl
				+ ", passKey=" + passKey + ", isTop=" + isTop + ", params=" + params + ", isShow=" + isShow + ", sign="
				+ sign + "]";
	}

}
