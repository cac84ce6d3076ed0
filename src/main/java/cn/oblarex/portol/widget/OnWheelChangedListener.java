package cn.oblarex.portol.widget;

/**
 * 滚动条目改变监听者
 */
public interface OnWheelChangedListener {

    /**
     * 当滚动条目改变时触发的方法
     * 
     * @param wheel
     *            滚动控件
     * @param oldValue
     *            oldValue 旧值
     * @param newValue
     *            newValue 新值
     */
    public void onChanged(WheelView wheel, int oldValue, int newValue);

}
