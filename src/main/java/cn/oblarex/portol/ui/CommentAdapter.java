/*
 * Shows user comments as fixed-height rows with name, description, phone, date and a star rating.
 * createView inflates and fills a row and tags it with an ItemHolder of the five views, and
 * bindView refills those same views by index when a row is reused. Null comments and ratings that
 * cannot be read as numbers are tolerated, not allowed to break the list.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Comment;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

public class CommentAdapter extends AdapterItem {

    public CommentAdapter(Object list) {
        super(list);
    }

    @Override
    public View createView(Context context, int position, Object obj) {
        // The element may be null; that case is handled below, not rejected.
        Comment name = (Comment) obj;
        View resultV = LayoutInflater.from(context).inflate(R.layout.app_detail_comment_item, null);
        TextView tvName = (TextView) resultV.findViewById(R.id.tvName);
        TextView tvDescribe = (TextView) resultV.findViewById(R.id.tvDescribe);
        TextView tvPhone = (TextView) resultV.findViewById(R.id.tvPhone);
        TextView tvDate = (TextView) resultV.findViewById(R.id.tvDate);
        RatingBar rb = (RatingBar) resultV.findViewById(R.id.ratingBar);

        // Every row is tagged with its holder, including one made for a null comment, so bindView
        // can reuse it.
        if (name != null) {
            tvName.setText(name.getName());
            tvDescribe.setText(name.getDescribe());
            tvPhone.setText(name.getPhone());
            tvDate.setText(name.getDate());
            try {
                // Float.valueOf throws on a null or non-numeric rating string; the catch leaves
                // the bar at the layout's default rating.
                rb.setRating(Float.valueOf(name.getRating()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resultV.setTag(new ItemHolder(tvName, tvDescribe, tvPhone, tvDate, rb));


        // Fixed row height from resources, applied through AbsListView.LayoutParams.
        int itemHeiht = context.getResources().getDimensionPixelSize(R.dimen.app_detail_comment_item_height);
        resultV.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeiht));
        return resultV;
    }

    @Override
    public void bindView(Context context, int position, View view, Object obj) {
        Comment name = (Comment) obj;
        ItemHolder holder = (ItemHolder) view.getTag();
        View[] holderArr = holder.getViews();
        TextView tvName = (TextView) holderArr[0];
        TextView tvDescribe = (TextView) holderArr[1];
        TextView tvPhone = (TextView) holderArr[2];
        TextView tvDate = (TextView) holderArr[3];
        RatingBar rb = (RatingBar) holderArr[4];

        // For a null comment the recycled row is left unchanged, still showing whatever comment it
        // held before.
        if (name == null) {
            return;
        }
        tvName.setText(name.getName());
        tvDescribe.setText(name.getDescribe());
        tvPhone.setText(name.getPhone());
        tvDate.setText(name.getDate());
        // As in createView, a rating that is not numeric is logged instead of failing the row.
        try {
            rb.setRating(Float.valueOf(name.getRating()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
