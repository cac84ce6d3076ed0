/*
 * Plain holder for six string fields. Each field starts as null, and each setter stores its
 * argument unchanged, with no parsing or validation.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Serializable work-log entry. Work type, village id and plan time have setters but no getters
 * here.
 */
public class ContactInfo implements Serializable {
	private String workId;
	private String workType;
	private String villageId;
	private String workContent;
	/**
	 * Free-form state text; getState returns exactly what setState stored, or null.
	 */
	private String state;
	/**
	 * Plan time is kept as text, not parsed into a date.
	 */
	private String planTime;

    public ContactInfo() {
    }

    public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}
	public String getState() {
		return state;
	}
	public void setWorkType(String workType) {
		this.workType = workType;
	}
	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}
	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}
	public void setState(String state) {
		this.state = state;
	}

}
