/*
 * Callbacks a GenericTask listener receives: its name, then notice before running, on progress, on
 * cancel, and after finishing with a TaskResult.
 */
package com.nl.base.task;

public interface TaskListener {
	public String getName();
	public void onPreExecute(GenericTask task);
	public void onProgressUpdate(GenericTask task, Object param);
	public void onCancelled(GenericTask task);
	public void onPostExecute(GenericTask task, TaskResult result);
}
