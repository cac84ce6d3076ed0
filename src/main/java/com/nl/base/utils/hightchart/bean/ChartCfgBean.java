package com.nl.base.utils.hightchart.bean;

/**高图表组件 图表配置bean。
 *
 */
public class ChartCfgBean {
	/**
	 * Holds only the chart type string and the point shadow flag; shadow starts false.
	 */
	private String type;//图表类型
	private boolean shadow = false;//点的阴影。
	
	public String getType() {
		return type;
	}
	public boolean isShadow() {
		return shadow;
	}
	/**
	 * 设置 点的阴影。 默认false;
	 * @param shadow 是否设置。true是, false否
	 */
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}
	/**
	 * 设置图表类型。
	 * @param type 图表类型
	 */
	public void setType(String type) {
		this.type = type;
	}
}
