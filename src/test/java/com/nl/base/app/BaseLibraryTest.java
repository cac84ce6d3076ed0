package com.nl.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import cn.oblarex.portol.MainScreenRun;
import cn.oblarex.portol.util.FileDownloader;

import com.nl.base.app.web.BaseWebView;
import com.nl.base.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The base library's screen, page bridge and file helpers that the portal's screens build on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

	/** The phone book: one contact with a number, one without. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] {"王五", "13905910007"});
			rows.addRow(new Object[] {"赵六", ""});
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void progressMessageShowsOnAScreenWithoutAParent() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		screen.updateProgressDialog("正在提交...");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pageReadsThePhoneBookAsJson() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		BaseWebView web = new BaseWebView(screen);
		web.addJavaScriptInterface(web, screen);
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
		Method getContacts = bridge.getClass().getMethod("getContacts");
		getContacts.setAccessible(true);
		JSONArray contacts = new JSONArray(String.valueOf(getContacts.invoke(bridge)));
		assertEquals(1, contacts.length());
		assertEquals("王五", contacts.getJSONObject(0).getString("contactsName"));
		assertEquals("13905910007", contacts.getJSONObject(0).getString("phoneNumber"));
	}

	@Test
	public void deleteDirectoryRemovesTheFoldersToo() throws Exception {
		File root = Files.createTempDirectory("logs").toFile();
		File sub = new File(root, "2026/12");
		assertTrue(sub.mkdirs());
		Files.write(new File(root, "a.txt").toPath(), new byte[] {1});
		Files.write(new File(sub, "b.txt").toPath(), new byte[] {2});
		new File(root, "empty").mkdir();
		FileUtils.deleteDirectory(root.getPath());
		assertFalse(root.exists());
	}

	@Test
	public void aFailedImageDownloadStillAnswers() throws Exception {
		AtomicReference<String> answered = new AtomicReference<>();
		new FileDownloader().loadDrawable("http://127.0.0.1:1/none/icon7.png", new FileDownloader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable drawable, String fileName, String imageUrl) {
				answered.set(drawable == null ? "none" : "image");
			}
		});
		MainScreenRun.await(() -> answered.get() != null);
		assertEquals("none", answered.get());
	}
}
