/*
 * Outcome codes a task reports when it finishes: success, cancellation, or one kind of failure.
 */
package com.nl.base.task;

/**
 * 任务执行结果状态标识
 */
public enum TaskResult {
	OK, FAILED, CANCELLED, NOT_FOLLOWED_ERROR, IO_ERROR, AUTH_ERROR, NET_ERROR
}
