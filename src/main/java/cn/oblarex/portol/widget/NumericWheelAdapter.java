/*
 * Supplies a wheel with consecutive integers from minValue to maxValue, optionally formatted with
 * String.format.
 */
package cn.oblarex.portol.widget;

/**
 * 数字加载适配器
 */
public class NumericWheelAdapter implements WheelAdapter {

    /**
     * 最小值
     */
    private int minValue;

    /**
     * 最大值
     */
    private int maxValue;

    /**
     * 格式化字符串
     */
    private String format;

    /**
     * 构造函数
     * 
     * @param minValue
     *            最小值
     * @param maxValue
     *            最大值
     * @param format
     *            格式化字符串
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * 构造函数
     * 
     * @param minValue
     *            最小值
     * @param maxValue
     *            最大值
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter() {
        this(0, 9);
    }

    /**
     * 获取条目的个数
     */
    @Override
    public int getItemsCount() {
        // Both ends are inclusive: (1, 31) gives 31 items, and the no-argument range 0 to 9 gives
        // 10.
        return maxValue - minValue + 1;
    }

    /**
     * 根据下标返回条目的内容
     */
    @Override
    public String getItem(int index) {
        String res = null;
        // An out-of-range index returns null. Index 4 of (1, 31) gives "5", or "05" with format
        // "%02d".
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            res = format != null ? String.format(format, value) : Integer.toString(value);
        }
        return res;
    }

    /**
     * 返回条目内字符串的最大长度
     */
    @Override
    public int getMaxTextLength() {
        // Counts the digits of the larger magnitude, plus one for a minus sign when minValue is
        // negative, so (-5, 12) gives 3. The format string is not considered.
        int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
