/*
 * Shows an about screen with the app's version label, a remote image loaded into a
 * SimpleDraweeView and a note view that is made visible.
 */
package cn.oblarex.portol.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.oblarex.portol.GenericBaseActivity;
import cn.oblarex.portol.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class AboutActivity extends GenericBaseActivity {
	private TextView tvVersion;// 版本
	private SimpleDraweeView simpleDraweeView;

	/**
	 * Looks up the installed package's versionName and prefixes it with a label; if the lookup
	 * throws, the empty string is returned and the version view shows nothing.
	 */
	public String getVersionText() {
		// 设置版本号
		String version = "";
		try {
			PackageInfo packageInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);

			version = "版本:" + packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		tvVersion = (TextView) findViewById(R.id.versionTv);
		tvVersion.setVisibility(View.VISIBLE);

		tvVersion.setText(getVersionText());

		simpleDraweeView = (SimpleDraweeView) findViewById(R.id.erweima);
		simpleDraweeView.setImageURI("http://203.0.113.10:8080/iportal/ewm.png");

		TextView tvVersionName = (TextView) findViewById(R.id.beizhu);
		tvVersionName.setVisibility(View.VISIBLE);
	}
}
