package com.huawei.g3pluginjar.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Behind the key check: the project ships no signing key, so the test makes one, signs the order
 * string as PayOrder.sign does, and hands it to PayThread; the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	private static final String CALLBACK = "javascript:app.views.onePersonbusinessobtain_personActSubmit.showMsgPopupBox(";
	private final Application app = RuntimeEnvironment.getApplication();
	private final WebView page = new WebView(app);

	private PayOrder order(String outTradeNo, String subject, String fee) {
		PayOrder order = new PayOrder();
		order.setOutTradeNo(outTradeNo);
		order.setSubject(subject);
		order.setTotalFee(fee);
		order.setSellerId("seller@example.com");
		order.buildParams(app);
		order.webView = page;
		return order;
	}

	private String awaitCallback() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(page).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void signedOrderGoesToPayServiceAndStaysUnpaid() throws Exception {
		PayOrder order = order("T20260101001", "13912345678", "12.34");
		String params = order.signedParams;
		assertEquals("service=\"mobile.securitypay.pay\"&partner=\"YOUR_ALIPAY_PARTNER_ID\"&_input_charset=\"utf-8\"&"
				+ "out_trade_no=\"T20260101001\"&subject=\"13912345678\"&payment_type=\"1\"&seller_id=\"seller@example.com\"&"
				+ "total_fee=\"12.34\"&body=\"81\"&it_b_pay=\"30m\"&", params);

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		String sign = RsaSigner.sign(params, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(keys.getPublic());
		check.update(params.getBytes("UTF-8"));
		assertTrue(check.verify(Base64.decode(sign, Base64.NO_WRAP)));

		order.signedParams = params + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		new PayThread(order).start();
		assertEquals(CALLBACK + "false)", awaitCallback());
	}

	@Test
	public void paidReplyOpensTheSuccessBox() throws Exception {
		PayOrder order = order("T1", "13912345678", "0.01");
		order.handler.obtainMessage(1, "resultStatus={9000};memo={操作成功};result={partner=\"1\"&success=\"true\"}").sendToTarget();
		assertEquals(CALLBACK + "true)", awaitCallback());
	}

	@Test
	public void unverifiedOrFailedRepliesAreNotSuccess() throws Exception {
		PayOrder order = order("T1", "13912345678", "0.01");
		order.handler.obtainMessage(1, "resultStatus={9000};memo={操作成功};result={success=\"false\"}").sendToTarget();
		assertEquals(CALLBACK + "false)", awaitCallback());
		page.loadUrl("about:blank");
		order.handler.obtainMessage(1, "resultStatus={4000};memo={};result={success=\"true\"}").sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals(CALLBACK + "false)", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void orderWithoutNumberOrPhoneIsRefused() {
		assertNull(order("", "13912345678", "1.00").signedParams);
		assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(order("T1", "", "1.00").signedParams);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
	}
}
