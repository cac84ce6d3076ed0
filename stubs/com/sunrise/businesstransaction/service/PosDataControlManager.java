// Stand-in for the POS terminal link's frame builder: frames are 10 <cmd> <len hi> <len lo> <payload>.
package com.sunrise.businesstransaction.service;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class PosDataControlManager {
    public static final int CMD_ASK_ACK = 0x20;
    public static final int CMD_STATE = 0x29;
    public static final int CMD_ACK = 0x30;
    public static final int CMD_PRINT = 0x50;
    public static final int CMD_PRINT_RESULT = 0x51;
    public static final int CMD_SWIPE_RESULT = 0x61;
    public static final int CMD_OVER = 0xE5;

    public static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[4 + payload.length];
        f[0] = 0x10;
        f[1] = (byte) cmd;
        f[2] = (byte) (payload.length >> 8);
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        return f;
    }

    /** Answers the terminal's ack request (a 1020… frame): 00 = accepted, 01 = refused. */
    public static byte[] requestReturnCommon(boolean ok) {
        return frame(CMD_ACK, new byte[] {(byte) (ok ? 0 : 1)});
    }

    /** Tells the terminal the transaction is over (E5 = success). */
    public static byte[] requestE5Over() {
        return frame(CMD_OVER, new byte[0]);
    }

    /** Asks the terminal to print GBK text, followed by the image bytes when given. */
    public static byte[] requestReadPrint(String text, byte[] image) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] t = text.getBytes(Charset.forName("GBK"));
        payload.write(t, 0, t.length);
        if (image != null) {
            payload.write(image, 0, image.length);
        }
        return frame(CMD_PRINT, payload.toByteArray());
    }
}
