package cn.oblarex.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that holds its contexts (fragment, activity, views...) weakly. The hooks receive them
 * back as an array in the order given to the constructor, and are skipped once any of them is gone
 * or the task was cancelled. An exception thrown in the background goes to onException only.
 */
public abstract class AsyncWeakTask<P, G, R> extends AsyncTask<P, G, R> {
    private final WeakReference<?>[] contexts;
    private Exception error;

    public AsyncWeakTask(Object... contexts) {
        this.contexts = new WeakReference<?>[contexts.length];
        for (int i = 0; i < contexts.length; i++) {
            this.contexts[i] = new WeakReference<Object>(contexts[i]);
        }
    }

    protected abstract R doInBackgroundImpl(P... params);

    protected void onPreExecute(Object[] contexts) {
    }

    protected void onPostExecute(Object[] contexts, R result) {
    }

    protected void onException(Object[] contexts, Exception e) {
    }

    /** The live contexts, or null when one of them has been collected. */
    private Object[] liveContexts() {
        Object[] objects = new Object[contexts.length];
        for (int i = 0; i < contexts.length; i++) {
            objects[i] = contexts[i].get();
            if (objects[i] == null) {
                return null;
            }
        }
        return objects;
    }

    @Override
    protected final void onPreExecute() {
        Object[] objects = liveContexts();
        if (objects != null) {
            onPreExecute(objects);
        }
    }

    @Override
    protected final R doInBackground(P... params) {
        try {
            return doInBackgroundImpl(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(R result) {
        Object[] objects = liveContexts();
        if (objects == null || isCancelled()) {
            return;
        }
        if (error != null) {
            onException(objects, error);
        } else {
            onPostExecute(objects, result);
        }
    }
}
