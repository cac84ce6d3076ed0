/*
 * Looks up the app's versionName through the PackageManager and shows it, prefixed with "版本 :", in
 * the about layout; if the lookup fails the version text keeps its layout default.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblarex.portol.R;

import com.nl.base.app.BaseFragment;

public class AboutFragment extends BaseFragment {
	

	TextView versionText = null;
	/**
	 * get Current version name
	 * @return current version name;
	 */
	public String getVersionName() {
		String versonName = null;
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			versonName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versonName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.about, null);
			versionText = (TextView) view.findViewById(R.id.abs_version_tv);
			String versonName = getVersionName();
			// A null name means the lookup threw, so the text is left untouched.
			if (versonName != null) {
				versionText.setText("版本 :" + versonName);
			}
			return view;
	}
	
}
