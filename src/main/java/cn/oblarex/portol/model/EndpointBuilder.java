package cn.oblarex.portol.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds app detail fields as strings and copies them into a ServiceEndpoint when apply() is
 * called.
 */
public class EndpointBuilder implements Serializable {
	private ArrayList<String> screenshots;
	private ArrayList<String> features;
	private String appName;
	private String packageName;
	private String versionCode;
	private String contact;
	private String appUrl;
	private String department;
	private String downloadNum;
	private String phone;
	private String appDate;
	private String appType;
	private String appId;
	private String appVersion;
	private String iconUrl;
	private String appSize;
	/**
	 * Created once per builder; each call to apply() overwrites the same instance.
	 */
	private ServiceEndpoint target = new ServiceEndpoint();

    public EndpointBuilder() {
    }

    public ServiceEndpoint getTarget() {
		return target;
	}

	/**
	 * The target stays unchanged until this runs. The copy does not set the state.
	 */
	public void apply() {
		this.target.setScreenshots(screenshots);
		this.target.setFeatures(features);
		this.target.setIconUrl(iconUrl);
		this.target.setAppId(appId);
		this.target.setDownloadNum(downloadNum);
		// The version code text must be a decimal int; a null or non-numeric value throws
		// NumberFormatException. In that case the fields already copied remain set on the target.
		this.target.setVersionCode(Integer.valueOf(versionCode).intValue());
		this.target.setAppUrl(appUrl);
		this.target.setAppDate(appDate);
		this.target.setAppSize(appSize);
		this.target.setContact(contact);
		this.target.setPackageName(packageName);
		this.target.setAppName(appName);
		this.target.setPhone(phone);
		this.target.setDepartment(department);
		this.target.setAppVersion(appVersion);
		this.target.setAppType(appType);
	}
}
