/*
 * Starts one of four print activities for a market or recharge receipt, choosing the activity by
 * receipt type and by the CX or ZK variant, and passes the receipt to it as an intent extra.
 */
package com.nl.iportalsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nl.iportalsdk.bean.MarketCase;
import com.nl.iportalsdk.bean.RechargeCase;
import com.nl.iportalsdk.cx.ui.SDKMarketPrintActivity;
import com.nl.iportalsdk.cx.ui.SDKPrintActivity;
import com.nl.iportalsdk.zk.ui.ZKprintMarketCaseActivity;
import com.nl.iportalsdk.zk.ui.ZKprintRechargeActivity;

public class BuletoothControler {
	/**
	 * 出商家单
	 */
	public static void printMarketByCX(Context context, MarketCase market) {
		// The context must be an Activity, since it is cast in order to start the print screen for
		// a result; all four methods use request code 301, so the caller's result handler cannot
		// tell them apart by code.
		Intent intent = new Intent(context, SDKMarketPrintActivity.class);
		intent.putExtra("market", market);
		((Activity) context).startActivityForResult(intent, 301);
	}

	public static void printMarketByZK(Context context, MarketCase market) {
		Intent intent = new Intent(context,
				ZKprintMarketCaseActivity.class);
		intent.putExtra("market", market);
		((Activity) context).startActivityForResult(intent, 301);
	}

	/**
	 * 出话费回单
	 */
	public static void printRechargeByCX(Context context, RechargeCase recharge) {
		Intent intent = new Intent(context, SDKPrintActivity.class);
		intent.putExtra("recharge", recharge);
		((Activity) context).startActivityForResult(intent, 301);
	}

	public static void printRechargeByZK(Context context, RechargeCase recharge) {
		Intent intent = new Intent(context, ZKprintRechargeActivity.class);
		intent.putExtra("recharge", recharge);
		((Activity) context).startActivityForResult(intent, 301);
	}
}
