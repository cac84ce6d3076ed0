/*
 * Feeds a list of plain strings to a list view, one inflated shaixuanitem row per string, with
 * optional background and text colors that apply to every row drawn after they are set.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;

public class FilterListAdapter extends BaseAdapter {
	private String[] items;
	private Context context;
	// -9999 means the layout's own color is kept
	private int backgroundColor = -9999;
	private int textColor = -9999;
	
	public FilterListAdapter(Context context, String[] items){
		this.items=items;
		this.context=context;
	}
	
	public void setBackgroundColor(int backgroundColor){
		this.backgroundColor=backgroundColor;
	}
	
	public void setTextColor(int textColor){
		this.textColor=textColor;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Each call inflates a new row rather than reusing convertView, so every row reads the
		// current color fields.
		View view= LayoutInflater.from(context).inflate(R.layout.shaixuanitem, null);
		LinearLayout rootLay=(LinearLayout)view.findViewById(R.id.rootLay);
		if(backgroundColor!=-9999){
			rootLay.setBackgroundColor(backgroundColor);
		}		
		TextView tv_content=(TextView)view.findViewById(R.id.contentTv);
		tv_content.setText(items[pos]);
		if(textColor!=-9999){
			tv_content.setTextColor(textColor);
		}
		
		return view;
	}

}
