/*
 * Serializable page response holding a result code, message, page count and detail text. The
 * result code and page count start at 0. The detail has a setter but no getter here.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public class PageResult implements Serializable {
	private int resultCode;
	private String resultMessage;
	private int pageCount;
	private String detail;

    public PageResult() {
    }

    public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getPageCount() {
		return pageCount;
	}

}
