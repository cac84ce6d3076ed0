/*
 * Holds a chart's credit settings: display text, link and an on/off flag, starting with a sample
 * company name, an empty link and the flag off.
 */
package com.nl.base.utils.hightchart.bean;

/**
 * 高图表组件 版权信息描述类。
 *
 */
public class CreditBean {

    private String text = "示例公司";
    private String href = "";
    private boolean enable = false;

    public String getHref() {
        return href;
    }

    public String getText() {
        return text;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setText(String text) {
        this.text = text;
    }
}
