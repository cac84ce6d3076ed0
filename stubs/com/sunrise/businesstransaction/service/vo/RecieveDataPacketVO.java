// Stand-in for the POS link's received packet: strips the 4-byte frame header.
package com.sunrise.businesstransaction.service.vo;

import java.util.Arrays;

public class RecieveDataPacketVO {
    private final byte[] data;

    public RecieveDataPacketVO(byte[] packet) {
        if (packet.length < 4) {
            data = new byte[0];
        } else {
            int len = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
            data = Arrays.copyOfRange(packet, 4, Math.min(packet.length, 4 + len));
        }
    }

    public byte[] getData() {
        return data;
    }
}
