/*
 * ViewPager that ignores swipes until setPagingEnabled(true) is called. While the flag is false,
 * both touch hooks return false, so the pager neither takes gestures from its children nor
 * consumes touches itself. Page changes made from code are not blocked by these overrides.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的ViewPager，默认不响应触摸事件
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Takes effect from the next touch event; no gesture in progress is cancelled.
     */
    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
}
