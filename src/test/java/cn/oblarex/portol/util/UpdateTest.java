package cn.oblarex.portol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cn.oblarex.portol.PortalRun;
import cn.oblarex.portol.ui.activity.init.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import server.PortalServer;

/** The portal's own update: the newer version the start's check finds is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final Signature KEY = new Signature("3082016a30820113a003020102");

	private Application app;
	private PortalServer server;
	private File folder;

	/** The start's update offer, accepted; the download goes to external storage in the given state, else to the cache. */
	private void acceptUpdate(String storage) throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(storage);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { KEY };
		folder = new File(Environment.MEDIA_MOUNTED.equals(storage) ? Environment.getExternalStorageDirectory() : app.getCacheDir(), "Portol/Update");
		server = PortalRun.startServer(data -> {
			JsonObject version = data.getAsJsonArray("versions").get(0).getAsJsonObject();
			version.addProperty("versionCode", 2);
			version.addProperty("versionDesc", "外勤签到改版");
		});
		PortalRun.configureServer(server);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Dialog offer = PortalRun.awaitDialog(10000);
		assertNotNull(offer);
		assertTrue(PortalRun.texts(offer.getWindow().getDecorView()).contains("外勤签到改版"));
		find(offer.getWindow().getDecorView(), "更新").performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(PortalRun.texts(progress.getWindow().getDecorView()).contains("已下载"));
	}

	@After
	public void stop() throws Exception {
		System.setSecurityManager(null);
		PortalRun.stop(server);
	}

	/** The portal ends its process once the installer has the file; here that ends in this exception instead. */
	private static final class ExitCalled extends SecurityException {
	}

	private static final class NoExit extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkPermission(java.security.Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			throw new ExitCalled();
		}
	}

	/** The downloaded file, once the download thread has written all of it (the looper is not run meanwhile). */
	private File downloaded() throws Exception {
		long size = new File("stubs/server/files/iportol.apk").length();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			File[] files = folder.listFiles();
			if (files != null && files.length == 1 && files[0].length() == size) {
				Thread.sleep(100);
				return files[0];
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no download in " + folder);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The installer's intent, once the downloaded file, signed like the portal, is handed on and the portal ends. */
	private Intent installed(File apk) throws Exception {
		// Robolectric's package parser reads the archive but not its certificates: the signer is given here.
		PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		assertEquals(app.getPackageName(), archive.packageName);
		assertEquals(2, archive.versionCode);
		archive.signatures = new Signature[] { KEY };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

		System.setSecurityManager(new NoExit());
		boolean exited = false;
		try {
			for (int i = 0; i < 500; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (ExitCalled e) {
			exited = true;
		}
		assertTrue(exited);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		acceptUpdate(Environment.MEDIA_MOUNTED);
		File apk = downloaded();
		Intent install = installed(apk);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void withoutExternalStorageTheInstallerMayReadTheCachedFile() throws Exception {
		acceptUpdate(Environment.MEDIA_REMOVED);
		File apk = downloaded();
		Intent install = installed(apk);
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertEquals(apk.length(), in.readAllBytes().length);
		}
	}

	@Test
	public void archiveNotSignedLikeThePortalIsDeletedAndReported() throws Exception {
		acceptUpdate(Environment.MEDIA_MOUNTED);
		File apk = downloaded();
		for (int i = 0; i < 100 && !PortalRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下载失败！"); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(PortalRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下载失败！"));
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		Intent next = PortalRun.awaitStartedActivity(15000);
		assertEquals(cn.oblarex.portol.ui.activity.init.LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
