package com.lanvovel.idcard;

import android.bluetooth.BluetoothAdapter;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import java.io.OutputStream;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import cn.com.selnorio.idcr.PersonInfo;

/**
 * Reads an identity card through a Bluetooth reader whose SAM work is done by the decode server.
 * <ul>
 * <li>The server is the first of the caller's addresses that answers, on the decode port of
 * CardServerSettings.</li>
 * <li>Request: 65 bytes, 0x02, the read type (3 = Bluetooth, as the mode row), the ticket in UTF-8.</li>
 * <li>Relay (ReadCardTcpDataService.revthread): 0x00 frames carry 64 bytes for the reader; the
 * reader's bytes go back as 0x00, a count (up to 63) and the bytes; 0x01 and a 30-byte name end it.</li>
 * <li>Record, on a new connection: 0x03 and the name; reply 0x80 and a status: 0x02, a 2-byte
 * length and the 256-byte text block followed by the encoded photo; 0x03 timeout; 0x04 busy.</li>
 * </ul>
 * BtReadCard returns 90 read, 2 timeout, 41 reader or card failure, 42 no server, 43 server busy.
 */
public class OTGReadCardAPI {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset UCS2 = Charset.forName("UTF-16LE");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FRAME = 65;
    private static final long READ_TIMEOUT_MS = 15000;
    private static final int IO_TIMEOUT_MS = 10000;

    private final Context context;
    private final ArrayList<String> ips;
    private String mac;
    private int logflag;

    private BluetoothSocket btSocket;
    private ReadCardTcpDataService tcp;
    private volatile boolean relaying;
    private volatile boolean readerLost;

    private PersonInfo person;
    private byte[] textBlock;
    private byte[] image;

    public OTGReadCardAPI(Context context, ArrayList<String> ips) {
        this.context = context;
        this.ips = ips;
    }

    public void setlogflag(int flag) {
        logflag = flag;
    }

    public void setmac(String mac) {
        this.mac = mac;
    }

    public int BtReadCard(BluetoothAdapter adapter, String ticket) {
        person = null;
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            log("no reader: " + mac);
            return 41;
        }
        try {
            btSocket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP);
            btSocket.connect();
            IdcardActivity.bluetoothService = btSocket.getOutputStream();
        } catch (Exception e) {
            log("reader connect failed: " + e);
            return 41;
        }
        int port = CardServerSettings.decodePort(context);
        String server = null;
        tcp = new ReadCardTcpDataService(context);
        for (String ip : ips) {
            if (ip != null && ip.length() > 0 && tcp.connect(ip, port) == 1) {
                server = ip;
                break;
            }
        }
        if (server == null) {
            log("no server answers on port " + port);
            return 42;
        }
        log("server " + server + ":" + port);
        byte[] request = new byte[FRAME];
        request[0] = 0x02;
        request[1] = 3;
        if (ticket != null) {
            byte[] t = ticket.getBytes(UTF8);
            System.arraycopy(t, 0, request, 2, Math.min(t.length, FRAME - 2));
        }
        IdcardActivity.recvfilename = null;
        readerLost = false;
        relaying = true;
        tcp.revthread();
        if (tcp.sent(request, FRAME) != 0) {
            return 42;
        }
        startReaderPump();
        long end = System.currentTimeMillis() + READ_TIMEOUT_MS;
        while (IdcardActivity.recvfilename == null && !readerLost && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        relaying = false;
        String name = IdcardActivity.recvfilename;
        if (name == null) {
            log(readerLost ? "reader lost" : "timeout");
            return readerLost ? 41 : 2;
        }
        return fetchRecord(server, port, name.replace('\0', ' ').trim());
    }

    /** Sends the reader's answers to the server while the relay runs. */
    private void startReaderPump() {
        final InputStream in;
        try {
            in = btSocket.getInputStream();
        } catch (IOException e) {
            readerLost = true;
            return;
        }
        new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[FRAME - 2];
                try {
                    while (relaying) {
                        int n = in.read(buf);
                        if (n < 0) {
                            break;
                        }
                        if (n > 0) {
                            byte[] frame = new byte[FRAME];
                            frame[1] = (byte) n;
                            System.arraycopy(buf, 0, frame, 2, n);
                            tcp.sent(frame, FRAME);
                        }
                    }
                } catch (IOException e) {
                    if (relaying) {
                        readerLost = true;
                    }
                }
            }
        }.start();
    }

    private int fetchRecord(String server, int port, String name) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(server, port), IO_TIMEOUT_MS);
            s.setSoTimeout(IO_TIMEOUT_MS);
            byte[] request = new byte[FRAME];
            request[0] = 0x03;
            byte[] n = name.getBytes(UTF8);
            System.arraycopy(n, 0, request, 1, Math.min(n.length, 30));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write(request);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            if (in.readUnsignedByte() != 0x80) {
                return 41;
            }
            int status = in.readUnsignedByte();
            if (status == 0x03) {
                return 2;
            }
            if (status == 0x04) {
                return 43;
            }
            if (status != 0x02) {
                return 41;
            }
            int len = in.readUnsignedShort();
            if (len < 256) {
                return 41;
            }
            textBlock = new byte[256];
            in.readFully(textBlock);
            image = new byte[len - 256];
            in.readFully(image);
            person = PersonInfo.parse(textBlock, 0);
            log("read " + name);
            return 90;
        } catch (IOException e) {
            log("record " + name + ": " + e);
            return 2;
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        relaying = false;
        IdcardActivity.bluetoothService = null;
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            btSocket = null;
        }
        if (tcp != null) {
            tcp.stop();
            tcp = null;
        }
    }

    private void log(String line) {
        Log.d("OTGReadCardAPI", line);
        if (logflag == 0) {
            return;
        }
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "otgreadcard.log"), true)) {
            w.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String field(int start, int len) {
        return textBlock == null ? null : new String(textBlock, start, len, UCS2).replace('\0', ' ').trim();
    }

    public byte[] GetImage() {
        return image;
    }

    public String Name() {
        return person == null ? null : person.name;
    }

    public String SexL() {
        return person == null ? null : person.sex;
    }

    public String NationL() {
        return person == null ? null : person.nation;
    }

    public String Born() {
        return person == null ? null : person.birthday;
    }

    public String Address() {
        return person == null ? null : person.address;
    }

    public String CardNo() {
        return person == null ? null : person.idNum;
    }

    public String Police() {
        return person == null ? null : person.authority;
    }

    /** Valid-from and valid-to together: 8 digits, then 8 digits or "长期". */
    public String Activity() {
        return person == null ? null : person.validStart + person.validEnd;
    }

    /** "J" for a residence permit, "I" for a permanent-residence card, blank for an ID card. */
    public String getCardType() {
        return field(248, 2);
    }

    public String getPassNumber() {
        return field(220, 18);
    }

    public String getIssueFrequency() {
        return field(238, 4);
    }
    // Used by the syrirex read screen: OTG and NFC reads over the same relay, the USB state, the log.
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private PersonInfo relayPerson;
    private String relayType;

    /** 0 no USB reader, 2 permission asked (the answer comes as ACTION_USB_PERMISSION), 1 ready. */
    public int ConnectStatus() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbReader(manager);
        if (device == null) {
            return 0;
        }
        if (!manager.hasPermission(device)) {
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
            return 2;
        }
        return 1;
    }

    /** The first attached device with a bulk IN and a bulk OUT endpoint. */
    private static UsbDevice usbReader(UsbManager manager) {
        if (manager == null) {
            return null;
        }
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getInterfaceCount() > 0 && bulk(d.getInterface(0), UsbConstants.USB_DIR_IN) != null
                    && bulk(d.getInterface(0), UsbConstants.USB_DIR_OUT) != null) {
                return d;
            }
        }
        return null;
    }

    private static UsbEndpoint bulk(UsbInterface itf, int dir) {
        for (int i = 0; i < itf.getEndpointCount(); i++) {
            UsbEndpoint ep = itf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == dir) {
                return ep;
            }
        }
        return null;
    }

    /** Reads through the USB reader (read type 1); the codes of BtReadCard. */
    public int OTGReadCard(String ticket) {
        person = null;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbReader(manager);
        if (device == null || !manager.hasPermission(device)) {
            return 41;
        }
        final UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null) {
            return 41;
        }
        final UsbInterface itf = device.getInterface(0);
        conn.claimInterface(itf, true);
        final UsbEndpoint in = bulk(itf, UsbConstants.USB_DIR_IN);
        final UsbEndpoint out = bulk(itf, UsbConstants.USB_DIR_OUT);
        try {
            return relayRead(1, "OTG", ticket, new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    byte[] chunk = java.util.Arrays.copyOfRange(b, off, off + len);
                    if (conn.bulkTransfer(out, chunk, len, IO_TIMEOUT_MS) < 0) {
                        throw new IOException("bulk out failed");
                    }
                }
            }, new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    byte[] buf = new byte[len];
                    int n = conn.bulkTransfer(in, buf, len, 500);
                    if (n > 0) {
                        System.arraycopy(buf, 0, b, off, n);
                    }
                    return Math.max(n, 0);
                }
            });
        } finally {
            conn.releaseInterface(itf);
            conn.close();
        }
    }

    /**
     * Reads the card of an NFC tag intent (read type 2): each 0x00 frame from the server is a
     * length byte and an APDU for the card; the card's answers go back as the reader's bytes.
     */
    public int NfcReadCard(Intent intent, String ticket) {
        person = null;
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        final NfcB nfcB = tag == null ? null : NfcB.get(tag);
        if (nfcB == null) {
            return 41;
        }
        final java.util.concurrent.LinkedBlockingQueue<byte[]> answers = new java.util.concurrent.LinkedBlockingQueue<byte[]>();
        try {
            nfcB.connect();
            return relayRead(2, "NFC", ticket, new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    int n = b[off] & 0xFF;
                    if (n == 0 || n > len - 1) {
                        return;
                    }
                    answers.add(nfcB.transceive(java.util.Arrays.copyOfRange(b, off + 1, off + 1 + n)));
                }
            }, new InputStream() {
                /** The part of the card's last answer that did not fit the previous read. */
                private byte[] rest;

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    try {
                        byte[] a = rest != null ? rest : answers.poll(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                        if (a == null) {
                            return 0;
                        }
                        int n = Math.min(a.length, len);
                        System.arraycopy(a, 0, b, off, n);
                        rest = n < a.length ? java.util.Arrays.copyOfRange(a, n, a.length) : null;
                        return n;
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            });
        } catch (IOException e) {
            log("nfc: " + e);
            return 41;
        } finally {
            try {
                nfcB.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The server part of a read, with the reader reached through toReader / fromReader. */
    private int relayRead(int type, String typeName, String ticket, OutputStream toReader, final InputStream fromReader) {
        int port = CardServerSettings.decodePort(context);
        String server = null;
        tcp = new ReadCardTcpDataService(context);
        for (String ip : ips) {
            if (ip != null && ip.length() > 0 && tcp.connect(ip, port) == 1) {
                server = ip;
                break;
            }
        }
        if (server == null) {
            log("no server answers on port " + port);
            return 42;
        }
        byte[] request = new byte[FRAME];
        request[0] = 0x02;
        request[1] = (byte) type;
        if (ticket != null) {
            byte[] t = ticket.getBytes(UTF8);
            System.arraycopy(t, 0, request, 2, Math.min(t.length, FRAME - 2));
        }
        IdcardActivity.bluetoothService = toReader;
        IdcardActivity.recvfilename = null;
        readerLost = false;
        relaying = true;
        tcp.revthread();
        if (tcp.sent(request, FRAME) != 0) {
            return 42;
        }
        Thread pump = new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[FRAME - 2];
                try {
                    while (relaying) {
                        int n = fromReader.read(buf, 0, buf.length);
                        if (n < 0) {
                            break;
                        }
                        if (n > 0) {
                            byte[] frame = new byte[FRAME];
                            frame[1] = (byte) n;
                            System.arraycopy(buf, 0, frame, 2, n);
                            tcp.sent(frame, FRAME);
                        }
                    }
                } catch (IOException e) {
                    readerLost = relaying;
                }
            }
        };
        pump.start();
        long end = System.currentTimeMillis() + READ_TIMEOUT_MS;
        while (IdcardActivity.recvfilename == null && !readerLost && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        relaying = false;
        try {
            pump.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        IdcardActivity.bluetoothService = null;
        String name = IdcardActivity.recvfilename;
        if (name == null) {
            return readerLost ? 41 : 2;
        }
        int ret = fetchRecord(server, port, name.replace('\0', ' ').trim());
        relayPerson = person;
        relayType = typeName;
        return ret;
    }

    public void writeFile(String line) {
        log(line);
    }

    /** Birth date as 年月日. */
    public String BornL() {
        String b = Born();
        return b == null || b.length() != 8 ? b : b.substring(0, 4) + "年" + b.substring(4, 6) + "月" + b.substring(6) + "日";
    }

    /** The name under which the server keeps the decoded record. */
    public String Key() {
        String n = IdcardActivity.recvfilename;
        return person == null || n == null ? null : n.replace('\0', ' ').trim();
    }

    public String SDKVersion() {
        return "1.0";
    }

    public String SDKName() {
        return "OTGReadCardAPI";
    }

    /** "BT", "OTG" or "NFC": how the last card was read. */
    public String ReadType() {
        if (person == null) {
            return null;
        }
        return person == relayPerson ? relayType : "BT";
    }
}
