package com.huawei.g3pluginjar.support;

/**
 * 启动目标Activity所需的信息。
 *
 */
public class LaunchInfo {
	public String packageName;
	public String className;
	public String ssoToken;
	public String contactphone;
	public String operId;
	public String mposData;
	String dataDir;

	public LaunchInfo(String packageName, String className, String ssoToken, String contactphone,
			String operId, String mposData, String dataDir) {
		this.packageName = packageName;
		this.className = className;
		this.ssoToken = ssoToken;
		this.contactphone = contactphone;
		this.operId = operId;
		this.mposData = mposData;
		this.dataDir = dataDir;
	}
}
