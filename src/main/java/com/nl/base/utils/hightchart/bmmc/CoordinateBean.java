/*
 * Represents one chart point as a text x label and a numeric y value, starting as an empty label
 * and zero; ChartBean reads series of these to build axis labels and values.
 */
package com.nl.base.utils.hightchart.bmmc;

import java.io.Serializable;

public class CoordinateBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String xValue = "";
	private double yValue = 0;
	
	public CoordinateBean() {
		super();
	}
	public CoordinateBean(String xValue, double yValue) {
		super();
		this.xValue = xValue;
		this.yValue = yValue;
	}
	public String getxValue() {
		return xValue;
	}
	public double getyValue() {
		return yValue;
	}
	public void setxValue(String xValue) {
		this.xValue = xValue;
	}
	public void setyValue(double yValue) {
		this.yValue = yValue;
	}

}
