package cn.oblarex.portol.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Command;

import com.nl.base.app.BaseFragment;

/**
 * The "更多" page of the main pager: a list of rows that each open a GenericActivity screen
 * (system notices, version history, about).
 */
public class MoreFragment extends BaseFragment {

	private static final String[] TITLES = { "系统公告", "版本历史", "关于我们" };
	private static final String[] COMMANDS = { "announcement", "VersionHistory", "about" };
	private static final int[] ICONS = { R.drawable.more_announcement, R.drawable.more_version, R.drawable.more_about };

	private void open(int position) {
		Command command = new Command(COMMANDS[position], "");
		// MessageCenterFragment reads its list type from the first argument.
		if ("announcement".equals(COMMANDS[position])) {
			command.setArgs(new Object[] { "announcement" });
		}
		Intent intent = new Intent(getActivity(), GenericActivity.class);
		intent.putExtra("android.intent.extra.TITLE_NAME", TITLES[position]);
		intent.putExtra("android.intent.extra.ACTION", command);
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_set, null);
		ListView listView = (ListView) view.findViewById(R.id.list_more);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.more_list_item, R.id.ItemText, TITLES) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.ItemImage)).setImageResource(ICONS[position]);
				row.findViewById(R.id.checkView).setVisibility(View.GONE);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				open(position);
			}
		});
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
}
