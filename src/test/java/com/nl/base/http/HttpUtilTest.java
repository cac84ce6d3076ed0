package com.nl.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;

import com.nl.base.utils.sec.AESUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PortalServer;

/** The form POST the screens send through one shared client: values encrypted, "-99" on failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void failedReplyLeavesTheSharedClientUsable() throws Exception {
		AESUtils.setAESParmas(RuntimeEnvironment.getApplication().getString(R.string.iportal_aes_key),
				RuntimeEnvironment.getApplication().getString(R.string.iportal_aes_xl), "utf-8");
		PortalServer server = PortalRun.startServer(data -> { });
		try {
			Map<String, String> form = new HashMap<String, String>();
			form.put("versioncode", "1");
			String version = server.baseUrl() + "/iportol/mobile/version.do";
			// Sent plain, the server can't decrypt the value: an error reply.
			assertEquals("-99", HttpUtil.postRequest(version, form, false));
			assertEquals("-99", com.nl.encryptutil.HttpUtil.postRequest(version, form, false));
			String reply = HttpUtil.postRequest(version, form, true);
			assertTrue(reply, reply.contains("\"versionCode\":1"));
			assertEquals("-99", HttpUtil.postRequest(server.baseUrl() + "/iportol/mobile/none.do", form, true));
			assertTrue(HttpUtil.postRequest(version, form, true).contains("\"versionCode\":1"));
			assertTrue(com.nl.encryptutil.HttpUtil.postRequest(server.baseUrl() + "/iportol/mobile/none.do", form, true).equals("-99"));
		} finally {
			server.stop();
		}
	}
}
