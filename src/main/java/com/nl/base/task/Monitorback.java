/*
 * Declares a progress-reporting contract: an availability check, a start message, status updates,
 * an indeterminate toggle, and success, failure or cancel messages.
 */
package com.nl.base.task;

public interface Monitorback {
	
	public boolean isAvailable();
	public void start(CharSequence message);
	public void update(Object status);
	public void setIndeterminate(boolean indeterminate);
	public void success(CharSequence message);
	public void failed(CharSequence message);
	public void cancel(CharSequence message);
	
}
