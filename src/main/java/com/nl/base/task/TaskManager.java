/*
 * Broadcasts cancellation to registered observers. addTask registers an Observer, and cancelAll
 * calls setChanged before notifying, since notifyObservers reaches no observer without it, so each
 * one receives CANCEL_ALL.
 */
package com.nl.base.task;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class TaskManager extends Observable {
	private static final String TAG = "TaskManager";
	public static final Integer CANCEL_ALL = 1;

	public void addTask(Observer task) {
		super.addObserver(task);
	}

	public void cancelAll() {
		Log.d(TAG, "All task Cancelled.");
		setChanged();
		notifyObservers(CANCEL_ALL);
	}
}
