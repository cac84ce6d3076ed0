package cn.oblarex.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

/**
 * A {@link GridAdapter2} that loads its rows page by page (pages count from 1): when the list is
 * scrolled to within the threshold of its end the next page is loaded off the main thread and
 * appended. An empty page ends loading; a failed page can be retried with {@link #startLoad()}.
 */
public class ListLoadAdapter extends GridAdapter2 {

    /** Loads one page of rows; runs off the main thread. */
    public static abstract class PageLoader {
        protected abstract List<AdapterItem> loadPage(Object adapter, int position, int page);
    }

    private final PageLoader loader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int nextPage = 1;
    private boolean loading;
    private boolean finished;
    /** Set by a failed page: scrolling no longer loads until startLoad() is called again. */
    private boolean failed;
    private int threshold;

    public ListLoadAdapter(Context context, PageLoader loader) {
        super(context);
        this.loader = loader;
    }

    /** Loads the next page when the last visible row comes within threshold rows of the end. */
    public void bindListView(ListView listView, int threshold) {
        this.threshold = threshold;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!failed && firstVisibleItem + visibleItemCount >= totalItemCount - ListLoadAdapter.this.threshold) {
                    startLoad();
                }
            }
        });
    }

    /** Loads the next page (also the retry after a failure) unless a load is running or the last page was empty. */
    public void startLoad() {
        if (loading || finished) {
            return;
        }
        loading = true;
        failed = false;
        final int page = nextPage;
        final int position = getCount();
        onLoadStart(context, this);
        new Thread() {
            @Override
            public void run() {
                List<AdapterItem> result = null;
                Exception error = null;
                try {
                    result = loader.loadPage(ListLoadAdapter.this, position, page);
                } catch (Exception e) {
                    error = e;
                }
                final List<AdapterItem> rows = result;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        failed = failure != null;
                        if (failure == null) {
                            nextPage++;
                            if (rows == null || rows.isEmpty()) {
                                finished = true;
                            } else {
                                getItems().addAll(rows);
                                notifyDataSetChanged();
                            }
                        }
                        onLoadFinish(context, ListLoadAdapter.this, failure);
                    }
                });
            }
        }.start();
    }

    protected void onLoadStart(Context context, Object adapter) {
    }

    protected void onLoadFinish(Context context, Object adapter, Exception error) {
    }
}
