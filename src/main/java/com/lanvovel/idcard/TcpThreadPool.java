/*
 * Runs submitted TcpTask objects on ten worker threads created with the single pool instance when
 * the class initializes. Tasks go into a shared synchronized list. Each is numbered from
 * taskCounter and stamped with its submit time under the list's lock. Idle workers wait on that
 * list and take tasks from its head. destroy() stops the workers and empties the queue.
 */
package com.lanvovel.idcard;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class TcpThreadPool {
	private static boolean debug = true;
	/** 任务队列 **/
	private static List<TcpTask> taskQueue = Collections
			.synchronizedList(new LinkedList<TcpTask>());

	/**
	 * Must stay after taskQueue: building the instance starts the workers, which lock and read
	 * taskQueue, so it has to be initialized first.
	 */
	private static TcpThreadPool instance = getInstance();

	/** 任务计数 **/
	private static int taskCounter = 0;

	/**
	 * Set by the constructor and declared without an initializer, so static initializers running
	 * after the instance is built do not reset it.
	 */
	public static int worker_num;

	public static final int SYSTEM_BUSY_TASK_COUNT = 150;

	public static boolean systemIsBusy = false;

	public PoolWorker[] workers;

	private TcpThreadPool() {
		this(10);
	}

	private TcpThreadPool(int worknum) {
		TcpThreadPool.worker_num = worknum;
		workers = new PoolWorker[worker_num];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new PoolWorker(i);
		}
	}

	/**
	 * The static initializer stores the result in instance; once set, every call returns that same
	 * pool.
	 */
	public static synchronized TcpThreadPool getInstance() {
		if (instance == null) {
			return new TcpThreadPool();
		} else
			return instance;
	}

	public void addTask(TcpTask task) {
		synchronized (taskQueue) {
			// Numbering and enqueueing happen under one lock, so ids follow queue order.
			task.setTaskId(++taskCounter);
			task.setSubmitTime(new Date());
			taskQueue.add(task);
			/** 唤醒ThreadPool中wait任务的线程 **/
			taskQueue.notifyAll();
		}
	}

	/** 批量加入任务 **/
	public void batchAddTask(TcpTask[] newTask) {
		// A null or empty array is ignored, and null entries are skipped without using an id.
		if (newTask == null || newTask.length == 0)
			return;
		synchronized (taskQueue) {
			for (int i = 0; i < newTask.length; i++) {
				if (newTask[i] != null) {
					newTask[i].setTaskId(++taskCounter);
					newTask[i].setSubmitTime(new Date());
					taskQueue.add(newTask[i]);
				}
			}
			taskQueue.notifyAll();
		}
		for (int i = 0; i < newTask.length; i++) {
			if (newTask[i] != null) {
			}

		}
	}

	/**
	 * Workers see the stop flag within one 20 ms wait or after their current task; tasks still
	 * queued are discarded.
	 */
	public synchronized void destroy() {
		for (int i = 0; i < worker_num; i++) {
			workers[i].stopWorker();
			workers[i] = null;
		}
		taskQueue.clear();// 清空任务队列
	}

	public String getInfo() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nTask Queue Size:" + taskQueue.size());
		for (int i = 0; i < workers.length; i++) {
			buffer.append("\nWorker " + i
					+ (workers[i].isWaiting() ? " is Waiting." : " is Running."));
		}
		return buffer.toString();
	}

	/** 内部类：工作线程 **/
	private class PoolWorker extends Thread {
		private int index = -1;
		private volatile boolean isRunning = true;
		private boolean isWaiting = true;

		public PoolWorker(int index) {
			this.index = index;
			start();
		}

		public boolean isWaiting() {
			return isWaiting;
		}

		@Override
		public void run() {
			TcpTask task = null;
			while (isRunning) {
				synchronized (taskQueue) {
					while (isRunning && taskQueue.isEmpty()) {
						try {
							// The timeout lets a stopped worker leave even when no notifyAll
							// arrives.
							taskQueue.wait(20);
						} catch (InterruptedException e) {
						}
					}
					if (!isRunning)
						break;
					// Taken inside the lock but run outside it, so other workers can dequeue while
					// this task executes.
					task = taskQueue.remove(0);
				}
				if (task != null) {
					isWaiting = false;// 激活
					try {
						if (debug)
							task.setBeginExceuteTime(new Date());
						// A task asking for immediate execution gets its own thread, so this
						// worker moves on at once and the finish time then marks only the thread
						// start.
						if(task.needExecuteImmediate()) new Thread(task).start();
						else task.run();
						if (debug) {
							task.setFinishTime(new Date());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					isWaiting = true;// 释放
				}
			}
		}

		public void stopWorker() {
			isRunning = false;
		}
	}
}
