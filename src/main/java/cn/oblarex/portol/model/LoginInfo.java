package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable login fields. Account and nonce can only be set, not read back, through this class.
 */
public class LoginInfo implements Serializable {
	private String account;
	private String password;
	private String session;
	private String nonce;

    public LoginInfo() {
    }

    public String getPassword() {
		return password;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSession() {
		return session;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public void setSession(String session) {
		this.session = session;
	}
}
