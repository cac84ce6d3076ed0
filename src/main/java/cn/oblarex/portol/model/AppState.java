/*
 * Process-wide login state kept in public static fields: credentials, session and token ids,
 * counters, and role, app and menu lists. Any code can read or replace these fields directly.
 * clearState resets the login fields and empties the lists in one call.
 */
package cn.oblarex.portol.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppState {
	public static String loginPassword = "";
	public static String staffId = "";
	public static String loginAccount = "";
	public static String nickname = "";
	public static String orgName = "";
	public static String sessionId = "";
	public static String regionId = "";

	public static String tokenId = "";
	public static String servNumber = "";
	public static int downNum = 0;
	public static int warningCount = 0;

	/**
	 * Each list is created once and clearState empties it in place, so a reference held elsewhere
	 * sees the same list go empty.
	 */
	public static List<ShareContent> roles = new ArrayList<ShareContent>();
	public static int todoCount = 0;
	public static String userInfo = "";
	public static List<ActionRecord> apps = new ArrayList<ActionRecord>();
	public static List<ActionRecord> lifeApps = new ArrayList<ActionRecord>();
	public static List<TransactBusiness> menuItems = new ArrayList<TransactBusiness>();
	public static List<ActionRecord> jobApps = new ArrayList<ActionRecord>();
	public static Map<String, String> actionAppIds = new HashMap<String, String>();

	/**
	 * Empties the lists and resets login and server fields. todoCount, userInfo, orgName,
	 * warningCount and actionAppIds are left as they are.
	 */
	public static void clearState() {
		// Lists are cleared before the strings are reset; nothing here guards against another
		// thread reading between these steps.
		roles.clear();
		apps.clear();
		lifeApps.clear();
		jobApps.clear();
		menuItems.clear();
		tokenId = "";
		loginAccount = "";
		loginPassword = "";
		staffId = "";
		nickname = "";
		regionId = "";
		sessionId = "";
		servNumber = "";
		downNum = 0;
	}
}
