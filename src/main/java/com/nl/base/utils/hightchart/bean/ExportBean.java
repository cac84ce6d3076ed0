package com.nl.base.utils.hightchart.bean;

/**
 * 高图表组件 导出功能设置类，默认不开启导出。
 */
public class ExportBean {
    private boolean enable = false;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
