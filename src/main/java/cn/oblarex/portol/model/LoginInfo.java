package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable home tile: id, count text, url and title. Id and url can only be set, not read
 * back, through this class.
 */
public class LoginInfo implements Serializable {
	private String id;
	private String title;
	private String count;
	private String url;

    public LoginInfo() {
    }

    public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCount() {
		return count;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
