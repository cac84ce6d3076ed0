package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable message or announcement item. Its fields are public, so they can be read and
 * written without the accessors. The read flag is "0" for unread and "1" for read.
 */
public class PostalAddress implements Serializable {
	public String infoId;
	public String title;
	public String content;
	public String pushTime;
	public String sender;
	public String readFlag;

    public PostalAddress() {
    }

    public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getReadFlag() {
		return readFlag;
	}
	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

}
