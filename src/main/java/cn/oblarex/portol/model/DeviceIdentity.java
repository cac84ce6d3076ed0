/*
 * Process-wide holder for the device id, subscriber id and line-1 number, kept in a single
 * instance that is created when the class loads. updateFromTelephony copies all three values from
 * a TelephonyManager into that instance, and getInstance hands the instance out. Until that copy
 * runs, each getter returns null.
 */
package cn.oblarex.portol.model;

import android.telephony.TelephonyManager;

public class DeviceIdentity {
	private static DeviceIdentity instance = new DeviceIdentity();
	private String deviceId;
	private String subscriberId;
	private String line1Number;
	public static DeviceIdentity getInstance() {
		return instance;
	}
	public static void updateFromTelephony(TelephonyManager telephonyManager) {
		// The instance is set at class load and never reassigned, so this check always passes.
		if (null != instance) {
			instance.setDeviceId(telephonyManager.getDeviceId());
			instance.setSubscriberId(telephonyManager.getSubscriberId());
			instance.setLine1Number(telephonyManager.getLine1Number());
		}
	}
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	public String getSubscriberId() {
		return this.subscriberId;
	}
	public void setLine1Number(String line1Number) {
		this.line1Number = line1Number;
	}
	public String getLine1Number() {
		return this.line1Number;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return this.deviceId;
	}

}
