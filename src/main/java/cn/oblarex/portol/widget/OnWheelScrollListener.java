package cn.oblarex.portol.widget;

/**
 * 滚动控件的滚动事件监听者
 */
public interface OnWheelScrollListener {

    /**
     * 在滚动开始时触发的事件
     * 
     * @param wheel
     *            滚动控件
     */
    public void onScrollingStarted(WheelView wheel);

    /**
     * 在滚动完成后触发的事件
     * 
     * @param wheel
     *            滚动控件
     */
    public void onScrollingFinished(WheelView wheel);
}
