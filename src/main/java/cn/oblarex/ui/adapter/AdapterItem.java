package cn.oblarex.ui.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row or cell of a {@link GridAdapter2}: holds its data and image options, builds a new view
 * with createView and refills a recycled one with bindView.
 */
public abstract class AdapterItem {

    private final Object data;
    private final com.c.a.b.c_2[] options;

    public AdapterItem(Object data, com.c.a.b.c_2... options) {
        this.data = data;
        this.options = options;
    }

    public Object getData() {
        return data;
    }

    public com.c.a.b.c_2[] getOptions() {
        return options;
    }

    /** The view type reported to the adapter; items of one type share recycled views. */
    public int getType() {
        return 0;
    }

    public abstract View createView(Context context, int position, Object data);

    public abstract void bindView(Context context, int position, View view, Object data);
}
