/*
 * Builds the sliding menu's content view: a header showing the user's display name and
 * organisation, with an icon that opens the personal-info screen, above a ListView of rows built
 * from MenuItem2 entries. Each MenuItem2 is wrapped by its type into a SecondLevelItem header, a
 * CheckableItem row or a GridSection. Each wrapper's createView stores its child views in an
 * ItemHolder tag, and its bindView reads them back by index to refill a reused row. Row taps
 * dispatch on the item name to start an activity, and every tap then schedules a toggle of
 * slidingMenu through the handler. Checkbox rows read and write SharedPreferences or
 * PreferenceStore, so their state outlives a rebuilt menu.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.MenuItem2;
import cn.oblarex.portol.ui.MenuListAdapter;
import cn.oblarex.portol.ui.activity.AboutActivity;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.ui.slidingmenu.SlidingMenu;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SyncSerUtil;
import cn.oblarex.portol.widget.MyGridView;
import cn.oblarex.ui.ToastUtil2;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;
import cn.oblarex.ui.adapter.ItemHolder;
import cn.oblarex.util.AsyncWeakTask;

import com.nl.base.utils.sec.AESUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class MenuFragment extends Fragment {

	
	
	// Toggles the sliding menu once a menu item has been handled
    private Handler handler = new Handler(){
		// Any message toggles the menu, whatever it holds. The handler runs on the looper of the
		// thread that constructed the fragment, so the toggle happens there rather than on the
		// sleeping worker thread that sends the message.
		@Override
		public void handleMessage(Message msg) {
			slidingMenu.toggle();
		}
   };
	protected SlidingMenu slidingMenu;
	 List<ResolveInfo> resolveInfos = null;
	 private TextView userNameView;
	 private TextView userAliasView;
	 private int selectedIndex = -1;
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public MenuFragment( ) {
		
	}
	 
	
	// Keeps the SlidingMenu that handleMessage toggles after each row tap.
	public MenuFragment(final SlidingMenu slidingMenu) {
		 
		this.slidingMenu = slidingMenu;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the XML root's layout attributes are not applied; the
		// explicit LayoutParams set at the end of this method supply its size instead.
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.menu, null);
		
 
		
		
		final ListView list = (ListView) root.findViewById(R.id.lvMenu);
		userNameView = (TextView) root.findViewById(R.id.tvUserName);
		userAliasView = (TextView) root.findViewById(R.id.tvUserAlias);	
		
		// Static call that configures AESUtils with two string resources and the utf-8 charset
		// before the rest of the view is built.
		AESUtils.setAESParmas(getResources().getString(R.string.iportal_aes_key), getResources().getString(R.string.iportal_aes_xl),"utf-8");
		// A null or empty nickname falls back to the login account, so the name line shows one of
		// the two.
		if (!TextUtils.isEmpty(AppState.nickname)) {
			userNameView.setText(AppState.nickname);
		} else {
			userNameView.setText(AppState.loginAccount);
		}
		userAliasView.setText(AppState.orgName);	
		
		ImageView iv = (ImageView) root.findViewById(R.id.ivUserIcon); 
		
		
		
		// Opens GenericActivity with a "persionBaseInfo" Command and a title extra; the Command is
		// passed with a null second argument.
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GenericActivity.class);
				Command command = new Command("persionBaseInfo", null);
				intent.putExtra("android.intent.extra.TITLE_NAME", "个人信息 ");
				intent.putExtra("android.intent.extra.ACTION", command);
				startActivity(intent);
			}
		
		});
		
		final List<AdapterItem> objects = new ArrayList<AdapterItem>();
		// The order of adds is the order of rows: each type-0 title is followed by the type-1
		// entries shown under it.
		final List<MenuItem2> items = new ArrayList<MenuItem2>();
		items.add(new MenuItem2(0, "APP管理", null));	
		// The badge is the app count as text. With 5 apps it reads "5"; with none it reads "0",
		// which is not empty, so CheckableItem still shows it.
		items.add(new MenuItem2(1, "应用超市", String.valueOf(AppState.apps.size())));
		items.add(new MenuItem2(1, "升级提醒", null));
		// "手势密码" is added twice: as a type-0 title and as a type-1 entry. Only the type-1 entry
		// becomes a CheckableItem, and only that one gets the checkbox.
		items.add(new MenuItem2(0, "手势密码", null));
		items.add(new MenuItem2(1, "手势密码", null));
		items.add(new MenuItem2(1, "修改手势密码", null));
		items.add(new MenuItem2(0, "其他", null));
		
		// The "切换新版" row, and with it the portal switch, exists only when AppState.servNumber
		// differs from this literal.
		if(!AppState.servNumber.equals("13000000000")){
			items.add(new MenuItem2(1, "切换新版", null));
		}
	
		items.add(new MenuItem2(1, "系统设置", null));
		
		items.add(new MenuItem2(1, "关于我们", null));
	
		
		// Item type 0 is a section title, 1 a normal entry, 2 a grid of apps
		for (final MenuItem2 item : items) {
			if (0 == item.getType()) {
				// A type outside 0, 1 and 2 matches no branch, so that MenuItem2 produces no row.
				objects.add(new SecondLevelItem(item));
			} else if (1 == item.getType()) {
				objects.add(new CheckableItem(item));
			} else if(2 == item.getType()){
				objects.add(new GridSection(item.getData(), null));
			}
		} 
		final MenuListAdapter adapter = new MenuListAdapter(getActivity(), objects, 3);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			
				// Header and checkable rows both carry a MenuItem2 as data, and the dispatch
				// compares names. Names with no branch here, such as the titles, "升级提醒", "手势密码"
				// and "切换新版", start nothing; their checkboxes do the work.
				AdapterItem tag = adapter.getAdapterItem(position);
				final MenuItem2 item = (MenuItem2)tag.getData();
				if("应用超市".equals(item.getName())){
					Intent intent = new Intent(getActivity(), GenericActivity.class);
					// The page address is RequestUrl.CHECK_SERVER followed by
					// RequestUrl.APP_MARKET_URL, joined by plain concatenation.
					Command command = new Command("AppMarket", RequestUrl.CHECK_SERVER + RequestUrl.APP_MARKET_URL);
					intent.putExtra("android.intent.extra.TITLE_NAME", "应用超市");
					intent.putExtra("android.intent.extra.ACTION", command);
					startActivity(intent);
				}else if("修改手势密码".equals(item.getName())){
					Intent intent = new Intent(getActivity(), GestureCheckOutActivity.class);
					// The "from" extra set to "change" is passed to GestureCheckOutActivity for
					// its own handling.
					intent.putExtra("from", "change");
					startActivity(intent);
				}else if("系统设置".equals(item.getName())){	
				 
					Intent intent = new Intent(getActivity(), GenericActivity.class);
					Command command = new Command("systemsetting", "");
					intent.putExtra("android.intent.extra.TITLE_NAME", "系统设置");
					intent.putExtra("android.intent.extra.ACTION", command);
					startActivity(intent);
			
				}else if("关于我们".equals(item.getName())){
				
					Intent intent = new Intent(getActivity(), AboutActivity.class);
					startActivity(intent);					
				}
	 
				
				
			// Runs for every tap, whichever branch matched. It sleeps 500 ms off the UI thread,
			// then posts an empty message so the handler toggles the menu. Tapping "关于我们" starts
			// AboutActivity, and half a second later the menu closes or opens. If the sleep is
			// interrupted, the stack trace is printed and the message is sent at once.
			new Thread(){
				@Override
				public void run() {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					handler.sendMessage(msg);				
					
				}
				
			
				}.start();				
				
				 
			
			}
	 
		});
		
		// Makes the root fill its container in both directions, because the inflate above dropped
		// the XML root's own layout parameters.
		LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(pl);
		return root;
	}
 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels loadTask if one is held; true lets a running task be interrupted.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private AsyncWeakTask<Object, Object, Object> loadTask;
	class GridSection extends AdapterItem {

		/**
		 * Passes both arguments to AdapterItem as they are.
		 */
		public GridSection(Object a, com.c.a.b.c_2[] c) {
			super(a, c);
		}

		@Override
		public int getType() {
			return 2;
		}

		@Override
		public View createView(Context context, int position, Object object) {
			View view = LayoutInflater.from(context).inflate(R.layout.menu_gridview, null);
			bindView(context, position, view, object);
			return view;
		}

		@Override
		public void bindView(Context context, int position, View convertView, Object object) {
			// The section's data must be the List<PackageInfo> passed to the constructor; the cast
			// is unchecked.
			@SuppressWarnings("unchecked")
			List<PackageInfo> list = (List<PackageInfo>) object;
			
			MyGridView gv = (MyGridView) convertView.findViewById(R.id.gridView);
			// A fresh list and GridAdapter2 are built on every bind, so a reused row shows the
			// current package list.
			List<AdapterItem> objects = new ArrayList<AdapterItem>();
			
			for (PackageInfo pi : list) {
				objects.add(new AdapterItem(pi, getOptions()) {
					@Override
					public View createView(Context context, int position, Object object) {
						PackageInfo pi = (PackageInfo) object;
						View itemView = LayoutInflater.from(context).inflate(R.layout.menu_gridview_item, null);
						ImageView iv = (ImageView) itemView.findViewById(R.id.ivIcon);
						TextView tv = (TextView) itemView.findViewById(R.id.tvName);
						tv.setText(pi.applicationInfo.loadLabel(context.getPackageManager()));
						iv.setImageDrawable(pi.applicationInfo.loadIcon(context.getPackageManager()));
						// The holder's order (icon, then label) is what bindView below relies on
						// when it reads views[0] and views[1].
						itemView.setTag(new ItemHolder(iv, tv));
						// Each cell gets a fixed pixel height from menu_gridview_item_height and
						// takes the full width of its column.
						int height = context.getResources().getDimensionPixelSize(R.dimen.menu_gridview_item_height);
						itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));	
						 
						
						return itemView;
					}
	
					@Override
					public void bindView(Context context, int position, View convertView, Object object) {
						PackageInfo pi = (PackageInfo) object;
						View[] views = ((ItemHolder)convertView.getTag()).getViews();
						ImageView iv = (ImageView) views[0];
						TextView tv = (TextView) views[1];
						tv.setText(pi.applicationInfo.loadLabel(context.getPackageManager()));
						iv.setImageDrawable(pi.applicationInfo.loadIcon(context.getPackageManager()));
					}
				});
			}
			
			final GridAdapter2 ga = new GridAdapter2(context, objects);
			gv.setAdapter(ga);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AdapterItem ai = ga.getAdapterItem(position);
					PackageInfo pkgInfo = (PackageInfo) ai.getData();
					String pkgName = pkgInfo.packageName;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// Only the first launcher activity that AppQuery returns for this package is
					// started; a package without one gets the "无法打开" toast.
					List<ResolveInfo> launchers = AppQuery.queryActivities(getActivity(), intent, pkgName, true);
					// An empty result shows the toast and starts nothing.
					if (launchers.isEmpty()) {
						ToastUtil2.show(getActivity(), "无法打开");
						return;
					}
					// When the package has several launcher activities, only the first one
					// returned is used.
					ResolveInfo ri = launchers.iterator().next();
					String packageName = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;
					// The explicit component starts exactly that activity. FLAG_ACTIVITY_NEW_TASK
					// opens it in its own task.
					Intent defaultIntent = new Intent(); defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					defaultIntent.setComponent(new ComponentName(packageName, className));
					// Any exception from startActivity, for example an activity that cannot be
					// started, becomes the same "无法打开" toast instead of a crash.
					try {
						getActivity().startActivity(defaultIntent);
					} catch (Exception e) {
						ToastUtil2.show(getActivity(), "无法打开");
					}
					 
				}
			});
		}
	}

	class CheckableItem extends AdapterItem {

		public CheckableItem(Object a) {
			super(a);
		}
		
		@Override
		public int getType() {
			return 1;
		}

		@Override
		public View createView(Context context, int position, Object object) {
			MenuItem2 item = (MenuItem2) object;
			// Inflates through getActivity() rather than the context argument, so the row uses the
			// hosting activity's resources.
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item, null);
			TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
			TextView tvCount = (TextView) itemView.findViewById(R.id.tvCount);
			CheckBox cb = (CheckBox) itemView.findViewById(R.id.cbSetting);
			// The holder order (name, count, checkbox) matches the indices 0, 1 and 2 that
			// bindView reads.
			itemView.setTag(new ItemHolder(tvName, tvCount, cb));
			tvName.setText(item.getName());

			// The count line is hidden only for a null or empty count string.
			if (!TextUtils.isEmpty(item.getCount())) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(item.getCount());
			} else {
				tvCount.setVisibility(View.GONE);
			}

			if("手势密码".equals(item.getName())){			
				cb.setVisibility(View.VISIBLE);
				SharedPreferences sp =  getActivity().getSharedPreferences("shoushimima",
						getActivity().MODE_PRIVATE);
				// A missing key reads as "true", and only the exact string "false" unchecks the
				// box, so the box starts checked by default.
				String open = sp.getString("state", "true");
				if(open.equals("false")){
					cb.setChecked(false);
				}else{
					cb.setChecked(true);
				}
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Stores the state as the strings "true" and "false" under key "state",
						// the same key that bindView reads back.
						if(isChecked){							
							SharedPreferences.Editor editor = getActivity().getSharedPreferences("shoushimima",
									getActivity().MODE_PRIVATE).edit();
							editor.putString("state", "true");
							editor.commit();
						}else{		
							SharedPreferences.Editor editor = getActivity().getSharedPreferences("shoushimima",
									getActivity().MODE_PRIVATE).edit();
							editor.putString("state", "false");
							editor.commit();
						}
					}
				});
			
			}else if("升级提醒".equals(item.getName())){
				cb.setVisibility(View.VISIBLE);
				// The box starts from the stored upgrade flag.
				cb.setChecked(PreferenceStore.isUpgradeEnabled(getActivity()));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Flips the stored flag rather than writing isChecked, so each change of
						// the box inverts the stored value once.
						PreferenceStore.setUpgradeEnabled(getActivity(), !PreferenceStore.isUpgradeEnabled(getActivity()));
					}
				});
			}else if("切换新版".equals(item.getName())){
				bindPortalSwitch(cb);
			}else{
				cb.setVisibility(View.GONE);
			}

		    // Rows get a fixed pixel height from menu_item_height.
		    int height = getActivity().getResources().getDimensionPixelSize(R.dimen.menu_item_height);
		    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)); 
		    
			return itemView;
		}

		/** The "切换新版" row's box, set up alike when a row is made and when it is recycled. */
		private void bindPortalSwitch(CheckBox cb) {
			cb.setVisibility(View.VISIBLE);
			SharedPreferences appsp=getActivity().getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, getActivity().MODE_PRIVATE);
			// The box shows the inverse of isChangeToOldPortal. An unset preference reads false,
			// so the box starts checked.
			cb.setChecked(!appsp.getBoolean(SyncSerUtil.isChangeToOldPortal,false));				
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box stores false and opens CustomWebView with the isFirst and
					// mPreContext extras set to true. Unchecking it stores true and opens
					// MainActivity. Both paths finish the hosting activity, so the menu is rebuilt
					// by whichever screen opens next.
					if(isChecked){
						SharedPreferences.Editor editor = getActivity().getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION,
								getActivity().MODE_PRIVATE).edit();
						editor.putBoolean(SyncSerUtil.isChangeToOldPortal, false);
						editor.commit();							
					    Intent intent = new Intent(getActivity(),CustomWebView.class);             
			           Bundle mBundle=new Bundle();
			           mBundle.putBoolean("isFirst", true);
			           mBundle.putBoolean("mPreContext", true);
			           intent.putExtras(mBundle);  
				       getActivity().startActivity(intent); 
				       getActivity().finish();
					}else{
						SharedPreferences.Editor editor = getActivity().getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION,
								getActivity().MODE_PRIVATE).edit();
						editor.putBoolean(SyncSerUtil.isChangeToOldPortal, true);
						editor.commit();	
					    Intent intent = new Intent(getActivity(),MainActivity.class);             
				        startActivity(intent);
				        getActivity().finish();
					}
				}
			});
		}

		@Override
		public void bindView(Context context, int position, View convertView, Object object) {
			MenuItem2 item = (MenuItem2) object;
			ItemHolder viewTag = (ItemHolder) convertView.getTag();
			TextView tvName = (TextView) viewTag.getViews()[0];
			
			TextView tvCount = (TextView) viewTag.getViews()[1];
			CheckBox cb = (CheckBox) viewTag.getViews()[2];
			// Detaches the listener the row had before reuse, so the setChecked calls below cannot
			// fire it and write another item's preference or start an activity.
			cb.setOnCheckedChangeListener(null);
			tvName.setText(item.getName());

			if (!TextUtils.isEmpty(item.getCount())) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(item.getCount());
			} else {
				tvCount.setVisibility(View.GONE);
			}

			if("手势密码".equals(item.getName())){		
				cb.setVisibility(View.VISIBLE);
				// The default here is "none", not "true", but the outcome is the same: anything
				// other than "false" leaves the box checked.
				String open = getActivity().getSharedPreferences("shoushimima", getActivity().MODE_PRIVATE).getString("state", "none");
				if(open.equals("false")){
					cb.setChecked(false);
				}else{
					cb.setChecked(true);
				}
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							
							SharedPreferences sp= getActivity().getSharedPreferences("shoushimima",
									getActivity().MODE_PRIVATE);
							

							SharedPreferences.Editor editor = sp.edit();
							editor.putString("state", "true");
							editor.commit();
						}else{
							
							SharedPreferences sp = getActivity().getSharedPreferences("shoushimima",
									getActivity().MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("state", "false");
							editor.commit();
						}
					}
				});
			}else if("升级提醒".equals(item.getName())){
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(PreferenceStore.isUpgradeEnabled(getActivity()));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PreferenceStore.setUpgradeEnabled(getActivity(), !PreferenceStore.isUpgradeEnabled(getActivity()));
					}
				});
			}else if("切换新版".equals(item.getName())){
				// Shares bindPortalSwitch with createView, so new and reused rows get the same
				// state and listener.
				bindPortalSwitch(cb);
			}else{
				cb.setVisibility(View.GONE);
			}
		}
	}

	// Title row for a group of entries: it shows only the item name, has no checkbox or count, and
	// is taller or shorter according to menu_item_second_height.
	class SecondLevelItem extends AdapterItem {

		public SecondLevelItem(Object a) {
			super(a);
		}

		@Override
		public int getType() {
			return 0;
		}

		@Override
		public View createView(Context context, int position, Object object) {
			MenuItem2 item = (MenuItem2) object;
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item_second, null);
			TextView tvName = (TextView) itemView.findViewById(R.id.tvMenuName);
			tvName.setText(item.getName());
			// The holder holds the single name view, which bindView reads as views[0].
			itemView.setTag(new ItemHolder(tvName));
			
		    int height = getActivity().getResources().getDimensionPixelSize(R.dimen.menu_item_second_height);
		    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		    
			return itemView;
		}

		@Override
		public void bindView(Context context, int position, View convertView, Object object) {
			MenuItem2 item = (MenuItem2) object;
			ItemHolder viewTag = (ItemHolder) convertView.getTag();
			TextView tvName = (TextView) viewTag.getViews()[0];
			tvName.setText(item.getName());
		}
		
	}
	 
}
