/*
 * Declares native entry points that initialize, open, read and close an ID card device, backed by
 * a library loaded when the class initializes.
 */
package com.cmcc.nativepackage;

public class IDCard {
    static {
        System.loadLibrary("CMCC_UNITDEVICE_SUNRISE_10000-011");
    }

    public static native int initialIDCard();

    public static native int closeIDCard();

    public static native int openIDCard(int port, String mac, String pass);

    public static native int getIdCardInfo(String[] strings, byte[] images);
}
