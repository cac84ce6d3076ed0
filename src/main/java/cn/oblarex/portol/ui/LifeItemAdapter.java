package cn.oblarex.portol.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

import com.c.a.b.a.k;
import com.c.a.b.c_2;
import com.c.a.b.d_2;

public class LifeItemAdapter extends AdapterItem {

	public LifeItemAdapter(Object data, c_2[] displayImageOptions) {
		super(data, displayImageOptions);
	}

	@Override
	public View createView(final Context context, final int position, Object obj) {
		// A non-empty icon URL always wins over the icon resource id.
		final ActionRecord baseItem = (ActionRecord) obj;
		View view = LayoutInflater.from(context).inflate(R.layout.life_item, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.ivIcon);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		if (!TextUtils.isEmpty(baseItem.getIconUrl())) {
			// The listener runs after the load, so the grayscale choice reads isInstalled() at that
			// moment, not when the view was made.
			d_2.a().a(baseItem.getIconUrl(), imgIcon, getOptions()[0], new k() {
				@Override
				public void a(String imageUri, View view, Bitmap loadedImage) {
					super.a(imageUri, view, loadedImage);
					// disabled items are shown in grayscale
					if (!baseItem.isInstalled()) {
						Bitmap temp = PortolUtils.toGrayscale(loadedImage, false);
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(temp);
					} else {
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(loadedImage);
					}
				}
			});
		} else {
			// An icon resource id of 0 leaves the inflated layout's own image in place.
			if (baseItem.getIconResId() != 0) {
				imgIcon.setImageResource(baseItem.getIconResId());
			}
		}

		tvName.setText(baseItem.getAppName());

		ItemHolder holder = new ItemHolder(imgIcon, tvName);
		view.setTag(holder);
		// Every row gets the same fixed pixel height from the dimension resource, whatever the
		// content.
		int h = context.getResources().getDimensionPixelSize(R.dimen.home_life_app_item_height);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		return view;
	}

	@Override
	public void bindView(final Context context, int position, View view, Object obj) {
		final ActionRecord baseItem = (ActionRecord) obj;
		// The holder stores the icon at index 0 and the name at index 1, the order set in
		// createView.
		ItemHolder holder = (ItemHolder) view.getTag();
		View[] subLevelViews = holder.getViews();

		ImageView imgIcon = (ImageView) subLevelViews[0];
		TextView tvName = (TextView) subLevelViews[1];

		tvName.setText(baseItem.getAppName());
		if (!TextUtils.isEmpty(baseItem.getIconUrl())) {
			d_2.a().a(baseItem.getIconUrl(), imgIcon, getOptions()[0],
					new k() {
						@Override
						public void a(String imageUri, View view, Bitmap loadedImage) {
							super.a(imageUri, view, loadedImage);
							// disabled items are shown in grayscale
							if (!baseItem.isInstalled()) {
								Bitmap temp = PortolUtils.toGrayscale(loadedImage, false);
								ImageView imageView = (ImageView) view;
								imageView.setImageBitmap(temp);
							} else {
								ImageView imageView = (ImageView) view;
								imageView.setImageBitmap(loadedImage);
							}
						}
					});
		} else {

			// A recycled view gets the layout's own image back when the icon resource id is 0.
			if (baseItem.getIconResId() != 0) {
				imgIcon.setImageResource(baseItem.getIconResId());
			} else {
				imgIcon.setImageResource(R.drawable.screens_app_icon);
			}
		}
	}
}
