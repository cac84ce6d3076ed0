package cn.oblarex.portol.model;

/**
 * Location fix: latitude, longitude and address, all kept as strings and null until set.
 */
public class SessionInfo {
	private String latitude;
	private String longitude;
	private String address;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
