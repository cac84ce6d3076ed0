/*
 * Serializable article summary with title, date, author, subtitle, image URL and link URL. This
 * class offers setters only, so none of these values can be read back through it.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public class ArticleDraft implements Serializable {
	private String title;
	private String date;
	private String author;
	private String subtitle;
	private String imageUrl;
	private String linkUrl;

    /**
     * Every field stays null until its setter runs.
     */
    public ArticleDraft() {
    }

   	public void setTitle(String title) {
   		this.title = title;
   	}
   	public void setSubtitle(String subtitle) {
   		this.subtitle = subtitle;
   	}
   	public void setImageUrl(String imageUrl) {
   		this.imageUrl = imageUrl;
   	}
   	public void setLinkUrl(String linkUrl) {
   		this.linkUrl = linkUrl;
   	}
   	public void setDate(String date) {
   		this.date = date;
   	}
   	public void setAuthor(String author) {
   		this.author = author;
   	}
}
