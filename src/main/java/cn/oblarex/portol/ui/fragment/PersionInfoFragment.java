/*
 * Fills the persion_info layout with the logged-in user's name, phone number and organisation,
 * read from static AppState fields.
 */
package cn.oblarex.portol.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;

import com.nl.base.app.BaseFragment;

public class PersionInfoFragment extends BaseFragment {

	/**
	 * Shows nickname or, if it is empty, loginAccount. The area row is hidden when orgName is empty.
	 */
	private void bindUserInfo(View v) {
		TextView usernameTextView = (TextView) v.findViewById(R.id.tvUserName);
		TextView phoneTextView = (TextView) v.findViewById(R.id.tvUserTel);
		// This TextView receives orgName, not an email.
		TextView emainTextView = (TextView) v
				.findViewById(R.id.tvUserRadiusArea);
		LinearLayout ll_area = (LinearLayout) v.findViewById(R.id.ll_area);
		if (!TextUtils.isEmpty(AppState.nickname)) {
			usernameTextView.setText(AppState.nickname);
		} else {
			usernameTextView.setText(AppState.loginAccount);
		}

		phoneTextView.setText(AppState.servNumber);
		if (!TextUtils.isEmpty(AppState.orgName)) {
			emainTextView.setText(AppState.orgName);
		} else {
			ll_area.setVisibility(View.GONE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not taken from container.
		View view = inflater.inflate(R.layout.persion_info, null);
		bindUserInfo(view);
		return view;
	}
}
