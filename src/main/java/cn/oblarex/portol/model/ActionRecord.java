package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable app record, one entry of the app lists the login returns. Most string fields start
 * as "", but appType and clientId start as null.
 */
public class ActionRecord implements Serializable {
	private String appId = "";
	private String appName = "";
	private String appType;
	private String appVersion = "";
	private String appUrl = "";
	private String packageName = "";
	private String clientId;
	private String iconUrl = "";
	private String updateInfo = "";
	private String appSize = "";
	/**
	 * Drawable resource id of the icon, used when there is no icon URL. Starts at 0 and no setter in
	 * this class changes it.
	 */
	private int iconResId = 0;
	private String downloadNum = "";
	private boolean installed;

    public ActionRecord() {
    }

    public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isInstalled() {
		return installed;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * May return null, because the app type has no default value.
	 */
	public String getAppType() {
		return appType;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	/**
	 * May return null, because the client id has no default value.
	 */
	public String getClientId() {
	    return this.clientId;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public void setDownloadNum(String downloadNum) {
		this.downloadNum = downloadNum;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
