package cn.oblarex.portol.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this process's log output into a dated file under the app's "XSMH" folder.
 */
public class LogcatHelper {

	private static LogcatHelper instance;
	private final File dir;
	private Thread dumper;

	private LogcatHelper(Context context) {
		dir = context.getExternalFilesDir("XSMH");
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** Starts the copying thread once; a failure to run logcat is only logged. */
	public synchronized void start() {
		if (dumper != null || dir == null) {
			return;
		}
		final String pid = String.valueOf(Process.myPid());
		final File out = new File(dir, "log-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt");
		dumper = new Thread("logcat-dump") {
			@Override
			public void run() {
				java.lang.Process logcat = null;
				try {
					dir.mkdirs();
					logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "--pid=" + pid });
					BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
					FileOutputStream fos = new FileOutputStream(out, true);
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							fos.write((line + "\n").getBytes());
						}
					} finally {
						fos.close();
						reader.close();
					}
				} catch (Exception e) {
					Log.w("LogcatHelper", "log capture not available: " + e);
				} finally {
					if (logcat != null) {
						logcat.destroy();
					}
				}
			}
		};
		dumper.setDaemon(true);
		dumper.start();
	}
}
