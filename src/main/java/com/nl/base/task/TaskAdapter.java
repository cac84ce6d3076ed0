/*
 * Base for task listeners that must supply a name and the pre-execute, post-execute and cancel
 * handlers, while progress updates default to doing nothing.
 */
package com.nl.base.task;

public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public abstract void onPreExecute(GenericTask task);
	
	public void onProgressUpdate(GenericTask task, Object param) {};

	public abstract void onPostExecute(GenericTask task, TaskResult result);

	public abstract void onCancelled(GenericTask task);
}
