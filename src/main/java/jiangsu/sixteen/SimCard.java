/*
 * Thin JNI binding: its static initializer loads three native libraries the first time the class
 * is initialized, and each native method passes its arguments to that code and returns its result.
 */
package jiangsu.sixteen;

public class SimCard {
    static {
        System.loadLibrary("ReaderKT");
        System.loadLibrary("ReaderSR");
        System.loadLibrary("dmtapp01");
    }

    public native int ConfigReader(int Speed,String strPort,String strKey2);
    public native int SetDeviceName(String strDeviceName);
    public native String WriteCard(String strWriteCardInfo);
    public native String GetCardIMSI();
    public native String GetCard2f99();
    public native String GetCardICCID();
    public native String GetCardSN();
    public native String GetCardInfo();
}
