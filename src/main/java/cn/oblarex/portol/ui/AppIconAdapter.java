/*
 * Builds and rebinds home-screen grid cells for TransactBusiness items: createView inflates a
 * cell, stores its icon, name and delete views in an ItemHolder tag, and fills them, while
 * bindView takes those views back from the tag and fills them the same way. Both pass the item's
 * image URL to d_2.a().a with the first display option, and the k callback runs any non-null
 * bitmap it receives through scaleBitmap before setting it on the icon. An item whose sign is
 * "add" also gets a fixed add image and background layer.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

import com.c.a.b.a.k;
import com.c.a.b.c_2;
import com.c.a.b.d_2;

public class AppIconAdapter extends AdapterItem {

	public AppIconAdapter(Object data, c_2[] displayImageOptions) {
		super(data, displayImageOptions);
	}

	/**
	 * Scales each side on its own: a side at least as large as the home_app_item_iv_height
	 * dimension is shrunk to exactly that size, and a smaller side is enlarged by 1.5. For
	 * example, with the dimension at 120 px a 240x60 bitmap gets factors 0.5 and 1.5 and comes
	 * back as 120x90.
	 */
	public static Bitmap scaleBitmap(Context context, Bitmap bitmap) {
		// 获得Bitmap 的高和宽
		float imgWdith = bitmap.getWidth();
		float imgHeight = bitmap.getHeight();
		float ivHeight = context.getResources().getDimensionPixelSize(R.dimen.home_app_item_iv_height);
		float scaleWdith = (float) 1.5;
		float scaleHeight = (float) 1.5;

		if (imgWdith >= ivHeight) {
			scaleWdith = ivHeight / imgWdith;

		}
		if (imgHeight >= ivHeight) {
			scaleHeight = ivHeight / imgHeight;

		}

		// 计算缩放比例
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWdith, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, (int) imgWdith, (int) imgHeight, matrix, true);
	}

	@Override
	public View createView(final Context context, int position, Object obj) {
		final TransactBusiness newsApp = (TransactBusiness) obj;
		View view = LayoutInflater.from(context).inflate(R.layout.home_app_item, null);

		ImageView imgIcon = (ImageView) view.findViewById(R.id.ivIcon);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		ImageView ibDel = (ImageView) view.findViewById(R.id.ivDelete);

		d_2.a().a(newsApp.getFuncImgUrl(), imgIcon, getOptions()[0], new k() {
			@Override
			public void a(String imageUri, View view, Bitmap loadedImage) {
				super.a(imageUri, view, loadedImage);
				if (null != loadedImage) {
					Bitmap tempbitmap = scaleBitmap(context, loadedImage);
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(tempbitmap);
				}
			}
		});

		if ("add".equals(newsApp.getSign())) {
			imgIcon.setImageResource(R.drawable.home_app_item_add);
			imgIcon.setBackgroundResource(R.drawable.generic_home_add_layer);
		} else {
			// Clearing the background with 0 removes the add layer that a reused view may still
			// carry from an earlier "add" item.
			imgIcon.setBackgroundResource(0);
		}

		ibDel.setVisibility(View.GONE);

		tvName.setText(newsApp.getFuncName());

		// The holder's order (icon, name, delete) is what bindView relies on when it reads indices
		// 0, 1 and 2.
		ItemHolder holder = new ItemHolder(imgIcon, tvName, ibDel);
		view.setTag(holder);
		int h = context.getResources().getDimensionPixelSize(R.dimen.home_app_item_height);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		return view;
	}

	@Override
	public void bindView(final Context context, int position, View view, Object obj) {
		final TransactBusiness newsApp = (TransactBusiness) obj;
		ItemHolder holder = (ItemHolder) view.getTag();
		View[] subLevelViews = holder.getViews();

		ImageView imgIcon = (ImageView) subLevelViews[0];
		TextView tvName = (TextView) subLevelViews[1];
		ImageView ibDel = (ImageView) subLevelViews[2];

		d_2.a().a(newsApp.getFuncImgUrl(), imgIcon, getOptions()[0], new k() {
			@Override
			public void a(String imageUri, View view, Bitmap loadedImage) {
				super.a(imageUri, view, loadedImage);
				if (null != loadedImage) {
					Bitmap tempbitmap = scaleBitmap(context, loadedImage);
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(tempbitmap);
				}
			}
		});

		if ("add".equals(newsApp.getSign())) {
			imgIcon.setImageResource(R.drawable.home_app_item_add);
			imgIcon.setBackgroundResource(R.drawable.generic_home_add_layer);
		} else {
			imgIcon.setBackgroundResource(0);
		}

		ibDel.setVisibility(View.GONE);

		tvName.setText(newsApp.getFuncName());
	}
}
