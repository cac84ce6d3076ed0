/*
 * Shows a list of strings, one per row, with the device_list_item layout. The list is kept by
 * reference rather than copied, and each item id is simply its position.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.oblarex.portol.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    private LayoutInflater inflater;

    public DeviceListAdapter(Context context, List<String> items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder {
        public TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // TextView is cached in a holder stored as the tag. Recycled rows reuse that holder and
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(items.get(position));
        return convertView;
    }
}
