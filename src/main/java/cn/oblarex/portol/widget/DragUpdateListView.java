/*
 * Extends ListView with pull-up-to-refresh at the end of the list. A footer row is measured once
 * and hidden by a bottom padding of minus its height. onScroll keeps a flag for whether the last
 * row is on screen, and onTouchEvent uses that flag to start tracking a finger. It turns the
 * upward pull into footer padding and moves the state among DONE, DRAG_RELEASE, CURRENT and
 * REFRESHING, with updateFooterState redrawing arrow, spinner and text for each. Releasing past
 * the threshold calls the registered listener, and the caller must then call onRefreshComplete to
 * hide the footer and allow another pull.
 */
package cn.oblarex.portol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.oblarex.portol.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可复用控件，在列表底部上拉刷新。
 */
public class DragUpdateListView extends ListView implements AbsListView.OnScrollListener {

    // 刷新加载表示类变量
    private static final int CURRENT = 0;
    private static final int DRAG_RELEASE = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;

    /**
     * Footer row added to the list; its bottom padding, from minus footerHeight up to zero or
     * more, decides how much of it shows.
     */
    private LinearLayout footerLayout;
    private LinearLayout nextPageLayout;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;

    /**
     * flipUp turns the arrow to -180 degrees when the pull passes the threshold and flipDown turns
     * it back; fillAfter keeps the end angle after each one finishes.
     */
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private LayoutInflater inflater;

    /**
     * Holds one of the constants above. DONE keeps the footer hidden. DRAG_RELEASE shows it
     * growing with the pull. CURRENT means the pull has passed the threshold, so lifting the
     * finger starts a refresh. Under REFRESHING, until onRefreshComplete, move and up events
     * leave the footer alone.
     */
    private int state;

    /**
     * True from the first DOWN or MOVE seen while at the bottom until UP or CANCEL; startY is the
     * finger Y captured then, and each pull distance is startY minus the current Y, so upward
     * motion is positive.
     */
    private boolean isDragging;// 是否已记录起始位置
    private int startY;// Y初始位置
    private boolean isAtBottom;// 是否在底部  如果不是底部我不处理
    /**
     * Set only by setonRefreshListener; while false, onTouchEvent skips all pull handling and just
     * defers to ListView.
     */
    private boolean refreshEnabled; // 是否有回调监听器  
    /**
     * Set on entering CURRENT so the next switch back to DRAG_RELEASE plays flipDown and turns the
     * arrow back; UP and CANCEL clear it.
     */
    private boolean needsReverseAnimation;

    /**
     * Measured footer height in pixels, fixed after construction; it is both the hiding padding
     * and the unit of the release threshold.
     */
    private int footerHeight;

    private OnRefreshListener refreshListener;

    /**
     * Only the constructor used for XML inflation exists, so the view is built from a layout file;
     * all setup happens in initView.
     */
    public DragUpdateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 初始化
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);

        // setFooterViews must run before updateFooterState or setAdapter, because it assigns the
        // child views those use; it measures the footer before the next-page row below is set to
        // GONE.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.footer, null);
        setFooterViews(footerLayout);
        nextPageLayout = (LinearLayout) footerLayout.findViewById(R.id.nextPage);
        ((TextView) nextPageLayout.findViewById(R.id.textView_item)).setText("下一页");
        nextPageLayout.setVisibility(View.GONE);
        // Passing false makes the footer row not selectable, so it is not reported as a list item.
        addFooterView(footerLayout, null, false);
        setOnScrollListener(this);

        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        state = DONE;// 初始化为下拉显示完成状态，即不显示
        refreshEnabled = false;//初始化就没有监听器
    }

    // 测量view
    private void measureView(View view) {
        // Measures the footer before layout so its natural height is known: missing LayoutParams
        // count as full width and wrap-content height. The first spec is built from the width, and
        // the height is exact only for a positive fixed value, otherwise UNSPECIFIED.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childHeightSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int childHeightSpec1;
        int i = layoutParams.height;
        if (i > 0)
            childHeightSpec1 = MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY);
        else
            childHeightSpec1 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(childHeightSpec, childHeightSpec1);
    }

    private void updateFooterState() {//更新底部样式显示
        switch (state) {
        case CURRENT:
            // 您可以在这，控制你的底部样式的显示。
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.startAnimation(flipUpAnimation);
            tipsTextView.setText("松开刷新");
            Log.v("listview", "当前状态，松开刷新");
            break;
        case DRAG_RELEASE:
            // 您可以在这，控制你的底部样式的显示。
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.VISIBLE);
            // The reverse flip plays only when arriving from CURRENT, where the arrow was left
            // turned by flipUp.
            if (needsReverseAnimation) {
                needsReverseAnimation = false;
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(flipDownAnimation);
                tipsTextView.setText("下拉刷新");
            } else {
                tipsTextView.setText("下拉刷新");
            }
            Log.v("listview", "当前状态，下拉刷新");
            break;
        case REFRESHING:
            // 您可以在这，控制你的底部样式的显示。
            footerLayout.setPadding(0, 0, 0, 0);
            // 完整显示底部，刷新数据
            progressBar.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            tipsTextView.setText("正在刷新...");
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            Log.v("listview", "当前状态,正在刷新...");
            break;
        case DONE:
            // 您可以在这，控制你的底部样式的显示。
            // 用负的bottomPadding隐藏底部
            footerLayout.setPadding(0, 0, 0, footerHeight * -1);
            progressBar.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.arrow_down);
            // 设置内容，提示信息等等
            tipsTextView.setText("下拉刷新");
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            Log.v("listview", "当前状态，done");
            break;
        default:
            break;
        }
    }

    /**
     * Overloads ListView.setAdapter(ListAdapter) rather than overriding it, so the last-updated
     * stamp is written only when the argument's static type is BaseAdapter; it stamps the current
     * time in the default locale before passing the adapter on.
     */
    public void setAdapter(BaseAdapter adapter) {
        String lastRefreshDesc = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault()).format(new Date());
        lastUpdatedTextView.setText("最近更新:" + lastRefreshDesc);
        super.setAdapter(adapter);
    }

    // 通知刷新
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // 初始化底部控件并隐藏底部
    private void setFooterViews(LinearLayout hsv_headerView) {
        arrowImageView = (ImageView) hsv_headerView.findViewById(R.id.footer_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) hsv_headerView.findViewById(R.id.footer_progressBar);
        tipsTextView = (TextView) hsv_headerView.findViewById(R.id.footer_tipsTextView);
        lastUpdatedTextView = (TextView) hsv_headerView.findViewById(R.id.footer_lastUpdatedTextView);
        measureView(hsv_headerView);
        // Example: a measured height of 60 gives a bottom padding of -60, which collapses the row,
        // and since pull distance is divided by 3, a pull of 180 pixels reaches the threshold.
        footerHeight = hsv_headerView.getMeasuredHeight();

        // 设置footerView 隐藏 等到加载数据的时候，在开始显示出来 出现在底部
        hsv_headerView.setPadding(0, 0, 0, footerHeight * -1);// 负出来，正好是隐藏
        hsv_headerView.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // 忽略绘制时的越界异常
        }
    }

    /**
     * The list counts as at bottom when the last visible position is the last one, e.g. first 10
     * plus 5 visible equals a total of 15; an empty list never counts, so no pull can start.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /**
         * firstVisibleItem is index of the first element in the current layout
         * of views on screen. count is the number of elements that appear on
         * the screen
         */
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            this.isAtBottom = true;
        } else {
            this.isAtBottom = false;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 不处理
    }

    // 实现UP DOWN MOVE事件 向父类传递
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 是否需要响应上拉事件
        if (refreshEnabled) {
            // Each branch ends in super.onTouchEvent below, so normal scrolling still happens
            // while a pull is tracked.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN away from the bottom is ignored here; MOVE below can still start tracking
                // once scrolling reaches the bottom.
                if (isAtBottom && !isDragging) {
                    isDragging = true;
                    startY = (int) event.getY();
                    Log.v("listview", "在down时候记录当前位置‘");
                }
                break;

            case MotionEvent.ACTION_UP:

                // During REFRESHING, UP only resets the drag flags, so no new refresh starts
                // before onRefreshComplete.
                if (state != REFRESHING && state != LOADING) {
                    if (state == DONE) {
                        // 什么都不做
                    }
                    // Released short of the threshold: the footer is hidden again and no refresh
                    // starts.
                    if (state == DRAG_RELEASE) {
                        state = DONE;
                        updateFooterState();
                        Log.v("listview", "由下拉刷新状态，到done状态");
                    }
                    if (state == CURRENT) {

                        // Released past the threshold: the full footer shows with the spinner,
                        // then the listener runs inside this touch event.
                        state = REFRESHING;
                        updateFooterState();
                        // 加载数据。
                        notifyRefresh();
                        Log.v("listview", "由松开刷新状态，到done状态");
                    }
                }
                isDragging = false;
                needsReverseAnimation = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull never starts a refresh; the footer is hidden again.
                if (state == DRAG_RELEASE || state == CURRENT) {
                    state = DONE;
                    updateFooterState();
                }
                isDragging = false;
                needsReverseAnimation = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // Starting the track on MOVE lets a gesture that scrolls into the bottom begin a
                // pull from wherever the finger is at that point.
                if (!isDragging && isAtBottom) {
                    Log.v("listview", "在move时候记录下位置");
                    isDragging = true;
                    startY = tempY;
                }
                // 如果我们在刷新中，我们什么也不做
                if (state != REFRESHING && isDragging && state != LOADING) {
                    // 下面的逻辑就是，根据拉动，显示不同的页面。
                    if (state == CURRENT) {
                        setSelection(getCount() + 1);
                        // 手在移动，当前相对于按下那一刻的拉动距离
                        if ((-tempY + startY) / 3 < footerHeight && -tempY + startY > 0) {
                            // Example with footerHeight 60: a pull of 150 gives 50, below 60, so
                            // CURRENT drops back to DRAG_RELEASE; a pull of 0 or less goes to DONE
                            // instead.
                            state = DRAG_RELEASE;
                            updateFooterState();
                            Log.v("listview", "由松开刷新状态转变到下拉刷新状态");
                        }
                        // 拉回到一开始的地方了，取消刷新状态重置状态done
                        else if (-tempY + startY <= 0) {
                            state = DONE;
                            updateFooterState();
                            Log.v("listview", "由松开刷新状态转变到done状态");
                        }
                    }
                    // The blocks run CURRENT, then DRAG_RELEASE, then DONE, so a state set by an
                    // earlier block is handled again by later ones in the same event.
                    if (state == DRAG_RELEASE) {
                        setSelection(getCount() + 1);

                        // 拉动距离的三分之一超过底部高度
                        if ((-tempY + startY) / 3 >= footerHeight) {// 松手去刷新
                            // Example with footerHeight 60: a pull of 185 gives 185 / 3 = 61 in
                            // integer division, at least 60, so releasing now will refresh.
                            state = CURRENT;
                            needsReverseAnimation = true;
                            updateFooterState();
                            Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");
                        } else if (-tempY + startY <= 0) { //拉回去了
                            state = DONE;
                            updateFooterState();
                            Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }

                    // A pull starting from DONE moves to DRAG_RELEASE at once, and the padding
                    // step below applies in this same event.
                    if (state == DONE) {
                        // 在done 状态如果已经拉动，切换到下拉刷新状态
                        if (-tempY + startY > 0) {
                            state = DRAG_RELEASE;
                            updateFooterState();
                        }
                    }

                    // 更新底部区域高度
                    if (state == DRAG_RELEASE) {

                        // Example with footerHeight 60 and a pull of 90: padding is -60 + 30 =
                        // -30, so half the footer shows.
                        footerLayout.setPadding(0, 0, 0, footerHeight * -1 + (-tempY + startY) / 3);
                        // 底部展示高度 = -footerHeight + 拉动距离的三分之一

                    }
                    // In CURRENT the padding is zero or more, so pulling further adds space below
                    // the footer content.
                    if (state == CURRENT) {
                        footerLayout.setPadding(0, 0, 0, (-tempY + startY) / 3 - footerHeight * 1);
                    }
                }
                break;
            }

        }
        return super.onTouchEvent(event);
    }

    // 刷新完成后由调用方通知，隐藏底部，可再次上拉
    public void onRefreshComplete() {
        // The listener's owner must call this once data is loaded; until then the state stays
        // REFRESHING and each pull is ignored. Calling it at another time just hides the footer.
        state = DONE;
        updateFooterState();
    }

    // 设置刷新回调接口
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        // Registering is what turns pull handling on; passing null still enables it, and a release
        // past the threshold then only changes the footer.
        this.refreshListener = refreshListener;
        refreshEnabled = true;
    }


    /**
     * Called on the UI thread from onTouchEvent when a pull is released past the threshold.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
}
