package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable article summary with rank 0 by default and an optional draft detail that starts as
 * null.
 */
public class ArticleInfo implements Serializable {
	private int rank = 0;
	private String category;
	private String displayName;
	private String shortName;
	private String extra;
	private String thumbUrl;
	private String imageUrl;
	private String summary;
	private String description;
	private String keywords;
	private String author;
	/**
	 * Stays null until setDetail is called; it has no getter.
	 */
	private ArticleDraft detail = null;

    public ArticleInfo() {
    }

    public String getSummary() {
        return this.summary;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDetail(ArticleDraft detail) {
        this.detail = detail;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getRank() {
        return rank;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

   	public void setAuthor(String author) {
   		this.author = author;
   	}
}
