package cn.oblarex.portol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Places its children evenly on a circle and turns them when the user drags around the centre.
 * Each MyLinearLayout child is told the angle it sits at (degrees clockwise from the right, 270 is
 * the top). The first child starts at the top.
 */
public class CircleLayout extends ViewGroup {
    /** Angle of the first child. */
    private float rotation = 270;
    private float lastTouchAngle;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(width, height);
        }
        int childSpec = MeasureSpec.makeMeasureSpec(Math.min(width, height) / 4, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        int biggest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            biggest = Math.max(biggest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        float radius = Math.min(cx, cy) - biggest / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float angle = normalize(rotation + 360f * i / count);
            double rad = Math.toRadians(angle);
            int x = Math.round(cx + radius * (float) Math.cos(rad) - child.getMeasuredWidth() / 2f);
            int y = Math.round(cy + radius * (float) Math.sin(rad) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            if (child instanceof MyLinearLayout) {
                ((MyLinearLayout) child).setAngle(angle);
            }
        }
    }

    private static float normalize(float angle) {
        angle %= 360f;
        return angle < 0 ? angle + 360f : angle;
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    /** Takes the gesture from the children once the finger has moved further than a tap. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastTouchAngle = touchAngle(downX, downY);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float angle = touchAngle(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = angle;
                return true;
            case MotionEvent.ACTION_MOVE:
                rotation = normalize(rotation + angle - lastTouchAngle);
                lastTouchAngle = angle;
                requestLayout();
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
