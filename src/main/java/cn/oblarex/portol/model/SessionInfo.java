package cn.oblarex.portol.model;

/**
 * Session token, user id and expiry, all kept as strings and null until set.
 */
public class SessionInfo {
	private String token;
	private String userId;
	private String expiry;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}
}
