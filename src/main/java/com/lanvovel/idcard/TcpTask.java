package com.lanvovel.idcard;

import java.util.Date;

/** A job run by TcpThreadPool; the pool stamps its id and times. */
public abstract class TcpTask implements Runnable {
	private int taskId;
	private Date submitTime;
	private Date beginExceuteTime;
	private Date finishTime;

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public void setBeginExceuteTime(Date beginExceuteTime) {
		this.beginExceuteTime = beginExceuteTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public abstract String info();

	/** True to run on a thread of its own instead of the worker. */
	protected abstract boolean needExecuteImmediate();

	protected abstract boolean useDb();

	public abstract TcpTask[] taskCore();
}
