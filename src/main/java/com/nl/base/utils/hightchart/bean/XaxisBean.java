/*
 * Holds an x-axis title and the list of category values along that axis; the setter stores the
 * given list and the getter returns it.
 */
package com.nl.base.utils.hightchart.bean;

import java.util.List;

/**
 * 高图表组件  X轴描述类。
 *
 */
public class XaxisBean {
	private String title;
	private List<String> xValue;//x轴坐标的所有x值
	public String getTitle() {
		return title;
	}
	public List<String> getxValue() {
		return xValue;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setxValue(List<String> xValue) {
		this.xValue = xValue;
	}
}
