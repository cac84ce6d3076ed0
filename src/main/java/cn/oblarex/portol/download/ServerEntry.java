/*
 * Serializable name, URL and remark of one server entry, each null until its setter stores a
 * value.
 */
package cn.oblarex.portol.download;

import java.io.Serializable;

public class ServerEntry implements Serializable {
	private String name;
	private String url;
	private String remark;

    public ServerEntry() {
    }

    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
