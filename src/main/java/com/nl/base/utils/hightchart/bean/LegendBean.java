/*
 * Holds legend settings, which start shown, centered and at the bottom. Alignment can be set with
 * the plain setters, which take any string, or with the shortcut methods, which write only left,
 * center, right, top, middle or bottom.
 */
package com.nl.base.utils.hightchart.bean;

/**
 * 高图表组件 图例描述类。
 *
 */
public class LegendBean {
    private boolean enable = true;
    private String align = "center";// 图例水平对齐方式：left、center、right
    private String valign = "bottom";// middle（居中） ，垂直对齐方式：top、middle、bottom

    public String getAlign() {
        return align;
    }

    public String getValign() {
        return valign;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Takes any string unchecked; the shortcut methods below are the only ones limited to left,
     * center or right.
     */
    public void setAlign(String align) {
        this.align = align;
    }

    public void setAlignCenter() {
        this.align = "center";
    }

    // 或提供直接修改字段的方式
    public void setAlignLeft() {
        this.align = "left";
    }

    public void setAlignRight() {
        this.align = "right";
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    public void setValignBot() {
        this.valign = "bottom";
    }

    // 同样提供快捷的方法选择垂直方向对齐方式
    public void setValignMid() {
        this.valign = "middle";
    }

    public void setValignTop() {
        this.valign = "top";
    }

}
