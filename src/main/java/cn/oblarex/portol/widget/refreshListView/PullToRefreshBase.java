package cn.oblarex.portol.widget.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view; pulling it down at its start or up at its end (as the mode allows)
 * shows a loading row and calls the refresh listener until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(Mode pull) {
            return this == BOTH || this == pull;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Sets the "last updated" line of the loading rows. */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
            updateLoadingText();
        }
    }

    private static final float PULL_DISTANCE_DP = 48;

    private final T refreshableView;
    protected final TextView headerLoading;
    protected final TextView footerLoading;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private CharSequence lastUpdated;
    private OnRefreshListener<T> refreshListener;
    private float downY = Float.NaN;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLoading = createLoadingRow(context);
        footerLoading = createLoadingRow(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                trackPull(event);
                return false;
            }
        });
    }

    private TextView createLoadingRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setVisibility(View.GONE);
        return row;
    }

    /** Builds the wrapped view; the loading rows exist already. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerLoading.setVisibility(View.GONE);
        footerLoading.setVisibility(View.GONE);
    }

    private void trackPull(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (Float.isNaN(downY)) {
                break;
            }
            float dy = event.getY() - downY;
            float min = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            downY = Float.NaN;
            if (dy > min && mode.allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                startRefresh(Mode.PULL_FROM_START);
            } else if (-dy > min && mode.allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                startRefresh(Mode.PULL_FROM_END);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            downY = Float.NaN;
            break;
        default:
            break;
        }
    }

    private void startRefresh(Mode pull) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        currentMode = pull;
        (pull == Mode.PULL_FROM_START ? headerLoading : footerLoading).setVisibility(View.VISIBLE);
        updateLoadingText();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void updateLoadingText() {
        String text = currentMode == Mode.PULL_FROM_END ? "正在加载…" : "正在刷新…";
        CharSequence full = lastUpdated != null ? text + "\n" + lastUpdated : text;
        headerLoading.setText(full);
        footerLoading.setText(full);
    }
}
