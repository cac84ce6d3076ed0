package com.cyrelio.cmcc.nativepackage;

/**
 * jni封装二代证相关函数
 */
public class IDCard {
    static
    {
        // The C++ runtime is loaded first because the ID card library links against it; reversing
        // the order fails to resolve symbols.
        System.loadLibrary("c++_shared");//c++动态库
        System.loadLibrary("CMCC_IDCARD_KAER_KT");//动态库名，不带lib
    }
    /**
     * Returns 0 on success; any other value is a failure code from the native side.
     */
    public static native int openIDCard(int type, String device, String Initial_str);//打开设备   //0 成功  其余 失败
    public static native int initialIDCard(String path);//初始化二代证      //0 成功  其余 失败
    public static native int closeIDCard();//关闭设备   //0 成功  其余 失败
    public static native int getIDCardVersion(byte[] versionid);//获取SDK版本号    //0 成功  其余 失败
    public static native int getIdCardInfo(String[] IDCard_Info_str,byte []IDCard_Img_str);//0 成功  其余 失败

}
