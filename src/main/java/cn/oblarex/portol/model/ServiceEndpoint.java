/*
 * Plain field holder that EndpointBuilder.apply fills in, one setter at a time. Four fields also
 * answer the DownloadInfo accessors. apply never calls setState, so the state stays 0 until some
 * other code calls setState.
 */
package cn.oblarex.portol.model;

import cn.oblarex.portol.download.DownloadInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail of one app for the detail screen, which also works as a DownloadInfo.
 */
public class ServiceEndpoint implements DownloadInfo, Serializable {
	/**
	 * Stored by reference; setScreenshots and getScreenshots share the caller's list.
	 */
	private ArrayList<String> screenshots;
	/**
	 * Starts at 0 and is returned by getState; only setState changes it.
	 */
	private int state;
	private String packageName;
	private String contact;
	private ArrayList<String> features;
	private String appType;
	private String downloadNum;
	private String phone;
	private String appVersion;
	private String appUrl;
	private String appDate;
	private String appId;
	private String appName;
	private String iconUrl;
	private String appSize;
	/**
	 * Numeric version, separate from the appVersion text; EndpointBuilder parses it from a decimal
	 * string.
	 */
	private int versionCode;
	private String department;

    public ServiceEndpoint() {
    }

	/**
	 * The name is the app name.
	 */
	@Override
	public String getName() {
		return appName;
	}
	/**
	 * The task id is the app id.
	 */
	@Override
	public String getTaskId() {
		return appId;
	}
	/**
	 * The URL is the apk download URL.
	 */
	@Override
	public String getUrl() {
		return appUrl;
	}
	/**
	 * The interface label is the icon URL; the app type is read through getAppType.
	 */
	@Override
	public String getLabel() {
		return iconUrl;
	}
	/**
	 * Returns the stored state, 0 by default.
	 */
	@Override
	public int getState() {
		return state;
	}
	public void setScreenshots(ArrayList<String> screenshots) {
		this.screenshots = screenshots;
	}
	/**
	 * Returns the same icon URL as getLabel.
	 */
	public String getIconUrl() {
		return iconUrl;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getAppSize() {
		return appSize;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * Returns the stored list itself, so a caller that changes it also changes this object.
	 */
	public ArrayList<String> getFeatures() {
		return features;
	}
	public void setAppDate(String appDate) {
		this.appDate = appDate;
	}

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	/**
	 * Keeps the caller's list without copying it.
	 */
	public void setFeatures(ArrayList<String> features) {
		this.features = features;
	}
	public void setDownloadNum(String downloadNum) {
		this.downloadNum = downloadNum;
	}
	public String getDownloadNum() {
		return downloadNum;
	}
	public String getAppVersion() {
		return appVersion;
	}
	/**
	 * Returns 0 if setVersionCode never ran.
	 */
	public int getVersionCode() {
		return versionCode;
	}
	public String getContact() {
		return contact;
	}
	public String getDepartment() {
		return department;
	}
	public String getPhone() {
		return phone;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getAppDate() {
		return appDate;
	}
	public ArrayList<String> getScreenshots() {
		return screenshots;
	}

}
