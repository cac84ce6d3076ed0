package cn.oblarex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of {@link AdapterItem}s: each item builds its own view and binds a recycled
 * one of its type.
 */
public class GridAdapter2 extends BaseAdapter {

    protected final Context context;
    private List<AdapterItem> items;
    private final int viewTypeCount;

    public GridAdapter2(Context context) {
        this(context, new ArrayList<AdapterItem>());
    }

    public GridAdapter2(Context context, List<AdapterItem> items) {
        this(context, items, 1);
    }

    public GridAdapter2(Context context, List<AdapterItem> items, int viewTypeCount) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<AdapterItem>();
        this.viewTypeCount = viewTypeCount;
    }

    public void setItems(List<AdapterItem> items) {
        this.items = items != null ? items : new ArrayList<AdapterItem>();
        notifyDataSetChanged();
    }

    public void addItem(AdapterItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int index, AdapterItem item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void removeItem(AdapterItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public int indexOf(AdapterItem item) {
        return items.indexOf(item);
    }

    public AdapterItem getAdapterItem(int position) {
        return items.get(position);
    }

    protected List<AdapterItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = items.get(position);
        if (convertView == null || convertView.getTag() == null) {
            return item.createView(context, position, item.getData());
        }
        item.bindView(context, position, convertView, item.getData());
        return convertView;
    }
}
