/*
 * Supplies list rows for a list of strings: getView inflates a row holding one TextView, or reuses
 * a recycled row through its DetailViewHolder, then sets the string at that position and picks its
 * gravity. The holder keeps the layout's own gravity so that a recycled row can be returned to it.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.oblarex.portol.R;

import java.util.ArrayList;

public class DetailItemAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holds only the text of the row most recently built by getView, and each getView call
	 * overwrites it.
	 */
	private String currentText;
	private ArrayList<String> items;
	private LayoutInflater inflater;
	
	public DetailItemAdapter(Context context, ArrayList<String> items){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder viewHolder;
		
		this.currentText = items.get(position);
	       if(convertView == null){
	            viewHolder = new DetailViewHolder();
	            convertView = inflater.inflate(R.layout.dialog_bluetooth_detail_item, null);
	            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
	            // Read once, at inflation and before any setGravity call, so it is the layout's
	            // value; a reused row that an earlier item centred is reset from this.
	            viewHolder.defaultGravity = viewHolder.nameView.getGravity();
	            convertView.setTag(viewHolder);
	        }else{
	            viewHolder = (DetailViewHolder)convertView.getTag();
	        }
		viewHolder.nameView.setText(this.currentText);
		
		// Gravity is centred for "更多" and restored to the layout's gravity for other text.
		if("更多".equals(currentText)){
			viewHolder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		}else{
			viewHolder.nameView.setGravity(viewHolder.defaultGravity);
		}
   		
		return convertView;
	}
	
	protected class DetailViewHolder{
		public TextView nameView;
		public int defaultGravity;
	}

}
