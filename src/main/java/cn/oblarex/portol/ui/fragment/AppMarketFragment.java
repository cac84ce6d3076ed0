/*
 * Lists market apps that BaseLoadFragment loads: parseData turns the Command's JSON value into
 * MenuEntry items, and createContentView wraps each one in an AppMarketAdapter inside a
 * GridAdapter2 shown by a ListView. A search icon in the activity opens a dialog, and the text
 * entered there rebuilds the adapter with only the matching names. Tapping a row hides this
 * fragment and stacks an AppDetailFragment. A broadcast receiver updates the buttons and progress
 * bars of visible rows as downloads change. The receiver and a back-stack listener are registered
 * in createContentView and removed in onDestroyView.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.core.AppListParser;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.model.MenuEntry;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.AppMarketAdapter;
import cn.oblarex.portol.ui.AppItemViewHolder;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppMarketFragment extends BaseLoadFragment
{
	public AppMarketFragment()
	{
		// Passing true sets autoLoad, so loading starts as soon as the view is first created
		// instead of waiting for a visibility hint.
		super(true);
	}
	/**
	 * Built once from the default download icon drawable and handed to every row adapter, both in
	 * the full list and in filtered lists.
	 */
	private com.c.a.b.c_2 imageOptions = PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
	/**
	 * Full list from the load; filterApps always searches this list and not the current adapter,
	 * so a second search does not narrow the first one's result.
	 */
	private ArrayList<MenuEntry> apps;
	/**
	 * Replaced on every filter; the item click listener reads this field, so a clicked position
	 * maps into whichever list is currently shown.
	 */
	private GridAdapter2 adapter;
	private ListView listView;
	private View searchImage;
	private BroadcastReceiver receiver = null;
	private FragmentManager.OnBackStackChangedListener backStackListener = null;
	@Override
	public Serializable parseData(Serializable serializable)
	{
		// Runs on the load thread, called from BaseLoadFragment's doInBackgroundImpl with the
		// fragment's serializable argument, which must be a Command whose value is the JSON text.
		Command command = (Command) serializable;
		String jsonResult = command.getValue();
		ArrayList<MenuEntry> list = AppListParser.parse(jsonResult);
		return list;
	}
	// Shows a dialog with a search field; the entered text filters the app list
	private void showSearchDialog()
	{
		final MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setDialogTitle(null);
		
		// With the dialog's own padding removed, the inflated search layout fills the content
		// area.
		dialog.getContentView().setPadding(0, 0, 0, 0);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_search_diag,null);
		final EditText searchEdit = (EditText)view.findViewById(R.id.searchEdit);
		Button btn = (Button)view.findViewById(R.id.selBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterApps(searchEdit.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.setDialogContent(view);
		dialog.show();
	}
	
	
	private void filterApps(String text)
	{
		// Null or empty text returns without touching the list, so an empty search does not bring
		// back the full list.
		if(TextUtils.isEmpty(text)) return;
		com.c.a.b.c_2[] options = new com.c.a.b.c_2[]
		{ imageOptions };
		List<AdapterItem> datas = new ArrayList<AdapterItem>();
		for (MenuEntry app:apps)
		{
			// Case-sensitive substring match: "Map" matches "Maps" but not "maps".
			if(app.getName().indexOf(text)>=0)
				datas.add(new AppMarketAdapter(app, options));
		}
		adapter = new GridAdapter2(getActivity(), datas);
		listView.setAdapter(adapter);
	}
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState, Object data)
	{
		
		// The icon belongs to the activity's layout, not to this fragment's view, so it may be
		// absent.
		searchImage =  getActivity().findViewById(R.id.searchImg);
		if(searchImage!=null)
		{
			searchImage.setVisibility(View.VISIBLE);
			searchImage.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					showSearchDialog();
				}
			});
		}
		// data is the result parseData returned, which BaseLoadFragment passes in once loading has
		// succeeded.
		apps = (ArrayList<MenuEntry>) data;
		View rootView = inflater.inflate(R.layout.app_market, null);
		listView = (ListView) rootView.findViewById(R.id.lvDown);
		com.c.a.b.c_2[] options = new com.c.a.b.c_2[]
		{ imageOptions };
		List<AdapterItem> datas = new ArrayList<AdapterItem>();
		for (MenuEntry app : apps)
		{
			datas.add(new AppMarketAdapter(app, options));
		}
		adapter = new GridAdapter2(getActivity(), datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				// The position indexes the current adapter, so after a search it refers to the
				// filtered list.
				AppMarketAdapter adapter = (AppMarketAdapter) AppMarketFragment.this.adapter.getAdapterItem(position);
				ArrayList<Command> menuCommands = ((MenuEntry)adapter.getData()).getSubItems();
				// Pops the latest back-stack entry, if any, before the new transaction, so
				// repeated row taps do not pile detail entries onto the stack.
				AppMarketFragment.this.getFragmentManager().popBackStackImmediate();
				AppDetailFragment detailFragment = new AppDetailFragment();
				detailFragment.setSerializable(menuCommands);
				

				// Hiding instead of replacing keeps this fragment's view and list state; popping
				// the entry shows it again and triggers onHiddenChanged(false).
				AppMarketFragment.this.getFragmentManager().beginTransaction()
				.hide(AppMarketFragment.this).add(R.id.genericWrap, detailFragment).addToBackStack(null).commit();
				searchImage.setVisibility(View.GONE);
			}
		});
		// Updates the visible rows when a download changes its state or progress
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(android.content.Context context, Intent intent)
			{
				// Only rows currently attached to the ListView are walked, so rows scrolled out of
				// view get no update here.
				int count = listView.getChildCount();
				String action = intent.getAction();
				if ("android.intent.action.STATE_CHANGED".equals(action))
				{
					for (int i = 0;i < count;++i)
					{
						AppItemViewHolder adapter = (AppItemViewHolder) listView.getChildAt(i).getTag();
						// Each row's app id is compared with the broadcast's id, and only the
						// matching row's buttons are redrawn from the status that
						// DownloadTask.queryStatus returns.
						if (adapter.getAppId().equals(intent.getSerializableExtra("android.intent.extra.STATE_ID")))
							AppMarketAdapter.updateButtons(context, DownloadTask.queryStatus(context, adapter.getAppId(), adapter.getState(), null,null), adapter);
					}
				}
				else if ("android.intent.action.PROGRESS_CHANGED".equals(action))
				{
					for (int i = 0;i < count;++i)
					{
						AppItemViewHolder adapter = (AppItemViewHolder) listView.getChildAt(i).getTag();
						if (adapter.getAppId().equals(intent.getSerializableExtra("android.intent.extra.PROGRESS_ID")))
						{
							Object result = DownloadTask.queryStatus(context, adapter.getAppId(), adapter.getState(), null, null);
							// Progress is applied only when queryStatus returns a DownloadTask;
							// any other result leaves the bar unchanged.
							if (result instanceof DownloadTask)
							{
								System.out.println("id"+adapter.getAppId());
								DownloadTask task = (DownloadTask) result;
								int progress = task.getProgress();
								// Slot 2 of the holder's views is taken as the row's progress bar.
								ProgressBar progressBar = (ProgressBar) adapter.getViews()[2];
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(progress);
							}
						}
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.STATE_CHANGED");
		intentFilter.addAction("android.intent.action.PROGRESS_CHANGED");
		// Registered on the activity, so it outlives the view unless onDestroyView unregisters it.
		getActivity().registerReceiver(receiver, intentFilter);

		
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		backStackListener = new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				// The search icon is hidden whenever any entry is on the back stack, such as the
				// detail page, and shown again once the stack is empty.
				if(getFragmentManager().getBackStackEntryCount()>0)
				{
					searchImage.setVisibility(View.GONE);
				}
				else
				{
					searchImage.setVisibility(View.VISIBLE);
				}
			}
		};
		getFragmentManager().addOnBackStackChangedListener(backStackListener);
		return rootView;
		
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The field is reset to null so a later onDestroyView call does not unregister the same
		// receiver twice.
		if (receiver != null)
		{
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		if (backStackListener != null)
		{
			if (getFragmentManager() != null)
				getFragmentManager().removeOnBackStackChangedListener(backStackListener);
			backStackListener = null;
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		// The title is set again each time the fragment is shown, for example after the detail
		// page is popped.
		if(!hidden)
		{
			View titleView = getActivity().findViewById(R.id.tvTitle);
			if(titleView!=null)
			{
				TextView tv = (TextView)titleView;
				tv.setText("应用超市");
			}
			
		}
	}
}
