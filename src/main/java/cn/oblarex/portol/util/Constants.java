package cn.oblarex.portol.util;

import cn.oblarex.portol.interfaces.IDCardInfo;
import cn.oblarex.portol.model.SessionInfo;

/**
 * Process-wide values shared between the start-up, login and card-reading screens.
 */
public class Constants {

	/** Path of the encrypted file holding the saved login (set by the application on start). */
	public static String USERINFO;
	/** Full download address of a newer APK, set by the version check. */
	public static String APP_DOWNLOAD_URL;
	/** Time of the last login ("yyyy/MM/dd HH:mm:ss"), loaded by LoadAppHelper. */
	public static String LASTLOGINTIME;
	/** "0" once a login has succeeded on this device, loaded by LoadAppHelper. */
	public static String APLICATION_FIRSTIN;
	public static String APP_VERSION_NAME;
	public static int APP_VERSION_CODE;
	/** Last identity card read. */
	public static IDCardInfo idCardInfo;
	/** Set when login went ahead without a location fix; AutoPostionService catches up. */
	public static boolean loginWithNoPosition = false;

	private static SessionInfo positionInfo;

	/** Location of the login: latitude, longitude and address. */
	public static void setPositionInfo(SessionInfo info) {
		positionInfo = info;
	}

	public static SessionInfo getPositionInfo() {
		return positionInfo;
	}
}
