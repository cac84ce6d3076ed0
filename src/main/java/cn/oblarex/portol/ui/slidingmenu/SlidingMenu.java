package cn.oblarex.portol.ui.slidingmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu: the menu view lies behind the content; showing the menu slides the content to the
 * right so that only a strip of behindOffset pixels stays visible, and a touch on that strip
 * closes the menu again.
 */
public class SlidingMenu extends FrameLayout {

	private View behind;
	private View above;
	private boolean menuShowing = false;
	/** 0: the menu is on the left (the only side used). */
	private int mode = 0;
	private int behindOffset = 0;
	private boolean fadeEnabled = false;
	private float fadeDegree = 0f;
	private float behindScrollScale = 0f;
	/** Swipe area of the content (0 margin, 1 full screen, 2 none); the menu opens by call only. */
	private int touchModeAbove = 0;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The menu view, laid out behind the content. */
	void setMenu(View menu) {
		if (behind != null) {
			removeView(behind);
		}
		behind = menu;
		addView(menu, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		applyBehindOffset();
		behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
	}

	/** The content view, in front of the menu. */
	void setContent(View content) {
		if (above != null) {
			removeView(above);
		}
		above = content;
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Width in pixels of the content strip left visible while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		applyBehindOffset();
	}

	private void applyBehindOffset() {
		if (behind != null) {
			((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
			behind.requestLayout();
		}
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** How far the content dims while the menu shows (0 none, 1 fully). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** How far the menu moves along with the content (0 it stays put, as it always does here). */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			openMenu();
		}
	}

	/** Shows the menu; without a menu view nothing happens. */
	public void openMenu() {
		if (behind == null || above == null) {
			return;
		}
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		float shift = Math.max(0, getWidth() - behindOffset);
		above.setTranslationX(shift);
		if (fadeEnabled) {
			above.setAlpha(1f - fadeDegree);
		}
	}

	/** Hides the menu and shows the content in full. */
	public void showContent() {
		menuShowing = false;
		if (above != null) {
			above.setTranslationX(0);
			above.setAlpha(1f);
		}
		if (behind != null) {
			behind.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= getWidth() - behindOffset) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= getWidth() - behindOffset) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
