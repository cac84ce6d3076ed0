package com.nl.base.utils.hightchart.bean;

/**
 * 高图表组件 数据提示设置类：数值的前缀和后缀。
 */
public class ToolTipBean {
    private String valuePrefix;
    private String valueSuffix;

    public String getValuePrefix() {
        return valuePrefix;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    public void setValuePrefix(String valuePrefix) {
        this.valuePrefix = valuePrefix;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }
}
