/*
 * Plain serializable holder that is filled through setters. Only some fields can be read back
 * through getters.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable version update info, with versionCode 0 by default and an optional draft detail
 * that starts as null. The download URL is the root path, then the file path, then the file name.
 */
public class ArticleInfo implements Serializable {
	/**
	 * Only numeric field; getVersionCode returns 0 until setVersionCode runs.
	 */
	private int versionCode = 0;
	/**
	 * Category, display name, version name, date and size have setters but no getters in this
	 * class.
	 */
	private String category;
	private String displayName;
	private String versionName;
	private String versionDate;
	/**
	 * The three download parts are stored separately, exactly as set; nothing here trims them,
	 * adds separators or joins them.
	 */
	private String downloadFilePath;
	private String downloadRootPath;
	private String downloadFileName;
	/**
	 * Update rule and description are returned unchanged as strings, or null if never set.
	 */
	private String updateRule;
	private String versionSize;
	private String versionDesc;
	/**
	 * The detail is stored by reference and has no getter here.
	 */
	private ArticleDraft detail = null;

    public ArticleInfo() {
    }

    /**
     * Returns null until setDownloadFileName runs.
     */
    public String getDownloadFileName() {
        return this.downloadFileName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDetail(ArticleDraft detail) {
        this.detail = detail;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public String getDownloadRootPath() {
        return this.downloadRootPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDownloadFilePath() {
        return this.downloadFilePath;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateRule() {
        return this.updateRule;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVersionDesc() {
        return this.versionDesc;
    }

    public void setDownloadRootPath(String downloadRootPath) {
        this.downloadRootPath = downloadRootPath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public void setUpdateRule(String updateRule) {
        this.updateRule = updateRule;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

   	public void setVersionDesc(String versionDesc) {
   		this.versionDesc = versionDesc;
   	}
}
