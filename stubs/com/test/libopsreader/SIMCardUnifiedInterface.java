// Stand-in for the SIM-writer library's unified reader interface: the methods the portal uses.
package com.test.libopsreader;

public interface SIMCardUnifiedInterface {

    enum ContentType {
    }

    boolean initSimCardDevice(ContentType c);

    boolean connectSimCardDeVice(String connStr, String deviceType);

    boolean disConnectSimCardDevice();

    String getSimCard2F99();

    String getSimCardICCID();

    String getSimCardIMSI();

    String getSimCardInfo();

    String getSimCardSN();

    String writeDataToSimCard(String data);

    boolean isConnectSimCardDeVice();
}
