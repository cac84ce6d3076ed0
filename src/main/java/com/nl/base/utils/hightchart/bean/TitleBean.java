/*
 * Holds a chart title's text and its alignment, starting with a placeholder title that is centered
 * at the bottom.
 */
package com.nl.base.utils.hightchart.bean;

/**
 * 高图表组件 图表标题描述类。
 *
 */
public class TitleBean {
    private String align = "center";// center 左右居中显示 left放左边 right放右边
    private String valign = "bottom";// 垂直对齐方式：top、middle、bottom
    private String text = "默认标题";

    public String getAlign() {
        return align;
    }

    public String getText() {
        return text;
    }

    public String getValign() {
        return valign;
    }

    /**
     * Accepts any string unchecked; setAlignCenter, setAlignLeft and setAlignRight write only
     * center, left or right.
     */
    public void setAlign(String align) {
        this.align = align;
    }

    public void setAlignCenter() {
        this.align = "center";
    }

    // 提供直接修改字段的方法。
    public void setAlignLeft() {
        this.align = "left";
    }

    public void setAlignRight() {
        this.align = "right";
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Accepts any string unchecked; the shortcut setters below write only top, middle or bottom.
     */
    public void setValign(String valign) {
        this.valign = valign;
    }

    public void setValignBot() {
        this.valign = "bottom";
    }

    public void setValignMid() {
        this.valign = "middle";
    }

    public void setValignTop() {
        this.valign = "top";
    }

}
