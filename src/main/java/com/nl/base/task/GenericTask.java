package com.nl.base.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs _doInBackground off the main thread and reports to an optional TaskListener:
 * onPreExecute on the calling thread, then onPostExecute(task, result) or, once cancelled,
 * onCancelled(task) on the main thread. Not an AsyncTask, so subclasses may declare getStatus().
 */
public abstract class GenericTask {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private TaskListener listener;
	private volatile boolean cancelled;
	private volatile Thread worker;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		Thread running = worker;
		if (mayInterruptIfRunning && running != null) {
			running.interrupt();
		}
		return true;
	}

	public GenericTask execute(final TaskParams... params) {
		if (listener != null) {
			listener.onPreExecute(this);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				TaskResult result = TaskResult.CANCELLED;
				if (!cancelled) {
					worker = Thread.currentThread();
					try {
						result = _doInBackground(params);
					} catch (RuntimeException e) {
						Log.e("GenericTask", "task failed", e);
						result = TaskResult.FAILED;
					} finally {
						worker = null;
						Thread.interrupted();
					}
				}
				final TaskResult done = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (cancelled) {
							listener.onCancelled(GenericTask.this);
						} else {
							listener.onPostExecute(GenericTask.this, done);
						}
					}
				});
			}
		});
		return this;
	}
}
