/*
 * Shows and hides two overlay windows, a small ball and a larger panel, through the system
 * WindowManager. Each view is created on show and cleared on hide, so a second show while one is
 * attached adds nothing. Its LayoutParams object is built once and reused on every later show. The
 * WindowManager is taken from the first context passed in and cached.
 */
package cn.oblarex.portol.download;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.oblarex.portol.widget.BigFloatWindow;
import cn.oblarex.portol.widget.SmallFloatWindow;

public class FloatViews{

	/**
	 * Cached by getWindowManager; later calls reuse it whatever context they pass.
	 */
	private static WindowManager windowManager = null;

	private static SmallFloatWindow ballView = null;

	private static BigFloatWindow panelView = null;

	/**
	 * Stays alive after hideFloatBall and is passed to each new ball view through setParams.
	 */
	private static LayoutParams ballParams = null;    // 悬浮小球参数

	private static LayoutParams panelParams = null;   // 悬浮框参数


	/**
	 * 显示悬浮小球
	 * @param context
	 */
	public static void showFloatBall(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		if (ballView == null) {
			ballView = new SmallFloatWindow(context);
			if (ballParams == null) {
				ballParams = new LayoutParams();
				ballParams.type = LayoutParams.TYPE_PHONE;          // 设置window type
				ballParams.format = PixelFormat.RGBA_8888;          // 设置图片格式，效果为背景透明
				ballParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;        // 不可聚焦、不影响后面的事件、响应外面的事件
				ballParams.gravity = Gravity.LEFT | Gravity.TOP;   	// 调整悬浮窗口至左上角

				ballParams.width = SmallFloatWindow.smallWidth;
				ballParams.height = SmallFloatWindow.smallHeight;

				// With left-top gravity, the ball starts at the screen's right edge and half-way
				// down.
				ballParams.x = screenWidth;                         // 设置悬浮窗口初始位置
				ballParams.y = screenHeight / 2;                    // 设置悬浮窗口初始位置
			}
			ballView.setParams(ballParams);
			windowManager.addView(ballView, ballParams);    // 添加悬浮窗口
		}
	}

	/**
	 * 隐藏悬浮小球
	 * @param context
	 */
	public static void hideFloatBall(Context context) {
		// Does nothing when no ball is attached, so repeated hides are harmless.
		if (ballView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(ballView);
			ballView = null;
		}
	}

	/**
	 * 显示悬浮框
	 * @param context
	 */
	public static void showFloatPanel(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		if (panelView == null) {
			panelView = new BigFloatWindow(context);
			if (panelParams == null) {
				panelParams = new LayoutParams();

				// Centres the panel. For example, a 1080-wide screen and a 600-wide panel give x =
				// 540 - 300 = 240.
				panelParams.x = screenWidth / 2 - BigFloatWindow.bigWidth / 2;   // 设置悬浮窗口初始位置
				panelParams.y = screenHeight / 2 - BigFloatWindow.bigHeight / 2;   // 设置悬浮窗口初始位置

				panelParams.type = LayoutParams.TYPE_PHONE;          // 设置window type
				panelParams.format = PixelFormat.RGBA_8888;          // 设置图片格式，效果为背景透明
				panelParams.gravity = Gravity.LEFT | Gravity.TOP;    // 调整悬浮窗口至左上角

				panelParams.width = BigFloatWindow.bigWidth;
				panelParams.height = BigFloatWindow.bigHeight;
			}

			windowManager.addView(panelView, panelParams);    // 添加悬浮窗口
		}
	}

	/**
	 * 隐藏悬浮框
	 * @param context
	 */
	public static void hideFloatPanel(Context context) {
		// Clearing the reference lets the next showFloatPanel build a fresh panel view.
		if (panelView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(panelView);
			panelView = null;
		}
	}

	/**
	 * 获取WindowManager
	 * @param context	上下文
	 * @return
	 */
	private static WindowManager getWindowManager(Context context){
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  // 获取WindowManager实例
		}
		return windowManager;
	}

}
