/*
 * Reads the static field status_bar_height of the platform's internal dimen class through
 * reflection and returns its integer value, which is a resource identifier. Each reflection
 * failure is passed on to the caller as a checked exception.
 */
package cn.oblarex.portol.util;

import java.lang.reflect.Field;

public class GetStatusHeight {
	private static Object   instance 	= null;		//定义实例对象
	private static Field _height 		= null;		//定义Field对象
	private static Class<?>   dimenClass 	= null;		//定义Class对象
	private static int height=0;
	//通过反射机制获取状态栏高度
	public static int getHeight()throws ClassNotFoundException,
										IllegalAccessException,
										InstantiationException,
										NoSuchFieldException{
			 dimenClass 	= Class.forName("com.android.internal.R$dimen");
		    instance   	= dimenClass.newInstance();     //获取实例对象

	        _height	  		= dimenClass.getField("status_bar_height");       //通过反射值获取状态栏
	        // The field's Integer value is turned into text and parsed back; the static fields
	        // keep only the last values read.
	        height = Integer.parseInt(_height.get(instance).toString());    //读取状态栏高度参数
		    return height;
	}
}
