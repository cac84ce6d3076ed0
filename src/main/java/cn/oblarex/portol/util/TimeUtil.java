/*
 * Debounces clicks: isFastClick returns true for any call less than 500 ms after the last accepted
 * one.
 */
package cn.oblarex.portol.util;

public class TimeUtil {
    private static long lastClickTime;

    public synchronized static boolean isFastClick(){
        boolean result =  false;
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500){
            result =  true;
        }else{
            // Only accepted calls move lastClickTime.
            lastClickTime =  time;
        }
        return result;
    }
}
