/*
 * A draggable view that moves its window with the finger through WindowManager.updateViewLayout. A
 * touch that ends within 10 pixels of where it began counts as a tap and opens the panel, and on
 * release the view snaps to the left or right screen edge. setParams must be called before any
 * touch, because every position update writes into those params.
 */
package cn.oblarex.portol.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.FloatViews;

import java.lang.reflect.Field;

/**
 * 小悬浮窗
 */
public class SmallFloatWindow extends LinearLayout {

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 记录当前手指在屏幕上的X坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指在屏幕上的Y坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在小悬浮窗的Y坐标值
     */
    private float yInView;

    /**
     * 记录手指按下时在小悬浮窗的X坐标值
     */
    private float xInView;

    /**
     * 记录手指按下时在屏幕上的X坐标值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的Y坐标值
     */
    private float yDownInScreen;

    /**
     * 悬浮球所在屏幕的位置
     */
    private Boolean xLeftInScreen;

    /**
     * 系统状态栏的高度
     */
    private static int cachedStatusBarHeight;

    /**
     * 记录小悬浮窗的宽度
     */
    public static int smallWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int smallHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 记录屏幕的高度
     */
    private int screenHeight;

    /**
     * 记录屏幕的宽度
     */
    private int screenWidth;

    public SmallFloatWindow(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService("window");
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // The screen size is read once here, so edge snapping uses the size at construction.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        smallWidth = view.getLayoutParams().width;
        smallHeight = view.getLayoutParams().height;
    }

    // 更新悬浮球的位置
    private void updatePosition() {
        // Subtracting the touch offset inside the view keeps the grabbed point under the finger: a
        // finger at screen x 500 grabbed 40 pixels into the view sets x to 460. Exceptions from
        // updateViewLayout are swallowed.
        layoutParams.x = (int) (xInScreen - xInView);
        layoutParams.y = (int) (yInScreen - yInView);
        
        try{
        	windowManager.updateViewLayout(this, layoutParams);
        }catch(Exception e){
        	
        }
    }

    // 点击小悬浮球
    private void handleTap() {
        FloatViews.showFloatPanel(getContext());
        FloatViews.hideFloatBall(getContext());
    }

    // 获取系统状态栏的高度
    private int getStatusBarHeight() {
        // The height is cached in a static shared by all instances and looked up by reflection on
        // the platform's internal dimen class. A failure leaves the cache at 0, so the lookup is
        // retried on the next call and Y values go unadjusted.
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 手指按下时的坐标
            xInView = event.getX();
            yInView = event.getY();
            xDownInScreen = event.getRawX();
            yDownInScreen = event.getRawY() - getStatusBarHeight();
            // 获取手指在屏幕上的位置
            xInScreen = event.getRawX();
            yInScreen = event.getRawY() - getStatusBarHeight();
            break;
        case MotionEvent.ACTION_MOVE:
            xInScreen = event.getRawX();
            yInScreen = event.getRawY() - getStatusBarHeight();
            // 拖动小悬浮球
            updatePosition();
            break;
        case MotionEvent.ACTION_UP:
            // 判断用户的动作是点击还是拖动
            if (xDownInScreen <= xInScreen + 10 && xDownInScreen >= xInScreen - 10
                    && yDownInScreen <= yInScreen + 10 && yDownInScreen >= yInScreen - 10) {
                handleTap(); // 点击小悬浮球
            }
            // 悬浮球自动贴边
            float x = screenWidth / 2;
            if (xInScreen < x) {
                xInScreen = 0;
                xLeftInScreen = false;
            } else {
                xInScreen = screenWidth;
                xLeftInScreen = true;
            }
            updatePosition();
            break;
        default:
            break;
        }
        // Returning true consumes every touch, so the whole gesture keeps coming to this view.
        return true;
    }

    /**
     * 将小悬浮窗的参数传入
     * 
     * @param params
     *            小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
