package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable action record. Most string fields start as "", but token and category start as
 * null.
 */
public class ActionRecord implements Serializable {
	private String name = "";
	private String code = "";
	private String token;
	private String startTime = "";
	private String endTime = "";
	private String status = "";
	private String category;
	private String message = "";
	private String extra = "";
	private String source = "";
	/**
	 * Starts at 0 and no setter in this class changes it.
	 */
	private int count = 0;
	private String remark = "";
	private boolean enabled;

    public ActionRecord() {
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getMessage() {
		return message;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getCount() {
		return count;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * May return null, because the token has no default value.
	 */
	public String getToken() {
		return token;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * May return null, because the category has no default value.
	 */
	public String getCategory() {
	    return this.category;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setToken(String token) {
		this.token = token;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
