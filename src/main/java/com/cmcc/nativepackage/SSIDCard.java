/*
 * Declares native open, read and close calls for an ID card device, backed by a native library
 * loaded in the static initializer.
 */
package com.cmcc.nativepackage;

public class SSIDCard {
    static{
        try{
        //加载动态库 这里不能写lib和.so
        System.loadLibrary("CMCC_IDCARD_SDSES_100W");
    }catch (Exception e){
        e.printStackTrace();

    }
    }

    public static native int closeIDCard();

    public static native int openIDCard(int port, String mac, String pass);

    public static native int getIdCardInfo(String[] strings, byte[] images);

}
