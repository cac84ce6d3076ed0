/*
 * Displays a waiting indicator by inflating a layout and adding it as its own application window
 * through the system WindowManager, then removing that window on request. showWaiting and
 * hideWaiting share one inflated view, which is kept between calls until hideWaiting clears it.
 */
package com.nl.base.widgte;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class WaitView
{
    private boolean             isWaiting;
    /**
     * Inflated once and then reused, so a later showWaiting with a different layoutId still shows
     * the first layout until hideWaiting clears this.
     */
    private View                loadView;
    private Context             context;
    private WindowManager       windowManager;

    public WaitView(Context context)
    {
        super();
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Nulling the view after removal makes the next showWaiting inflate a new one; if removal
     * throws, the error is printed and the view is kept.
     */
    public final void hideWaiting() {
        isWaiting = false;
        try {
            if (loadView != null) {
                windowManager.removeView(loadView);
                loadView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void showWaiting(boolean cancelable, int layoutId) {
        isWaiting = true;
        try {
            WindowManager.LayoutParams params = null;
            // When cancelable, the window is full-screen, blurs what is behind it, and takes
            // touches and focus; otherwise NOT_TOUCHABLE and NOT_FOCUSABLE let input pass to the
            // windows beneath.
            if (cancelable) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

            }
            if (loadView == null) {
                loadView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(layoutId, null);
            }
            // addView
            windowManager.addView(loadView, params);
        } catch (Throwable t) {
            // Any failure, including addView on a view already attached by an earlier call, only
            // clears the flag and is not rethrown.
            isWaiting = false;
        }
    }



}
