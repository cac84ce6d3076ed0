/*
 * Makes a grid menu treat category rows and three named menu entries as not clickable, leaving
 * every other item to the parent adapter's rule.
 */
package cn.oblarex.portol.ui;

import android.content.Context;

import cn.oblarex.portol.model.MenuItem2;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import java.util.List;

public class MenuListAdapter extends GridAdapter2 {

	public MenuListAdapter(Context context, List<AdapterItem> options, int colNumber) {
		super(context, options, colNumber);
	}

	@Override
	public boolean isEnabled(int position) {
		// view type 0 is a category row
		if (this.getItemViewType(position) == 0) {
			return false;
		}
		// Rows that are not categories are taken to hold a MenuItem2 as their data; any other type
		// would fail this cast.
		MenuItem2 item = (MenuItem2) this.getAdapterItem(position).getData();
		if ("升级提醒".equals(item.getName())) {
			return false;
		} else if ("手势密码".equals(item.getName())) {
			return false;
		} else if("切换新版".equals(item.getName())) {
			return false;
		}
		return super.isEnabled(position);
	}

}
