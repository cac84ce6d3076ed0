/*
 * Shows a version history list fetched from the server and opens a detail fragment for a tapped
 * entry. parseData makes the request, and createContentView turns the returned list into
 * VersionItemAdapter rows in a GridAdapter2 and wires the item click. The activity's title text is
 * read when the content view is built, and onHiddenChanged puts it back each time the fragment
 * becomes visible again.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.model.VersionInfo;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;
import cn.oblarex.ui.adapter.ItemHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VersionHistoryFragment extends BaseLoadFragment {
	private TextView titleView;
	private String title;
	
	
	public VersionHistoryFragment(){
			super(true);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, Object data) {
		titleView = (TextView) getActivity().findViewById(R.id.tvTitle);
		title = titleView.getText().toString();
		System.out.println("title"+title);
		// data must be an ArrayList of VersionInfo; any other type fails the cast, and null fails
		// in the loop below.
		final ArrayList<VersionInfo> list = (ArrayList<VersionInfo>) data;
		ListView listView = (ListView) inflater.inflate(R.layout.versionhistory,
				null);
		final GridAdapter2 adapter = new GridAdapter2(getActivity());
		List<AdapterItem> items = new ArrayList<AdapterItem>();
		for (VersionInfo versionInfo : list) {
			items.add(new VersionItemAdapter(versionInfo));
		}
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VersionInfo message = (VersionInfo) adapter.getAdapterItem(position)
						.getData();

				// The back stack is popped first. Then this fragment is hidden rather than removed
				// and the detail is added on top, and the transaction is pushed to the back stack
				// so that back undoes it and shows this list again.
				getFragmentManager().popBackStackImmediate();
				VersionHistoryDetailFragment detailFragment = new VersionHistoryDetailFragment();
				detailFragment.setSerializable(message);
				getFragmentManager().beginTransaction()
						.hide(VersionHistoryFragment.this)
						.add(R.id.genericWrap, detailFragment)
						.addToBackStack(null).commit();

			}

		});
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return listView;
	}

	@Override
	public Serializable parseData(Serializable serializable) {
		// The argument is ignored; the list always comes from the fixed version-history URL on the
		// check server.
		return CommentApi.getVersionHistory(RequestUrl.CHECK_SERVER
				+ RequestUrl.VERSIONHISTORY_URL);

	}

	class VersionItemAdapter extends AdapterItem {
		public VersionItemAdapter(Object bean) {
			super(bean);
		}

		@Override
		public View createView(Context context, int position, Object bean) {

			VersionInfo item = (VersionInfo) bean;
			View view = LayoutInflater.from(context).inflate(
					R.layout.versionupdate, null);
			TextView title = (TextView) view.findViewById(R.id.msgTitle);
			TextView datetime = (TextView) view.findViewById(R.id.msgTime);
			TextView content = (TextView) view.findViewById(R.id.content);

			title.setText(item.getTitle());
			datetime.setText(item.getUpdateTime());

			// Each "<br>" becomes two spaces, so "fix A<br>fix B" shows as "fix A  fix B"; an
			// empty or null content leaves the TextView as inflated.
			String template = item.getContent();
			if (!TextUtils.isEmpty(template)) {
				template = template.replace("<br>", "  ");
				content.setText(template);
			}

			// The holder keeps the views in the order title, time, content, and bindView reads
			// them back as indexes 0, 1 and 2, so the two orders must match.
			ItemHolder holder = new ItemHolder(title, datetime, content);

			view.setTag(holder);

			return view;
		}

		@Override
		public void bindView(Context context, int position, View view, Object bean) {

			VersionInfo item = (VersionInfo) bean;

			ItemHolder holder = (ItemHolder) view.getTag();
			View[] views = holder.getViews();

			TextView title = (TextView) views[0];
			TextView datetime = (TextView) views[1];
			TextView summary = (TextView) views[2];
			title.setText(item.getTitle());
			datetime.setText(item.getUpdateTime());

			String template = item.getContent();
			// When the content is empty the summary is cleared, so a reused row does not keep text
			// from an earlier item.
			if (!TextUtils.isEmpty(template)) {
				template = template.replace("<br>", "  ");
				summary.setText(template);
			} else {
				summary.setText("");
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			titleView.setText(title);
		}
	}
}
