/*
 * Carries one activity's display data: identifiers, a ChartBean with chart settings and points,
 * table rows, info lines, text and paging settings. Of these fields,
 * BmmcChartHelper.formatChartInfo reads only the chart bean and onlyProvinceData.
 */
package com.nl.base.utils.hightchart.bmmc;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actID = "";

	private String actTypeID = "";

	/**
	 * Null by default; formatChartInfo reads it without a null check, so it must be set before
	 * that call.
	 */
	private ChartBean chartBean = null;

	private ArrayList<String[]> tableList;

	private ArrayList<String> infoList;

	private String text = "";

	private int pageSize = 1;

	private boolean chartDataIsCreate = true;

	/**
	 * When true, formatChartInfo builds up to two y axes and moves each series whose barLineFlag
	 * entry is 1 onto the second axis, provided there is more than one flag.
	 */
	private boolean onlyProvinceData = false;

	public String getActID() {
		return this.actID;
	}

	public String getActTypeID() {
		return this.actTypeID;
	}

	public ChartBean getChartBean() {
		return this.chartBean;
	}

	public ArrayList<String> getInfoList() {
		return this.infoList;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public ArrayList<String[]> getTableList() {
		return this.tableList;
	}

	public String getText() {
		return this.text;
	}

	public boolean isChartDataIsCreate() {
		return this.chartDataIsCreate;
	}

	public boolean isOnlyProvinceData() {
		return this.onlyProvinceData;
	}

	public void setActID(String actID) {
		this.actID = actID;
	}

	public void setActTypeID(String actTypeID) {
		this.actTypeID = actTypeID;
	}

	public void setChartBean(ChartBean chartBean) {
		this.chartBean = chartBean;
	}

	public void setChartDataIsCreate(boolean chartDataIsCreate) {
		this.chartDataIsCreate = chartDataIsCreate;
	}

	public void setInfoList(ArrayList<String> infoList) {
		this.infoList = infoList;
	}

	public void setOnlyProvinceData(boolean onlyProvinceData) {
		this.onlyProvinceData = onlyProvinceData;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTableList(ArrayList<String[]> tableList) {
		this.tableList = tableList;
	}

	public void setText(String text) {
		this.text = text;
	}
}
