/*
 * Contract for an ID card reader reached over USB, Bluetooth or serial port; each lifecycle step
 * reports success as a boolean.
 */
package cn.oblarex.portol.interfaces;

public interface IDCardUnifiedInterface {

    public enum ConnectType {
        USB,
        BLUE_TOOTH,
        SERIAL_PORT;
    }

    boolean initIDCardDevice(IDCardUnifiedInterface.ConnectType connectType);

    boolean connectIDCardDevice(String param);

    boolean isConnectIDCardDevice();

    boolean disConnectIDCardDevice();

    String getIDCardInfo();
}
