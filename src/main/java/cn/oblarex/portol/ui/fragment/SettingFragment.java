/*
 * Shows a settings list with three fixed entries and acts on the label of the tapped entry:
 * changing the gesture password, clearing cached data after confirmation, or logging out. Each
 * entry is a map holding an icon resource, a label and an id; both the click listener and the
 * inline adapter read these maps from listItems. Logging out deletes the stored user info file and
 * the saved gesture, sends two broadcasts, opens LoginActivity, finishes the host activity, and
 * clears cached, business and download data through PortolDao.
 */
package cn.oblarex.portol.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.ui.activity.init.LoginActivity;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.widget.MessageDialog;

import com.nl.base.app.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingFragment extends BaseFragment {

	List<Map<String, Object>> listItems = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the host activity in mActivity and mContext, fields this class does not declare
		// itself.
		this.mActivity = this.getActivity();
		this.mContext = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.system_set, null);

		listItems = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("itemimage", R.drawable.mm_title_btn_set_normal);
		listItem.put("itemtext", "手势密码修改");
		// All three entries have itemid 1, so the click listener tells them apart by itemtext
		// instead.
		listItem.put("itemid", 1);
		listItems.add(listItem);

		Map<String, Object> listItem2 = new HashMap<String, Object>();
		listItem2.put("itemimage", R.drawable.clear_cache);
		listItem2.put("itemtext", "清除缓存");
		listItem2.put("itemid", 1);
		listItems.add(listItem2);
		
		
		Map<String, Object> listItem3 = new HashMap<String, Object>();
		listItem3.put("itemimage", R.drawable.exit);
		listItem3.put("itemtext", "切换用户");
		listItem3.put("itemid", 1);
		listItems.add(listItem3);

		ListView listview = (ListView) view.findViewById(R.id.list_more);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch is by label text, so changing an itemtext without changing the matching
				// comparison below leaves that entry doing nothing.
				String textName = (String)listItems.get(position).get("itemtext");
				if("清除缓存".equals(textName)){
					new AlertDialog.Builder(getActivity())
					.setTitle("提示:")
					.setMessage("您确定要清除缓存")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PortolDao.clearCacheData();
						}
					})
					.setNegativeButton("取消", null).show();
				}else if("手势密码修改".equals(textName)){
					Intent ig = new Intent(getActivity(), GestureCheckOutActivity.class);
					ig.putExtra("from", "change");
					startActivity(ig);
				}else if("切换用户".equals(textName)){
					MessageDialog dialog = MessageDialog.create(getActivity(), "提示:",
							"您确定要注销当前账号？",
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences myPortalSp = getActivity()
											.getSharedPreferences("iportal", 0);
									// Uses the iportal preferences file in mode 0 (private). Only
									// the gesture key is removed; other keys stay.
									SharedPreferences.Editor command = myPortalSp.edit();
									FileUtils.cleanFile(Constants.USERINFO);
									command.remove("gesture");
									command.commit();
									// Two broadcasts are sent: this exit action before
									// LoginActivity starts, and cn.oblarex.portol.ActionKill after
									// it.
									Intent localIntent = new Intent("android.intent.action.EXIT_PROTOL_ACTION");
									getActivity().sendBroadcast(localIntent);
									
									Intent intent = new Intent(
											getActivity(), LoginActivity.class);
									startActivity(intent);

									Intent mintent = new Intent();
									mintent.setAction("cn.oblarex.portol.ActionKill");
									getActivity().sendBroadcast(mintent);
									// finish() only requests that the activity close, so the
									// PortolDao clears below still run inside this handler.
									getActivity().finish();
									IportolApplicationLike.backTime = 0;
									PortolDao.clearCacheData();
									PortolDao.clearBusiness();
									PortolDao.clearDownloadTables();
									dialog.cancel();
								}
							}, "取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}							
							});
					dialog.show();
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);						
				}
			}
		});
		// Inflates a new row on every call without reusing convertView. getItem returns the
		// position, not the map.
		listview.setAdapter(new BaseAdapter() {
			
			public int getCount() {
				return listItems.size();
			}

			
			public Object getItem(int item) {
				return item;
			}

			
			public long getItemId(int id) {
				return id;
			}

			public View getView(int position, View convertView,
					ViewGroup parent) {
				View moreListItem = LayoutInflater.from(getActivity()).inflate(
						R.layout.more_list_item, null);
				ImageView itemImage = (ImageView) moreListItem
						.findViewById(R.id.ItemImage);
				TextView itemText = (TextView) moreListItem
						.findViewById(R.id.ItemText);
				ImageView itemId = (ImageView) moreListItem
						.findViewById(R.id.itemId);
				CheckBox checkBox = (CheckBox) moreListItem
						.findViewById(R.id.checkView);
				Map<String, Object> map = listItems.get(position);
				itemImage.setImageResource((Integer) map.get("itemimage"));
				itemText.setText((String) map.get("itemtext"));
				// The itemId image is always hidden, and the checkbox is left as the layout
				// defines it.
				itemId.setVisibility(View.GONE);
				return moreListItem;
			}
		});

		// FILL_PARENT is the older name for MATCH_PARENT, so the root view fills its parent in
		// both directions.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		return view;
	}
}
