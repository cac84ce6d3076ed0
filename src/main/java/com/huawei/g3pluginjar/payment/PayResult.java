package com.huawei.g3pluginjar.payment;

import android.text.TextUtils;

/**
 * 解析支付结果: resultStatus={…};memo={…};result={…}
 */
class PayResult {

	boolean resultOk;
	boolean verified;
	private String memo = "";

	PayResult(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return;
		}
		String resultStatus = "";
		String result = "";
		for (String part : raw.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
		resultOk = "9000".equals(resultStatus);
		verified = result.contains("success=\"true\"");
	}

	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		if (part.startsWith(prefix) && part.endsWith("}")) {
			return part.substring(prefix.length(), part.length() - 1);
		}
		return "";
	}

	String getMessage() {
		return memo;
	}
}
