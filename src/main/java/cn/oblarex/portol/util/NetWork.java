package cn.oblarex.portol.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nl.base.http.HttpUtil;

import java.util.Map;

/**
 * One form POST at a time on a worker thread; the reply reaches the callback on the main thread.
 */
public class NetWork {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The post whose result may still be delivered; null once closed. */
	private volatile Object current;

	public void startPost(Context context, final String url, final Map<String, String> params,
			final boolean encrypt, final INetCallBack callBack) {
		final Object token = new Object();
		current = token;
		new Thread() {
			@Override
			public void run() {
				final String result = HttpUtil.postRequest(url, params, encrypt);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (current == token && callBack != null) {
							current = null;
							callBack.onComplete(result);
						}
					}
				});
			}
		}.start();
	}

	/** Drops the pending post: its callback will not fire. */
	public void closePost() {
		current = null;
	}
}
