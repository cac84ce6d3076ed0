/*
 * Finds the address for a key in Config's emailAddress value, which is parsed again on every call.
 */
package com.huawei.g3pluginjar.support;

import java.util.HashMap;

import com.huawei.g3pluginjar.Config;

/**
 * 根据键查找配置中的邮件地址
 *
 */
public class EmailLookup {
	
	public static String lookup(String key){
		String emailAddresses = Config.getValue("emailAddress");
		String[] userEmails = emailAddresses.split(";");
		//遍历，获取每个用户对应的邮件地址
		HashMap<String, String> map = new HashMap<String, String>();
		for(int i=0;i<userEmails.length;i++){
			String userEmail = userEmails[i];
			String[] ues = userEmail.split(",");
			// Entries are "key,address" separated by ';'. A repeated key keeps its last address,
			// and an unknown key returns null.
			map.put(ues[0], ues[1]);
		}
		return map.get(key);
	}
}
