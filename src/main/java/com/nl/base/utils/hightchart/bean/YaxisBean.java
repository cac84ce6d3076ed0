/*
 * Holds a y-axis title and a list of y values as strings; the setter stores the given list and the
 * getter returns it.
 */
package com.nl.base.utils.hightchart.bean;

import java.util.List;

/**
 * 高图表组件  Y轴描述类。
 *
 */
public class YaxisBean {
	private String title;
	private List<String> yValue;
	public String getTitle() {
		return title;
	}
	public List<String> getyValue() {
		return yValue;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setyValue(List<String> yValue) {
		this.yValue = yValue;
	}
}
