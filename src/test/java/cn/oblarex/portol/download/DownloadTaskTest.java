package cn.oblarex.portol.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.model.MenuEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** The rules downloads rest on: the status a row or the detail button is drawn from, storage, resuming. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PortolDbHelper.init(app);
		PortolDao.clearDownloadTables();
	}

	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static DownloadRecord record(String id, String pkg, String path) {
		DownloadRecord record = new DownloadRecord(false);
		record.setTaskId(id);
		record.setName(id);
		record.setPackageName(pkg);
		record.setFilePath(path);
		record.setTotalSize(1);
		return record;
	}

	@Test
	public void statusFollowsInstallVersionTypeAndRecords() throws Exception {
		File apk = File.createTempFile("kept", ".apk");
		PortolDao.insertDownloaded(record("R1", "cn.example.kept", apk.getPath()));
		PortolDao.insertDownloaded(record("R2", "cn.example.gone", "/nonexistent/gone.apk"));
		install("cn.example.same", 3);
		install("cn.example.old", 1);
		DownloadTask.init(app);

		assertNull(DownloadTask.queryStatus(app, "A0", 1, "cn.example.absent", "1"));
		assertEquals("cn.example.same", DownloadTask.queryStatus(app, "A1", 3, "cn.example.same", "1"));
		ServerEntry[] update = (ServerEntry[]) DownloadTask.queryStatus(app, "A2", 2, "cn.example.old", "1");
		assertEquals("cn.example.old", update[0].getUrl());
		assertEquals(1, DownloadTask.queryStatus(app, "A3", 1, "cn.example.absent", "4"));
		assertEquals(apk.getPath(), ((DownloadRecord) DownloadTask.queryStatus(app, "R1", 1, null, "1")).getFilePath());
		// A record whose file has gone is dropped when the records are loaded.
		assertNull(DownloadTask.queryStatus(app, "R2", 1, null, "1"));
		assertEquals(1, PortolDao.getDownloadedList().size());
	}

	@Test
	public void withoutExternalStorageNothingIsDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadTask.init(app);
		MenuEntry entry = new MenuEntry();
		entry.setMenuId("A1");
		entry.setTitle("业务受理");
		entry.setLink("http://127.0.0.1:1/download/accept.apk");
		final boolean[] failed = new boolean[1];
		DownloadTask.download(app, entry, new DownloadTask.DownloadCallback() {
			@Override
			public void onSucceed() {
			}

			@Override
			public void onFail() {
				failed[0] = true;
			}
		});
		assertTrue(failed[0]);
		assertEquals("SD卡不可用，无法下载", ShadowToast.getTextOfLatestToast());
		assertNull(DownloadTask.queryStatus(app, "A1", 1, null, "1"));
	}

	@Test
	public void aDownloadResumesFromTheByteAskedFor() throws Exception {
		PortalServer portal = PortalRun.startServer(data -> { });
		try {
			byte[] whole = Files.readAllBytes(new File("stubs/server/files/accept.apk").toPath());
			String url = portal.baseUrl() + "/download/accept.apk";

			HttpURLConnection all = CommentApi.openConnection(url, 0, whole.length);
			assertEquals(HttpURLConnection.HTTP_OK, all.getResponseCode());
			assertArrayEquals(whole, read(all.getInputStream()));

			HttpURLConnection rest = CommentApi.openConnection(url, 100, whole.length);
			assertEquals(HttpURLConnection.HTTP_PARTIAL, rest.getResponseCode());
			assertEquals(whole.length - 100, rest.getContentLength());
			byte[] tail = new byte[whole.length - 100];
			System.arraycopy(whole, 100, tail, 0, tail.length);
			assertArrayEquals(tail, read(rest.getInputStream()));

			try {
				CommentApi.openConnection(portal.baseUrl() + "/download/missing.apk", 0, -1);
				throw new AssertionError("a missing file opened");
			} catch (java.io.IOException expected) {
				assertTrue(expected.getMessage().contains("404"));
			}
		} finally {
			portal.stop();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[512];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
