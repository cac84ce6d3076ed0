/*
 * Builds and rebinds grid cells for PageResult items, reading the result code as the icon's
 * drawable resource, the page count as a circle color and the result message as the label.
 * createView keeps only the icon and label in an ItemHolder tag, so bindView reaches the
 * surrounding image_item layout by a fresh findViewById lookup. The circle comes from
 * createCircleDrawable, which draws through CircleShape.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.PageResult;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

public class GridItemAdapter extends AdapterItem{

	public GridItemAdapter(Object data) {
		super(data);
	}
	/**
	 * Draws the largest circle centered in its bounds; in 100x60 bounds the center is (50, 30) and
	 * the radius is 30.
	 */
	public class CircleShape extends RectShape {
        @Override
        public void draw(Canvas canvas, Paint paint) {
                int width = (int) getWidth();
                int height = (int) getHeight();
                int min = Math.min(width, height);
                canvas.drawCircle(width / 2, height / 2, min / 2, paint);
        }
	}
    // a color of 0 means no background
    private Drawable createCircleDrawable(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new CircleShape());
        // A null drawable here makes setBackgroundDrawable clear any circle a recycled cell still
        // shows.
        if (color == 0){
        	drawable = null;
        }else{
        	drawable.getPaint().setColor(color);
        }
        return drawable;
	}
	@Override
	public View createView(Context context, int position, Object obj) {
		PageResult business = (PageResult)obj;
		
		View view = LayoutInflater.from(context).inflate(R.layout.griditem, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.griditem_imageview);
		TextView tvName = (TextView) view.findViewById(R.id.gridview_textview);
		RelativeLayout rlItem = (RelativeLayout) view.findViewById(R.id.image_item);
		// getResultCode must be a drawable resource id, since it goes straight to
		// setImageResource.
		imgIcon.setImageResource(business.getResultCode());
        Drawable circle = createCircleDrawable(business.getPageCount());
        // createView puts the circle on the layout around the icon, and bindView does the same
        // for a recycled view.
        rlItem.setBackgroundDrawable(circle);
		tvName.setText(business.getResultMessage());

		// Only two views go in the holder, matching the two indices bindView reads.
		ItemHolder holder = new ItemHolder(imgIcon, tvName);
		view.setTag(holder);
		
		
		return view;
	}

	@Override
	public void bindView(Context context, int position, View view, Object obj) {
		PageResult business = (PageResult)obj;
		ItemHolder holder = (ItemHolder) view.getTag();
		View[] subLevelViews = holder.getViews();

		ImageView imgIcon = (ImageView) subLevelViews[0];
		TextView tvName = (TextView) subLevelViews[1];

		imgIcon.setImageResource(business.getResultCode());
		Drawable circle = createCircleDrawable(business.getPageCount());
        ((RelativeLayout) view.findViewById(R.id.image_item)).setBackgroundDrawable(circle);
		tvName.setText(business.getResultMessage());
	}
}
