/*
 * Hosts a WebView that opens the URL held in the fragment's Command value. When the Command
 * carries at least four string arguments, they are written as cookies for that URL before loading.
 * Page progress drives a progress bar, links on the same host stay in the WebView while other
 * links go to an external activity, and the back key steps back through the WebView history first.
 * A JavaScript object named IportolCilnent lets the page finish the activity or broadcast a
 * function id together with a parameter map parsed from JSON.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Command;

import com.nl.base.app.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Html5Fragment extends BaseFragment
{
	private WebView webView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Command command = (Command) getSerializable();
		Object[] args = command.getArgs();
		// With fewer than four arguments, or none, no cookies are set but the page still loads.
		if (args != null && args.length >= 4)
		{
			String mUserName = (String) args[0];
			String mUserNo = (String) args[1];
			String mOperId = (String) args[2];
			String mOperName = (String) args[3];
			Map<String, String> cookieLists = new HashMap<String, String>();
			cookieLists.put("userName", mUserName);
			// Cookie names take their arguments in the order written here: operName gets args[1]
			// and region gets args[3].
			cookieLists.put("operName", mUserNo);
			cookieLists.put("operId", mOperId);
			cookieLists.put("region", mOperName);
			// createInstance has to run before CookieSyncManager.getInstance below, which throws
			// when no instance exists yet.
			CookieSyncManager.createInstance(getActivity());
			for (Map.Entry<String, String> cookie : cookieLists.entrySet()) {
				// Each cookie is set as "key=value" against the Command's URL, so it applies to
				// that URL's domain.
				CookieManager.getInstance().setCookie(command.getValue(), cookie.getKey() + "=" + cookie.getValue());
			}
			CookieSyncManager.getInstance().startSync();
		}
		View rootView = inflater.inflate(R.layout.html, null);
		webView = (WebView) rootView.findViewById(R.id.webview);
		final ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.htmlPb);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setDomStorageEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The bar is hidden here only when the page has content height; otherwise
				// onProgressChanged hides it at 100.
				if (webView.getContentHeight() != 0)
				{
					pb.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links on the app's own host open here, with the bridge; others go to the browser.
				String host = Uri.parse(url).getHost();
				// The host comparison ignores case; a URL without a host gets null and takes the
				// external branch. Returning true below means the WebView never loads the URL
				// itself.
				if (host != null && host.equalsIgnoreCase(Uri.parse(command.getValue()).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback)
			{
				// Grants location access to the requesting origin without a prompt; the false
				// argument means the grant is not kept.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
				pb.setProgress(newProgress);
				if (newProgress >= 100)
				{
					pb.setVisibility(View.GONE);
				}
			}
		});
		
		// The page sees this object under the given name, and only its @JavascriptInterface
		// methods can be called from script.
		webView.addJavascriptInterface(new JsBridge(), "IportolCilnent");

		webView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// With no history the listener returns false, so the back key is left for
						// the activity to handle.
						if (webView.canGoBack())
						{
							webView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
		
		webView.loadUrl(command.getValue());
		Log.i("URL~~~~~", command.getValue());
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(webView!=null)
		{
			webView.clearHistory();
		}
	}
	final class JsBridge
	{
		@JavascriptInterface
		public String getIportolData()
		{
			// The page always receives an empty string.
			return "";
		}

		@JavascriptInterface
		public void handleHtmlEventFinished()
		{
			getActivity().finish();
		}

		@JavascriptInterface
		public void openOtherApp(final String functionId, String portolData)
		{
			Map<String, String> paramMap = new HashMap<String,String>();
			try
			{
				// If portolData is not valid JSON the exception is only logged, the map keeps
				// whatever entries were read, and the broadcast is still sent.
				JSONObject ob = new JSONObject(portolData);
				Iterator<String> i = ob.keys();
				while(i.hasNext())
				{
					String key = i.next();
					String value = ob.optString(key);
					paramMap.put(key, value);
				}
				Log.i("########test", paramMap.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The cast works because a HashMap is Serializable.
			bundle.putSerializable("paramMap",(Serializable)paramMap);
			intent.putExtras(bundle);
			intent.putExtra("functionId", functionId);
			intent.setAction("cn.oblarex.portol.OpenOtherAppByPortol");
			getActivity().sendBroadcast(intent);
			Log.i("OpenOtherAppByPortol", "OpenOtherAppByPortol已发送");
		}

	}
}
