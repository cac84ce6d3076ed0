package cn.oblarex.portol.util;

import android.os.AsyncTask;

/**
 * AsyncTask base for tasks that the caller may run on an executor of its choice
 * (executeOnExecutor) or on the default one (execute).
 */
public abstract class OptionalExecutorTask<P, G, R> extends AsyncTask<P, G, R> {
}
