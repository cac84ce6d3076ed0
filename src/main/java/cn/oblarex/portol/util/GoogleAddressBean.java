package cn.oblarex.portol.util;

/**
 * Reply of the reverse-geocoding service, read with Gson: status 0 means success.
 */
public class GoogleAddressBean {

	private int status;
	private Result result;

	public int getStatus() {
		return status;
	}

	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "GoogleAddressBean{status=" + status + ", address="
				+ (result == null ? null : result.getFormatted_address()) + "}";
	}

	public static class Result {
		private String formatted_address;

		public String getFormatted_address() {
			return formatted_address;
		}
	}
}
