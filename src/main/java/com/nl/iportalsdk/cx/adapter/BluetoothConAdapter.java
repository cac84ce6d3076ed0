/*
 * List adapter that shows device name strings, one text row per entry. Rows are inflated from a
 * layout whose id MResource resolves by name at run time, and a Holder kept in each view's tag is
 * reused when the list recycles rows. The list is kept by reference, so changes the owner makes
 * appear after notifyDataSetChanged.
 */
package com.nl.iportalsdk.cx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nl.iportalsdk.utils.MResource;

import java.util.ArrayList;

public class BluetoothConAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<String> mNewDevicesList;
	private String mName;
	private LayoutInflater inflater;
	
	public BluetoothConAdapter(Context pContext , ArrayList<String> pNewDevicesList){
		context 	   = pContext;
		mNewDevicesList = pNewDevicesList;
		inflater       = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mNewDevicesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the device name; callers wanting the name
		// must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View pConverView, ViewGroup parent) {
		Holder holder;
		// mName only holds the name of the row being bound and is overwritten on every call.
		mName = mNewDevicesList.get(position);
		if(pConverView == null){
			pConverView = inflater.inflate(MResource.getLayoutIdByName(context, "ipt_dialog_bluetooth_detail_item"), null);
			holder = new Holder();
			holder.tv_name  = (TextView) pConverView.findViewById(MResource.getViewIdByName(context, "ipt_name"));
			pConverView.setTag(holder);
		}else{
			holder  = (Holder) pConverView.getTag();
		}
		holder.tv_name.setText(mName);
		
		return pConverView;
	}

	protected class Holder{
		public  TextView  tv_name;
	}
}
