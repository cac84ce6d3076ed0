/*
 * Shows one version-history entry passed in as a serializable VersionInfo: it puts the entry title
 * into the activity's title view and fills its own layout with the update time, size and content.
 */
package cn.oblarex.portol.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.VersionInfo;

import com.nl.base.app.BaseFragment;

/**
 * Fragment 版本历史详情
 */
public class VersionHistoryDetailFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VersionInfo versionInfo = (VersionInfo) getSerializable();
		((TextView)getActivity().findViewById(R.id.tvTitle)).setText(versionInfo.getTitle());
		View view = inflater.inflate(R.layout.version_history_detail, null);
		TextView timeText = (TextView) view.findViewById(R.id.timeText);
		String time = versionInfo.getUpdateTime();
		String size = versionInfo.getSize();
		timeText.setText("更新时间: " + time + getResources().getString(R.string.chart_space)
				+ "大小: " + size);
		TextView contentText = (TextView) view.findViewById(R.id.contentText);
		String content = versionInfo.getContent();
		if(!TextUtils.isEmpty(content)) {
			// The content uses <br> tags as line breaks, and a plain TextView would show them
			// literally, so they become newlines; empty or null content is set unchanged.
			content = content.replace("<br>", "\n");
		}
		contentText.setText(content);
		return view;
	}
}
