package com.cyrelio.sdk.otg;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Reader over USB (OTG) bulk endpoints. Replies come in 64-byte blocks: A frames (header[4] 0x69
 * ID card, 0x60 health card), B frames for the cloud SAM, and card packs: header
 * idcardPackHeader / idcardPackEndHeader with the pack total and index in bytes 5 and 6 and a
 * 57-byte body each, put together into idcardPack (the card body).
 */
public class OtgReadClient extends KaerReadClient {
    final DataTransfer dataTransfer = new DataTransfer(4096);
    final byte[] header = new byte[7];
    final byte[] headerPrefix = new byte[5];
    final byte[] idcardPackHeader = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x6B};
    final byte[] idcardPackEndHeader = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x6C};
    final byte[] A_pre = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96};
    byte[] idcardPack;
    int packetTotal;
    int packetIndex;
    final Set<Integer> receivedPackets = new HashSet<Integer>();
    int packStatus;
    byte[] healthCardData;
    final byte[] receiveBuffer = new byte[64];
    UsbDeviceConnection connection;
    UsbInterface usbInterface;
    UsbEndpoint endpointIn;
    UsbEndpoint endpointOut;
    private OtgReadThread readThread;

    /** Opens the reader (permission must be granted); 0 ok, 9 no device or endpoints, 5 no permission. */
    public int connectOtg(UsbManager manager, UsbDevice device) {
        if (device == null || device.getInterfaceCount() == 0) {
            return 9;
        }
        if (!manager.hasPermission(device)) {
            return 5;
        }
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointIn = ep;
                } else {
                    endpointOut = ep;
                }
            }
        }
        connection = manager.openDevice(device);
        if (connection == null || endpointIn == null || endpointOut == null) {
            connection = null;
            return 9;
        }
        connection.claimInterface(usbInterface, true);
        readThread = new OtgReadThread(this);
        readThread.start();
        return 0;
    }

    /** Reads the card in the reader (its SAM decodes it): an A-frame card body or card packs. */
    public IDCardItem readCardWithoutNet() {
        if (connection == null) {
            return new IDCardItem(225);
        }
        if (readFlag) {
            return new IDCardItem(208);
        }
        readFlag = true;
        retIDCard = null;
        idcardPack = null;
        receivedPackets.clear();
        packStatus = 1;
        writeFrame(getCommandA(new byte[]{0x20, 0x01}));
        awaitReply(10);
        IDCardItem ret = retIDCard;
        if (ret == null && idcardPack != null) {
            ret = receivedPackets.size() == packetTotal ? new IDCardItem(idcardPack) : new IDCardItem(41);
        }
        readFlag = false;
        return ret != null ? ret : new IDCardItem(2);
    }

    @Override
    public boolean handleDataWithCA(byte[] frameBody, int length) {
        if (!super.handleDataWithCA(frameBody, length) && length >= 3) {
            retIDCard = length > 1000 ? new IDCardItem(frameBody) : new IDCardItem(frameBody[2]);
        }
        return true;
    }

    public void disconnectOtg() {
        if (readThread != null) {
            readThread.interrupt();
            readThread.disconnect();
            readThread = null;
        }
        readFlag = false;
    }

    @Override
    protected int checkConAvailable() {
        return connection == null ? 225 : 0;
    }

    @Override
    protected void writeFrame(byte[] frame) {
        if (readThread != null) {
            readThread.write(frame);
        }
    }

    @Override
    protected String getReaderMac() {
        return null;
    }

    @Override
    protected int getReaderType() {
        return 2;
    }
}
