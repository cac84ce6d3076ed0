package com.nl.iportalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.nl.iportalsdk.utils.MResource;

import cn.oblarex.portol.PortalRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** A host program asks the SDK for the paid amount and pays with the password, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

	private PortalServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = PortalRun.startServer(data -> { });
		PortalRun.configureServer(server);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		PortalRun.stop(server);
	}

	private static String awaitToast() throws InterruptedException {
		ShadowToast.reset();
		long end = System.currentTimeMillis() + 5000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private void pay(Dialog dialog, String amount, String password) {
		((EditText) dialog.findViewById(MResource.getViewIdByName(host, "ed_pay_value"))).setText(amount);
		((EditText) dialog.findViewById(MResource.getViewIdByName(host, "et_password"))).setText(password);
		dialog.findViewById(MResource.getViewIdByName(host, "btn_sure")).performClick();
	}

	@Test
	public void queriesAndPays() throws Exception {
		TextView shown = new TextView(host);
		PaySDK.getPayInfo(host, shown);
		long end = System.currentTimeMillis() + 5000;
		while (shown.getText().length() == 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals("之前支付的金额12.50", shown.getText().toString());

		PaySDK.pay(host);
		Dialog dialog = PortalRun.awaitDialog(1000);
		assertNotNull(dialog);
		pay(dialog, "20", "135790");
		assertEquals("支付成功", awaitToast());
		assertEquals("32.50", server.data().getAsJsonArray("sdkPay").get(0).getAsJsonObject().get("paid").getAsString());
	}

	@Test
	public void refusesBadAmountAndWrongPassword() throws Exception {
		PaySDK.pay(host);
		Dialog dialog = PortalRun.awaitDialog(1000);
		pay(dialog, "0.001", "135790");
		assertEquals("转账金额不能小于0.01元，请重新输入", ShadowToast.getTextOfLatestToast());
		pay(dialog, "5.", "135790");
		assertEquals("转账金额请输入合法的数字", ShadowToast.getTextOfLatestToast());
		pay(dialog, "5", "");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		pay(dialog, "5", "000000");
		assertEquals("访问出错", awaitToast());
		assertEquals("12.50", server.data().getAsJsonArray("sdkPay").get(0).getAsJsonObject().get("paid").getAsString());
	}
}
