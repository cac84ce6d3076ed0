/*
 * Grid adapter that shows each Menu entry as an icon image and a label. Cell views are inflated
 * from a layout whose id MResource resolves by name, and a GridHolder stored in each view's tag
 * saves repeated findViewById lookups when the grid recycles cells.
 */
package com.nl.iportalsdk.cx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nl.iportalsdk.bean.Menu;
import com.nl.iportalsdk.utils.MResource;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Menu> mainMenuList ;
	
	public GridAdapter(Context mContext, ArrayList<Menu> pMenuList) {
		this.mContext = mContext;
		mainMenuList  = pMenuList;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mainMenuList.size();
	}

	public Object getItem(int position) {
		// Returns the Menu itself; a position outside the list throws IndexOutOfBoundsException.
		return mainMenuList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		GridHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "ipt_grid_item"), null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "main_menu_icon"));
			holder.appName  = (TextView)  convertView.findViewById(MResource.getViewIdByName(mContext, "main_menu_text"));
			convertView.setTag(holder);
		}else {
			holder=(GridHolder)convertView.getTag();
        }
		
		Menu mainMenu = mainMenuList.get(position);
		// A null entry skips binding, so the cell keeps whatever a reused view last showed.
		if(mainMenu != null){
			holder.appName.setText(mainMenu.item_name);
			holder.appImage.setBackgroundResource(mainMenu.item_icon);
			// The view id becomes the icon's resource id, so click handlers can tell items apart
			// by getId(); two menus sharing an icon get the same id.
			convertView.setId(mainMenu.item_icon);
		}
		return convertView;
	}
	
	private class GridHolder{
		ImageView appImage;
		TextView  appName;
	}
}
