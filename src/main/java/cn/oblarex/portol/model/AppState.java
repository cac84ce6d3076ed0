package cn.oblarex.portol.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Global mutable state kept in static fields, with no synchronization.
 */
public class AppState {
	public static String userName = "";
	public static String password = "";
	public static String appKey = "";
	public static String nickname = "";
	public static String email = "";
	public static String phone = "";
	public static String avatarUrl = "";

	public static String serverAddress = "";
	public static String serverName = "";
	public static int retryCount = 0;
	public static int maxRetries = 0;

	public static List<ShareContent> cachedRecords = new ArrayList<ShareContent>();
	public static int pageIndex = 0;
	public static String lastError = "";
	public static List<ActionRecord> pendingItems = new ArrayList<ActionRecord>();
	public static List<ActionRecord> favorites = new ArrayList<ActionRecord>();
	public static List<TransactBusiness> menuItems = new ArrayList<TransactBusiness>();
	public static List<ActionRecord> recents = new ArrayList<ActionRecord>();
	public static Map<String, String> settings = new HashMap<String, String>();

	/**
	 * Empties the lists and resets login and server fields. pageIndex, lastError, email,
	 * maxRetries and settings are left as they are.
	 */
	public static void clearState() {
		cachedRecords.clear();
		pendingItems.clear();
		favorites.clear();
		recents.clear();
		menuItems.clear();
		serverAddress = "";
		appKey = "";
		userName = "";
		password = "";
		nickname = "";
		avatarUrl = "";
		phone = "";
		serverName = "";
		retryCount = 0;
	}
}
