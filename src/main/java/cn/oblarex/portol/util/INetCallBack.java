/*
 * Abstract callback whose single method, onComplete, receives a result string.
 */
package cn.oblarex.portol.util;

public abstract class INetCallBack {
	
	 public abstract void onComplete(String result);

}
