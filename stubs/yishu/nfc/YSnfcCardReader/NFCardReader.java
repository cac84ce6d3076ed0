// Stand-in for the NFC ID-card reader maker's SDK (device plus its decode server): relays the card's NfcB exchanges to the server set by setTheServer.
package yishu.nfc.YSnfcCardReader;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import cn.com.selnorio.idcr.PersonInfo;
import yishu.bluetooth.YSBluetoothCardReader.IdentityCard;

/**
 * Frames, each a type byte, a 2-byte length and the data: the reader sends 0x02 with 0x02 (NFC);
 * the server sends 0x00 with a command for the card (answered with 0x00 and the card's reply),
 * 0x05 with an error text, or 0x01 with the 256-byte text block followed by the encoded photo.
 * Results go to the handler: 30000003 (IdentityCard), 90000001 (no server), 90000009 (text).
 */
public class NFCardReader {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Handler handler;
    private final Activity activity;
    private String server;
    private int port;
    private int logflag;
    private byte[] image;

    public NFCardReader(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public void setTheServer(String ip, int port) {
        this.server = ip;
        this.port = port;
    }

    public void setlogflag(int flag) {
        logflag = flag;
    }

    public boolean EnableSystemNFCMessage() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        return adapter != null && adapter.isEnabled();
    }

    public boolean isNFC(Intent intent) {
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        return tag != null && NfcB.get(tag) != null;
    }

    public byte[] GetImage() {
        return image;
    }

    public void NFCreadCardFast(Intent intent) {
        final NfcB card = NfcB.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        new Thread() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(server, port), 5000);
                    s.setSoTimeout(10000);
                } catch (Exception e) {
                    log("server: " + e);
                    handler.obtainMessage(90000001).sendToTarget();
                    close(s);
                    return;
                }
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    card.connect();
                    send(out, 0x02, new byte[]{0x02});
                    while (true) {
                        int type = in.readUnsignedByte();
                        byte[] data = new byte[in.readUnsignedShort()];
                        in.readFully(data);
                        if (type == 0x00) {
                            send(out, 0x00, card.transceive(data));
                        } else if (type == 0x01 && data.length >= 256) {
                            image = new byte[data.length - 256];
                            System.arraycopy(data, 256, image, 0, image.length);
                            handler.obtainMessage(30000003, toCard(PersonInfo.parse(data, 0))).sendToTarget();
                            return;
                        } else {
                            handler.obtainMessage(90000009, type == 0x05 ? new String(data, UTF8) : "读卡失败").sendToTarget();
                            return;
                        }
                    }
                } catch (IOException e) {
                    log("read: " + e);
                    handler.obtainMessage(90000009, "读卡失败，请重新放卡").sendToTarget();
                } finally {
                    close(s);
                    try {
                        card.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private static void send(DataOutputStream out, int type, byte[] data) throws IOException {
        out.writeByte(type);
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }

    private static IdentityCard toCard(PersonInfo p) {
        IdentityCard c = new IdentityCard();
        c.name = p.name;
        c.sex = p.sex;
        c.ethnicity = p.nation;
        c.birth = p.birthday;
        c.address = p.address;
        c.cardNo = p.idNum;
        c.authority = p.authority;
        c.period = p.validStart + "-" + p.validEnd;
        return c;
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void log(String line) {
        if (logflag != 0) {
            Log.d("NFCardReader", line);
        }
    }
}
