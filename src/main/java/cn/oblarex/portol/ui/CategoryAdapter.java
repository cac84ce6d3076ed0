/*
 * Builds rows for TransactBusiness items, each with an icon, the item's name and a choice marker
 * whose visibility follows the public choiceVisible flag. createView inflates the row and tags it
 * with an ItemHolder of icon, name and marker in that order, and bindView refills those views by
 * index. Both methods pass the image URL, icon view and the first options entry to the same call.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

public class CategoryAdapter extends AdapterItem {

    /**
     * Read only when a row is created or bound, so existing rows show or hide the marker only
     * after the list binds them again.
     */
    public boolean choiceVisible = false;

    /**
     * The options array goes to AdapterItem; only element 0 is read, by getOptions()[0] in both
     * methods.
     */
    public CategoryAdapter(Object list, com.c.a.b.c_2[] options) {
        super(list, options);
    }

    @Override
    public View createView(Context context, int position, Object obj) {
        TransactBusiness name = (TransactBusiness) obj;
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.add_category_content_item, null);
        ImageView iv = (ImageView) rl.findViewById(R.id.ivAddCategoryIcon);
        ImageView ivChoice = (ImageView) rl.findViewById(R.id.ivAddCategoryChoice);
        com.c.a.b.d_2.a().a(name.getFuncImgUrl(), iv, getOptions()[0]);
        TextView tv = (TextView) rl.findViewById(R.id.tvAddCategoryName);
        tv.setText(name.getFuncName());
        rl.setTag(new ItemHolder(iv, tv, ivChoice));
        // GONE, not INVISIBLE, so a hidden marker takes no space in the row.
        if(choiceVisible) {
            ivChoice.setVisibility(View.VISIBLE);
        } else {
            ivChoice.setVisibility(View.GONE);
        }
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.add_category_content_item_height);
        rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        return rl;
    }

    @Override
    public void bindView(Context context, int position, View v, Object obj) {
        ItemHolder holder = (ItemHolder) v.getTag();
        View arr[] = holder.getViews();
        TransactBusiness name = (TransactBusiness) obj;
        ImageView iv = (ImageView) arr[0];
        // Index 2 is the marker and index 1 the name, following the ItemHolder order set in
        // createView.
        ImageView ivChoice = (ImageView) arr[2];
        com.c.a.b.d_2.a().a(name.getFuncImgUrl(), iv, getOptions()[0]);
        ((TextView) arr[1]).setText(name.getFuncName());
        if(choiceVisible) {
            ivChoice.setVisibility(View.VISIBLE);
        } else {
            ivChoice.setVisibility(View.GONE);
        }
    }
}
