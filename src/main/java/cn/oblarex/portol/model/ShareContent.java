package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Share payload whose fields start as "" rather than null. Only content has a getter.
 */
public class ShareContent implements Serializable {
	private String title = "";
	private String content = "";
	private String url = "";
	private String summary = "";
	private String imageUrl = "";

    public ShareContent() {
    }

    public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
