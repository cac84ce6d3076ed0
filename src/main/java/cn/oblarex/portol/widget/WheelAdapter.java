package cn.oblarex.portol.widget;

/**
 * 滚动控件的适配器接口
 */
public interface WheelAdapter {
    /**
     * 返回条目的个数
     */
    public int getItemsCount();

    /**
     * 使用下标返回条目的内容
     */
    public String getItem(int index);

    /**
     * 返回条目的最大字符串长度
     */
    public int getMaxTextLength();
}
