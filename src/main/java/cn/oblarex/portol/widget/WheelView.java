package cn.oblarex.portol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of values from a {@link WheelAdapter}: the current value sits in the middle
 * with its label, neighbours above and below; dragging turns the wheel item by item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    /** Text size in pixels; 0 or less uses 18sp. */
    public int textSize;

    private WheelAdapter adapter;
    private boolean cyclic;
    private String label;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float textPx() {
        return textSize > 0 ? textSize : 18 * getResources().getDisplayMetrics().scaledDensity;
    }

    private float itemHeight() {
        return textPx() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textPx());
        int maxLen = adapter != null ? Math.max(adapter.getMaxTextLength(), 2) : 2;
        int labelLen = label != null ? label.length() * 2 : 0;
        int w = (int) (paint.measureText("0") * (maxLen + labelLen + 2)) + getPaddingLeft() + getPaddingRight();
        int h = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private String itemText(int index) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float itemH = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setTextSize(textPx());
        paint.setColor(Color.rgb(41, 155, 232));
        paint.setStrokeWidth(2);
        canvas.drawLine(0, cy - itemH / 2, getWidth(), cy - itemH / 2, paint);
        canvas.drawLine(0, cy + itemH / 2, getWidth(), cy + itemH / 2, paint);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemText(currentItem + i);
            if (text == null) {
                continue;
            }
            if (i == 0 && label != null) {
                text = text + label;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = cy + i * itemH + scrollOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, cx, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        float itemH = itemHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            scrollOffset += event.getY() - lastY;
            lastY = event.getY();
            while (scrollOffset > itemH / 2 && (cyclic || currentItem > 0)) {
                scrollOffset -= itemH;
                setCurrentItem(currentItem - 1);
            }
            while (scrollOffset < -itemH / 2 && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
                scrollOffset += itemH;
                setCurrentItem(currentItem + 1);
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            scrollOffset = 0;
            invalidate();
            return true;
        default:
            return false;
        }
    }
}
