/*
 * Serializable record of a finished download: id, name, label and URL copied from the request,
 * plus total size, local apk path, package name and a mutable state code. Only the retain flag is
 * set at construction, and it has no setter. Every other field stays null or zero until its setter
 * runs.
 */
package cn.oblarex.portol.download;

import java.io.Serializable;

/**
 * 任务下载完成状态的记录数据
 */
public class DownloadRecord implements Serializable {

	private String taskId;
	private long totalSize;
	private String name;     // 将要安装的app名
	private String label;
	private String url;      // 应用的下载地址
	private String filePath;
	private String packageName;
	/**
	 * The download code writes 0, 1 and 2 here, and a new record first copies the request's own
	 * state.
	 */
	private int state;
	private boolean retainable;  // 记录是否保留

	/**
	 * createRecord always passes false, so records built by the download code are never
	 * retainable.
	 */
	public DownloadRecord(boolean retainable) {
		this.retainable = retainable;
	}
	
	public String getTaskId() {
		return taskId;
	}
	public void setState(int state) {
		this.state = state;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}


	public long getTotalSize() {
		return totalSize;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageName() {
		return packageName;
	}
	public int getState() {
		return state;
	}
	public boolean isRetainable() {
		return retainable;
	}

}
