package cn.oblarex.portol.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.KnowledgeActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KnowledgeTest {

	@Test
	public void knowledgeTabShowsTheServersPageAndBackReturnsHome() throws Exception {
		PortalServer server = ListsRun.server(data -> {
		});
		try {
			ActivityController<MainActivity> main = ListsRun.main(server);
			ViewPager pager = (ViewPager) main.get().findViewById(R.id.mainPager);
			main.get().findViewById(R.id.rlMainAchievement).performClick();
			assertEquals(3, pager.getCurrentItem());
			ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
			assertEquals(KnowledgeActivity.class.getName(), opened.intent.getComponent().getClassName());
			assertEquals(123, opened.requestCode);

			ActivityController<KnowledgeActivity> knowledge = Robolectric.buildActivity(KnowledgeActivity.class, opened.intent).setup();
			assertTrue(PortalRun.texts(knowledge.get().getWindow().getDecorView()).contains("知识库"));
			WebView web = (WebView) knowledge.get().findViewById(R.id.myWebview);
			String page = shadowOf(web).getLastLoadedUrl();
			assertEquals(server.baseUrl() + "/iportol/mobile/knowledge.do", page);
			try (InputStream in = new URL(page).openStream()) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(html, html.contains("<h3>读证失败怎么办</h3>") && html.contains("身份证原件"));
			}

			// A link stays in the page's view; back goes back in it before the screen is left
			// (the history the page view keeps of its loads is given to Robolectric's).
			assertTrue(knowledge.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			shadowOf(web).pushEntryToHistory(page);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/iportol/mobile/knowledge.do?id=2");
			assertEquals(server.baseUrl() + "/iportol/mobile/knowledge.do?id=2", shadowOf(web).getLastLoadedUrl());
			shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
			assertTrue(knowledge.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(1, shadowOf(web).getGoBackInvocations());

			knowledge.get().findViewById(R.id.btnBack).performClick();
			assertTrue(knowledge.get().isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(knowledge.get()).getResultCode());
			shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(knowledge.get()).getResultIntent());
			assertEquals(2, pager.getCurrentItem());
		} finally {
			PortalRun.stop(server);
		}
	}
}
