package cn.oblarex.portol.ui.slidingmenu;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * Activity that can carry a {@link SlidingMenu}: setSecondaryLayout puts a menu layout behind the
 * content view; without one it is a plain FragmentActivity. It also hosts the photo picker
 * ({@link #getTakePhoto()}): picker results come back through onActivityResult and end in
 * takeSuccess / takeFail / takeCancel, which subclasses override.
 */
public class SlidingFragmentActivity extends FragmentActivity implements TakePhoto.TakeResultListener {

	private SlidingMenu slidingMenu;
	private TakePhoto takePhoto;

	/** Puts the layout behind the current content as the side menu (call after setContentView). */
	public void setSecondaryLayout(int layoutId) {
		createSlidingMenu().setMenu(LayoutInflater.from(this).inflate(layoutId, slidingMenu, false));
	}

	public void setMenuLayout(int layoutId) {
		setSecondaryLayout(layoutId);
	}

	/** The side menu of this screen, wrapped around the current content on first call. */
	public SlidingMenu createSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
			if (root.getChildCount() > 0) {
				View content = root.getChildAt(0);
				root.removeViewAt(0);
				slidingMenu.setContent(content);
			}
			root.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return slidingMenu;
	}

	public void toggleMenu() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
		}
	}

	/** The photo picker of this screen; its results arrive in the take* callbacks. */
	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = new TakePhotoImpl(this, this);
		}
		return takePhoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (takePhoto != null) {
			takePhoto.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void takeSuccess(TResult result) {
	}

	@Override
	public void takeFail(TResult result, String msg) {
	}

	@Override
	public void takeCancel() {
	}
}
