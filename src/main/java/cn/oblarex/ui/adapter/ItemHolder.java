package cn.oblarex.ui.adapter;

import android.view.View;

/** Keeps a row's child views, set as the row's tag, in the order they were given. */
public class ItemHolder {

    private final View[] views;

    public ItemHolder(View... views) {
        this.views = views;
    }

    public View[] getViews() {
        return views;
    }
}
