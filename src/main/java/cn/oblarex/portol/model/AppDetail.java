/*
 * Serializable summary of one app, holding id, name, icon, version and URL as strings. Each field
 * is null until its setter runs, and each getter returns exactly what was stored, with no parsing
 * or checking of the URL or version text.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public class AppDetail implements Serializable {
	private String appId;
	private String appName;
	private String appIcon;
	private String appVersion;
	private String appUrl;

    public AppDetail() {
    }

    public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
