package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * One entry of the version history: title, update time, package size and the notes
 * (lines separated by "<br>").
 */
public class VersionInfo implements Serializable {
	private String title;
	private String updateTime;
	private String size;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
