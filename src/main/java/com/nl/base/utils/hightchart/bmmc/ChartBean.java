/*
 * Holds one chart's settings and data: type code, title, unit and suffix strings, axis
 * descriptions, series names, colour codes, bound arrays, per-series flags and the point series.
 * Its static helpers getXLable and getYValue reshape the point series into x labels and per-series
 * y arrays for BmmcChartHelper. Several fields have two accessor spellings, such as getXDesc and
 * getxDesc or setSUnit and setsUnit, and both spellings read and write the same field.
 */
package com.nl.base.utils.hightchart.bmmc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each array is one series and each element one point; BmmcChartHelper needs this to be a
	 * non-empty list.
	 */
	private List<CoordinateBean[]> chartData;

	private String pageNo;

	private String chartType = "";

	private String chartTitle = "";

	private String unti = "";

	private String sUnit = "";

	private String numberSuffix = "";

	/**
	 * Defaults to a percent sign; BmmcChartHelper uses it as the tooltip value suffix.
	 */
	private String sNumberSuffix = "%";

	private String xDesc = "";

	private String yDesc = "";

	private String[] chartDesc = null;

	/**
	 * Colour codes for getSpecialColor; a single 0 among them makes the default palette apply
	 * instead.
	 */
	private int[] chartColor = null;

	private boolean xIsDate = false;

	/**
	 * Candidate upper bounds; when two y axes are built they are matched index by index with
	 * barLineFlag, and minValue works the same way.
	 */
	private double[] maxValue = null;

	private double[] minValue = null;

	/**
	 * Per-series flags: in bar-line charts 0 and 2 pick the series type, and with province-only
	 * data a 1 sends a series to the second y axis when there is more than one flag.
	 */
	private int[] barLineFlag = null;

	/**
	 * One entry per series, where "1" shows data labels; null by default, so it must be set before
	 * the chart is formatted.
	 */
	private String[] is_show_data;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * Takes the x labels from the longest series, keeping the first when lengths tie, so series of
	 * lengths 3, 5 and 5 give the second series' labels; returns a new array, or null for null or
	 * empty data.
	 */
	public static String[] getXLable(List<CoordinateBean[]> chartData) {
		String[] x;
		if (chartData != null && chartData.size() > 0) {
			x = new String[] {};
			for (int i = 0; i < chartData.size(); i++) {
				CoordinateBean[] coor = chartData.get(i);
				if (x.length < coor.length) {
					x = new String[coor.length];

					for (int j = 0; j < coor.length; j++) {
						x[j] = coor[j].getxValue();
					}

				}
			}
		} else {
			x = null;
		}

		return x;
	}

	/**
	 * Copies each series' y values into its own array in list order, so the i-th array lines up
	 * with the i-th series; null or empty input gives null.
	 */
	public static List<double[]> getYValue(List<CoordinateBean[]> chartData) {
		List<double[]> list = null;
		if (chartData != null && chartData.size() > 0) {
			list = new ArrayList<double[]>();
			for (int i = 0; i < chartData.size(); i++) {
				CoordinateBean[] coor = chartData.get(i);
				double[] d = new double[coor.length];
				for (int j = 0; j < coor.length; j++) {
					d[j] = coor[j].getyValue();
				}
				list.add(d);
			}
		}
		return list;
	}

	public int[] getBarLineFlag() {
		return barLineFlag;
	}

	public int[] getChartColor() {
		return chartColor;
	}

	public List<CoordinateBean[]> getChartData() {
		return chartData;
	}

	public String[] getChartDesc() {
		return chartDesc;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public String getChartType() {
		return chartType;
	}

	public String[] getIs_show_data() {
		return is_show_data;
	}

	public double[] getMaxValue() {
		return maxValue;
	}

	public double[] getMinValue() {
		return minValue;
	}

	public String getNumberSuffix() {
		return this.numberSuffix;
	}

	public String getPageNo() {
		return pageNo;
	}

	public String getSNumberSuffix() {
		return this.sNumberSuffix;
	}

	/**
	 * 获取次单位汉字
	 * 
	 * @return 次单位
	 */
	public String getSUnit() {
		return this.sUnit;
	}

	public String getUnti() {
		return this.unti;
	}

	public String getXDesc() {
		return this.xDesc;
	}

	public String getYDesc() {
		return this.yDesc;
	}

	/**
	 * 获取次单位符号,如%。
	 */
	public String getsNumberSuffix() {
		return this.sNumberSuffix;
	}

	/**
	 * 获取次单位汉字
	 * 
	 * @return 次单位
	 */
	public String getsUnit() {
		return this.sUnit;
	}

	public String getxDesc() {
		return this.xDesc;
	}

	public String getyDesc() {
		return this.yDesc;
	}

	public boolean isXIsDate() {
		return this.xIsDate;
	}

	/**
	 * X轴数据是否为时间
	 * 
	 * @return 是否为时间
	 */
	public boolean isxIsDate() {
		return this.xIsDate;
	}

	public void setBarLineFlag(int[] barLineFlag) {
		this.barLineFlag = barLineFlag;
	}

	public void setChartColor(int[] chartColor) {
		this.chartColor = chartColor;
	}

	public void setChartData(List<CoordinateBean[]> chartData) {
		this.chartData = chartData;
	}

	public void setChartDesc(String[] chartDesc) {
		this.chartDesc = chartDesc;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public void setIs_show_data(String[] is_show_data) {
		this.is_show_data = is_show_data;
	}

	public void setMaxValue(double[] maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double[] minValue) {
		this.minValue = minValue;
	}

	public void setNumberSuffix(String numberSuffix) {
		this.numberSuffix = numberSuffix;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setSNumberSuffix(String sNumberSuffix) {
		this.sNumberSuffix = sNumberSuffix;
	}

	public void setSUnit(String sUnit) {
		this.sUnit = sUnit;
	}

	public void setUnti(String unti) {
		this.unti = unti;
	}

	public void setXDesc(String desc) {
		this.xDesc = desc;
	}

	public void setXIsDate(boolean isDate) {
		this.xIsDate = isDate;
	}

	public void setYDesc(String desc) {
		this.yDesc = desc;
	}

	public void setsNumberSuffix(String sNumberSuffix) {
		this.sNumberSuffix = sNumberSuffix;
	}

	public void setsUnit(String sUnit) {
		this.sUnit = sUnit;
	}

	public void setxDesc(String desc) {
		this.xDesc = desc;
	}

	public void setxIsDate(boolean isDate) {
		this.xIsDate = isDate;
	}

	public void setyDesc(String desc) {
		this.yDesc = desc;
	}

}
