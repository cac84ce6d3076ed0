/*
 * Turns an ActivityBean's chart settings and points into a nested map of chart options under keys
 * such as highchart_chart, title, colors, tooltip, xAxis, yAxis and series. formatChartInfo reads
 * the ChartBean once and gets the x labels and per-series y arrays through ChartBean's static
 * helpers. It then builds each section in turn. getDefaultColor and getSpecialColor supply colour
 * strings. getYMax and getYMin compute axis bounds and return SYS_NULL_VALUES when they have
 * nothing to use, in which case that bound is left out. No state is kept between calls.
 */
package com.nl.base.utils.hightchart.bmmc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmmcChartHelper {
	/**
	 * Sentinel that getYMax and getYMin return when there is no value to use; formatChartInfo
	 * omits the max or min key whenever a bound equals it.
	 */
	public static final double SYS_NULL_VALUES = -99999999D;
	/**
	 * 圆形图
	 */
	public static final String CHART_TYPE_PIE = "1";

	/**
	 * 标准型曲线图
	 */
	public static final String CHART_TYPE_LINE1 = "2";

	/**
	 * 无拐点曲线图
	 */
	public static final String CHART_TYPE_LINE2 = "3";

	/**
	 * 柱状图
	 */
	public static final String CHART_TYPE_BAR = "4";
	/**
	 * 柱线图
	 */
	public static final String CHART_TYPE_BARLINE = "5";
	/**
	 * 重叠柱状图
	 */
	public static final String CHART_TYPE_STACKEDBAR = "7";
	/**
	 * 阶梯折线图
	 */
	public static final String CHART_TYPE_LINE3 = "6";

	/**
	 * 高图表图形配置
	 * @param chartInfo 活动数据，含图表配置
	 * @return 高图表配置项
	 */
	public static Map<String, Object> formatChartInfo(ActivityBean chartInfo) {
		Map<String, Object> mchartInfo = new HashMap<String, Object>();
		// The chart bean must be non-null and its chart data a non-empty list, since getXLable
		// returns null for empty data and the label loops below use the result directly.
		ChartBean charBean = chartInfo.getChartBean();
		String chartType = charBean.getChartType();
		int[] barLineFlag = charBean.getBarLineFlag();// 双轴标志
		String[] lineName = charBean.getChartDesc();
		String x_Name = charBean.getxDesc();
		String y_Name = charBean.getyDesc();
		String chartTitle = charBean.getChartTitle();
		double[] yMinValues = charBean.getMinValue();
		double[] yMaxValues = charBean.getMaxValue();
		String[] is_show_data = charBean.getIs_show_data();

		boolean xIsDate = charBean.isxIsDate();
		int[] ds_color = charBean.getChartColor();
		String y_Unit = charBean.getsNumberSuffix();
		List<CoordinateBean[]> chartData = charBean.getChartData();
		int groups = chartData.size();

		String[] xValues = ChartBean.getXLable(chartData);
		// For date axes each label is cut to its last two characters, so a six-character label
		// becomes its final two; the loop stops at the first label of two characters or fewer and
		// leaves the labels after it unchanged.
		if (charBean.isxIsDate()) {
			for (int g = 1; g <= xValues.length; g++) {
				if (xValues[g - 1].length() > 2) {
					xValues[g - 1] = xValues[g - 1].substring(xValues[g - 1].length() - 2, xValues[g - 1].length());
				} else {
					break;
				}
			}
		}
		List<double[]> yValues = ChartBean.getYValue(chartData);// 所有组Y数值
		// One label longer than three characters is enough to rotate every x label by -45 degrees
		// further down.
		boolean showXLabels = false;
		for (String xx : xValues) {// 检查x轴的值长度，超一定长度就倾斜显示
			if (xx.length() > 3) {
				showXLabels = true;
				break;
			}
		}
		// 统计类型
		Map<String, Object> mchartType = new HashMap<String, Object>();
		// Type codes map to the numbers written under highchart_chart: "1" gives 6, "2", "3" and
		// "6" give 0, "4" gives 2, "7" gives 3 and "5" gives 12; any other code leaves the map
		// without a type key, and a null code fails on equals.
		if (chartType.equals(CHART_TYPE_PIE)) {// 圆图
			mchartType.put("type", 6);
		} else if (chartType.equals(CHART_TYPE_LINE1) || chartType.equals(CHART_TYPE_LINE2)
				|| chartType.equals(CHART_TYPE_LINE3)) {
			mchartType.put("type", 0);
		} else if (chartType.equals(CHART_TYPE_BAR)) {
			mchartType.put("type", 2);
		} else if (chartType.equals(CHART_TYPE_STACKEDBAR)) {
			mchartType.put("type", 3);
		} else if (chartType.equals(CHART_TYPE_BARLINE)) {// 根据组配置不同的chart类型
			mchartType.put("type", 12);// 自定义类型
			// For bar-line charts each series flag is converted in order, with 0 becoming 2, 2
			// becoming 6 and anything else 0, so flags {0,1} give {2,0}; a null or empty flag
			// array adds no chartTypes key.
			if (barLineFlag != null && barLineFlag.length > 0) {
				int[] chartTypes = new int[barLineFlag.length];
				for (int yi = 0; yi < barLineFlag.length; yi++) {
					// 将图表组配置的类型 根据常量标志转换为对应的高图表中定义的类型
					if (barLineFlag[yi] == 0) {// 0 表示柱图
						chartTypes[yi] = 2;
					} else if (barLineFlag[yi] == 2) {
						chartTypes[yi] = 6;
					} else {
						chartTypes[yi] = 0;
					}
				}
				mchartType.put("chartTypes", chartTypes);
			}
		}
		mchartInfo.put("highchart_chart", mchartType);
		// 标题
		Map<String, Object> mtitle = new HashMap<String, Object>();
		mtitle.put("text", chartTitle);
		mchartInfo.put("title", mtitle);
		// 颜色
		if (ds_color != null && ds_color.length > 0) {
			int length = ds_color.length;
			for (int i = 0; i < length; i++) {
				if (ds_color[i] == 0) {
					ds_color = null;
					break;
				}
			}
		}
		String[] lineColor = null;
		if (ds_color == null || ds_color.length == 0) {
			// getDefaultColor covers only 1 to 8 series; for other counts it returns null, and
			// colors is then stored as null.
			lineColor = getDefaultColor(yValues.size());// 默认颜色
		} else {
			lineColor = new String[ds_color.length];
			for (int ci = 0; ci < ds_color.length; ci++) {// 根据颜色标志获取颜色值
				// Each code maps through getSpecialColor, so code 7 gives #cd0000 and codes
				// outside 1 to 14 give #000000.
				lineColor[ci] = getSpecialColor(ds_color[ci]);
			}
		}
		mchartInfo.put("colors", lineColor);
		// 提示
		Map<String, Object> tipsValue = new HashMap<String, Object>();
		// The suffix comes from the ChartBean's sNumberSuffix, which defaults to a percent sign.
		tipsValue.put("valueSuffix", y_Unit);
		mchartInfo.put("tooltip", tipsValue);

		// 坐标配置
		// x轴
		List<Map<String, Object>> xAxis = new ArrayList<Map<String, Object>>();
		Map<String, Object> xAxisTitle = new HashMap<String, Object>();
		Map<String, Object> xData = new HashMap<String, Object>();
		xData.put("text", x_Name);
		xAxisTitle.put("title", xData);
		List<String> xValueList = new ArrayList<String>();
		for (String xValue : xValues) {
			xValueList.add(xValue);
		}
		xAxisTitle.put("categories", xValueList);
		// 如果xValue长度超一定值，标签就倾斜显示
		if (showXLabels) {
			Map<String, Object> labelsStyle = new HashMap<String, Object>();
			labelsStyle.put("rotation", -45);// 旋转-45度
			xAxisTitle.put("labels", labelsStyle);
		}
		xAxis.add(xAxisTitle);
		mchartInfo.put("xAxis", xAxis);
		// y轴
		List<Map<String, Object>> yAxis = new ArrayList<Map<String, Object>>();
		Map<String, Object> yAxisTitle = null;
		// With province-only data, up to two y axes are built; with a single series the loop stops
		// after the first axis, so no opposite axis is added.
		if (chartInfo.isOnlyProvinceData()) {// 仅对单独的省数据进行 两个y轴
			for (int i = 0; i < 2; i++) {
				if (i >= yValues.size()) {// 主轴遍历完了系列数据
					break;
				}
				yAxisTitle = new HashMap<String, Object>();
				if (i == 0) {// 第一个y轴标题显示为y轴标题
					Map<String, Object> yData = new HashMap<String, Object>();
					yData.put("text", y_Name);
					yAxisTitle.put("title", yData);
				} else {// 第二个y轴的标题为空字符串
					Map<String, Object> yData = new HashMap<String, Object>();
					yData.put("text", "");
					yAxisTitle.put("title", yData);
				}
				if (i != 0) {// 第二个y轴显示在图表的对侧
					yAxisTitle.put("opposite", true);
				}
				// Axis 0 takes its bounds from entries flagged 0 and axis 1 from entries flagged
				// 1; with max values {10,50,30} and flags {0,1,0}, axis 0 gets max 30 and axis 1
				// gets 50.
				if (!chartType.equals(CHART_TYPE_STACKEDBAR)) {// 重叠柱状图不设置y轴最大最小值
					int yIndex = 0;
					if (i != 0) {
						yIndex = 1;
					}
					double yMax = getYMax(yMaxValues, true, barLineFlag, yIndex);
					double yMin = getYMin(yMinValues, true, barLineFlag, yIndex);
					if (yMax != SYS_NULL_VALUES) {
						yAxisTitle.put("max", yMax);
					}
					if (yMin != SYS_NULL_VALUES) {
						yAxisTitle.put("min", yMin);
					}
				}
				yAxis.add(yAxisTitle);
			}
		} else {
			yAxisTitle = new HashMap<String, Object>();
			Map<String, Object> yData = new HashMap<String, Object>();
			yData.put("text", y_Name);
			yAxisTitle.put("title", yData);
			if (!chartType.equals(CHART_TYPE_STACKEDBAR)) {// 重叠柱状图不设置y轴最大最小值
				// A single axis takes its bounds from every entry regardless of flags, so max
				// values {10,50,30} give max 50.
				double yMax = getYMax(yMaxValues, false, barLineFlag, 0);// 主单轴无需匹配barLineFlag进行筛选
				double yMin = getYMin(yMinValues, false, barLineFlag, 0);// 主单轴无需匹配barLineFlag进行筛选
				if (yMax != SYS_NULL_VALUES) {
					yAxisTitle.put("max", yMax);
				}
				if (yMin != SYS_NULL_VALUES) {
					yAxisTitle.put("min", yMin);
				}
			}
			yAxis.add(yAxisTitle);
		}
		mchartInfo.put("yAxis", yAxis);

		// 配置图表的值
		List<Map<String, Object>> seriesList = new ArrayList<Map<String, Object>>();
		// One series is built per entry of yValues; lineName and is_show_data are read with the
		// same index, so both arrays need at least as many entries as there are series.
		for (int i = 0; i < yValues.size(); i++) {
			Map<String, Object> chartParam = new HashMap<String, Object>();
			List<Object> valueList = new ArrayList<Object>();
			double[] ys = yValues.get(i);
			for (double y : ys) {
				valueList.add(y);
			}
			chartParam.put("data", valueList);
			chartParam.put("name", lineName[i]);
			// 双轴配置
			if (chartInfo.isOnlyProvinceData()) {// 仅对单独的省数据进行处理
				// 根据数值双坐标标志指定图表值对应的坐标轴
				if (barLineFlag != null) {
					// barLineFlag is indexed by series before its length is checked, so it must be
					// at least as long as the series list; a series goes to axis 1 only when its
					// flag is 1 and there is more than one flag.
					if (barLineFlag[i] == 1 && barLineFlag.length > 1) {// 1 表示双轴数据
						chartParam.put("yAxis", 1);
					}
				}
			}
			Map<String, Object> dataLabels = new HashMap<String, Object>();
			//根据配置是否显示文本
			if(is_show_data[i].equals("1")){
				dataLabels.put("enabled", true);
			} else {
				dataLabels.put("enabled", false);
			}
			chartParam.put("dataLabels", dataLabels);
			seriesList.add(chartParam);
		}
		mchartInfo.put("series", seriesList);
		return mchartInfo;
	}

	/**
	 * 获取系统默认颜色 返回字符串型的颜色数组。
	 * 
	 * @param groups
	 *            图表组数目。
	 * @return 字符串型颜色集合。
	 */
	public static String[] getDefaultColor(int groups) {
		// For 1 to 8 groups this returns the first groups entries of one fixed palette, in the
		// same order; 0, negative counts and counts above 8 give null.
		String[] colors = null;
		switch (groups) {
		case 1:
			colors = new String[] { "#4876ff" };
			break;
		case 2:
			colors = new String[] { "#4876ff", "#CD0000" };
			break;
		case 3:
			colors = new String[] { "#4876ff", "#CD0000", "#ffb90f" };
			break;
		case 4:
			colors = new String[] { "#4876ff", "#CD0000", "#ffb90f", "#6b8e23" };
			break;
		case 5:
			colors = new String[] { "#4876ff", "#CD0000", "#ffb90f", "#6b8e23", "#9932cc" };
			break;
		case 6:
			colors = new String[] { "#4876ff", "#CD0000", "#ffb90f", "#6b8e23", "#9932cc", "#8b5a00" };
			break;
		case 7:
			colors = new String[] { "#4876ff", "#CD0000", "#ffb90f", "#6b8e23", "#9932cc", "#8b5a00", "#778899" };
			break;
		case 8:
			colors = new String[] { "#4876ff", "#CD0000", "#ffb90f", "#6b8e23", "#9932cc", "#8b5a00", "#778899",
					"#9acd32" };
			break;
		}
		return colors;
	}

	/**
	 * 特殊颜色 :根据标志，获取指定颜色值,未定义的标志返回#000000 标志与颜色值对应关系固定
	 * 
	 * @param colorIndex
	 *            标志，定义了的标志值，与颜色值对应在该方法使用。
	 * @return 颜色值(string类型，颜色代码)。
	 */
	public static String getSpecialColor(int colorIndex) {
		// Black is the result for any code outside 1 to 14.
		String color = "#000000";
		switch (colorIndex) {
		case 1:
			color = "#ff7f00";
			break;
		case 2:
			color = "#4876ff";
			break;
		case 3:
			color = "#ffaec9";
			break;
		case 4:
			color = "#99d9ea";
			break;
		case 5:
			color = "#fff200";
			break;
		case 6:
			color = "#6b8e23";
			break;
		case 7:
			color = "#cd0000";
			break;
		case 8:
			color = "#a349a4";
			break;
		case 9:
			color = "#daa520";
			break;
		case 10:
			color = "#a0522d";
			break;
		case 11:
			color = "#9acd32";
			break;
		case 12:
			color = "#ffb90f";
			break;
		case 13:
			color = "#c8bfe7";
			break;
		case 14:
			color = "#7092be";
			break;
		}
		return color;
	}

	/**
	 * 获取最大值。
	 * 
	 * @param values
	 *            数值集合
	 * @param filtered
	 *            是否按filterValues筛选
	 * @param filterValues
	 *            与values一一对应的类型标志
	 * @param filterType
	 *            过滤类型(与元素值 filterValues[i]匹配的才参与计算)
	 * @return 最大值，无数据时为SYS_NULL_VALUES
	 */
	private static double getYMax(double[] values, boolean filtered, int[] filterValues, int filterType) {
		// Unfiltered, this is a running maximum that starts from values[0]. Filtered, only indexes
		// whose flag equals filterType count, so filterValues must be at least as long as values.
		// If filterValues is null or no flag matches, the result stays values[0]. Example: values
		// {10,50,30} with flags {0,1,0} give 30 for filterType 0.
		double maxValue = SYS_NULL_VALUES;
		if (values != null && values.length > 0) {
			int length = values.length;
			maxValue = values[0];
			if (!filtered) {
				for (int i = 1; i < length; i++) {
					maxValue = maxValue < values[i] ? values[i] : maxValue;
				}
			} else {
				if (filterValues != null) {
					boolean isFirst = true;
					for (int i = 0; i < length; i++) {
						if (filterValues[i] == filterType) {
							if (isFirst) {
								isFirst = false;
								maxValue = values[i];
							} else if (maxValue < values[i]) {
								maxValue = values[i];
							}
						}
					}
				}
			}
		}
		return maxValue;
	}

	/**
	 * 获取最小值。
	 * 
	 * @param values
	 *            数值集合
	 * @param filtered
	 *            是否按filterValues筛选
	 * @param filterValues
	 *            与values一一对应的类型标志
	 * @param filterType
	 *            过滤类型(与元素值 filterValues[i]匹配的才参与计算)
	 * @return 最小值，无数据时为SYS_NULL_VALUES
	 */
	private static double getYMin(double[] values, boolean filtered, int[] filterValues, int filterType) {
		// Mirrors getYMax with the comparison reversed: values {10,50,30} with flags {0,1,0} give
		// 10 for filterType 0 and 50 for filterType 1, and the same values[0] fallback applies.
		double minValue = SYS_NULL_VALUES;
		if (values != null && values.length > 0) {
			int length = values.length;
			minValue = values[0];
			if (!filtered) {
				for (int i = 1; i < length; i++) {
					minValue = minValue > values[i] ? values[i] : minValue;
				}
			} else {
				if (filterValues != null) {
					boolean isFirst = true;
					for (int i = 0; i < length; i++) {
						if (filterValues[i] == filterType) {
							if (isFirst) {
								isFirst = false;
								minValue = values[i];
							} else if (minValue > values[i]) {
								minValue = values[i];
							}
						}
					}
				}
			}
		}
		return minValue;
	}
}
