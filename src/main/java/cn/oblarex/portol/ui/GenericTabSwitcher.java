/*
 * Slides a highlight image, the first child, between equal-width tab slots. onMeasure sizes that
 * child to the switcher's width divided by the tab count stored in contentDescription. selectTab
 * moves it to the chosen slot with a short animation, and onLayout places it only while tab 0 is
 * current. currentIndex is the state shared by all three and gates both measuring and layout.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class GenericTabSwitcher extends ViewGroup {
    /**
     * 当前选中的Tab
     */
    private int currentIndex;

    public GenericTabSwitcher(Context context) {
        super(context);
        currentIndex = 0;
    }

    public GenericTabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentIndex = 0;
    }

    /**
     * Example: with a slot width of 100 going from tab 0 to tab 2, the image is laid out at 200 to
     * 300. The animation starts at an offset of 100 * (0 - 2) = -200, which is the old slot, and
     * slides to 0 over 200 ms. Selecting the current tab does nothing.
     */
    public void selectTab(int index) {
        if (currentIndex == index) {
            return;
        }
        // Child 0 must be an ImageView; any other view fails this cast.
        ImageView tabBgView = (ImageView) this.getChildAt(0);
        int bgTabWidth = tabBgView.getMeasuredWidth();
        tabBgView.layout(bgTabWidth * index, tabBgView.getTop(), bgTabWidth
                * index + bgTabWidth, tabBgView.getBottom());
        TranslateAnimation anim = new TranslateAnimation(bgTabWidth
                * (currentIndex - index), 0, 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        // fillAfter keeps the final frame so the image does not flash back when the animation
        // ends.
        anim.setFillAfter(true);
        tabBgView.startAnimation(anim);
        currentIndex = index;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only tab 0 is laid out here. For other tabs the child keeps the position selectTab gave
        // it, which a new layout at 0 would otherwise overwrite.
        if (currentIndex == 0) {
            ImageView tabBgView = (ImageView) this.getChildAt(0);
            tabBgView.layout(0, 0, tabBgView.getMeasuredWidth(),
                    tabBgView.getMeasuredHeight());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured only while tab 0 is current; after that the image keeps its last
        // measured width.
        if (currentIndex == 0) {
            int mode_w = MeasureSpec.getMode(widthMeasureSpec);
            // Both dimensions must be EXACTLY, as with a fixed size or match_parent inside an
            // exact parent; otherwise measuring throws.
            if (mode_w != MeasureSpec.EXACTLY)
                throw new IllegalStateException(
                        "GenericTabSwitcher only canmCurScreen "
                                + "run at EXACTLY mode!");
            int mode_h = MeasureSpec.getMode(heightMeasureSpec);
            if (mode_h != MeasureSpec.EXACTLY)
                throw new IllegalStateException(
                        "GenericTabSwitcher only can "
                                + "run at EXACTLY mode!");
            ImageView tabBgView = (ImageView) this.getChildAt(0);
            // contentDescription 保存Tab的数量
            CharSequence tabCount = this.getContentDescription();
            if (!TextUtils.isEmpty(tabCount)) {
                // For example, a width of 720 and a description of "4" make the image 180 px wide.
                // A description that is not an integer throws NumberFormatException, and "0"
                // divides by zero.
                tabBgView.measure(getChildMeasureSpec(widthMeasureSpec, 0, getMeasuredWidth() / Integer.valueOf(tabCount.toString())),
                        heightMeasureSpec);
            } else {
                // With no count set, three tabs are assumed, using the measured width.
                tabBgView.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, getMeasuredWidth() / 3),
                        heightMeasureSpec);
            }
        }
    }

}
