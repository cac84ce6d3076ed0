package com.cyrelio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrelio.sdk.utils.AESSecurity;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

/**
 * Base of the reader clients (serial, OTG). Frames to the reader are A frames: AA AA AA 96 69, a
 * 2-byte big-endian length (command + XOR byte), the command and the XOR of length and command.
 * A reply wakes the caller waiting in awaitReply. A read "with net" is done by the cloud SAM: the
 * client logs in over a WebSocket (JSON with the JSONKeys$Client keys), writes each "data" frame the
 * server sends to the reader, hands the reader's B frames back, and ends with the server's "result"
 * (the card body in hex, or an error code). In mode 6891 the messages are AES text under the key
 * the login reply gives.
 */
public abstract class KaerReadClient {
    public static final byte[] A = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    /** Header of the frames the reader exchanges with the cloud SAM. */
    public static final byte[] B = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x5A};
    static final byte[] CMD_TERMINAL_ID = {0x12, (byte) 0xFF};
    static final byte[] CMD_VERSION = {0x11, (byte) 0xFE};
    private static final int LATCH_SECONDS = 15;

    int STATE;
    public ClientCallback clientCallback;
    HandlerThread handlerThread;
    int encryptMode;
    String aesKey;
    int authenState;
    String userName;
    String password;
    public volatile boolean readFlag;

    protected Context context;
    protected volatile IDCardItem retIDCard;
    protected final byte[] cmd_wakeup = {0x00};
    protected final byte[] cmd_update = {0x40, 0x01};

    private String serverUrl;
    private int useCAService;
    private volatile byte[] pending;
    private volatile String terminalId;
    private DeviceInfo deviceInfo;
    private ClientWebSocket socket;
    private volatile boolean cloudReading;
    private volatile IDCardItem cloudResult;
    private final Object latchLock = new Object();
    private int signals;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected abstract int checkConAvailable();

    protected abstract void writeFrame(byte[] frame);

    protected abstract String getReaderMac();

    protected abstract int getReaderType();

    /** Keeps the settings; urlAddress is the cloud SAM's WebSocket address (ws:// or wss://). */
    protected int init(KaerReadClient client, Context context, String dataDir, int isUseCAService, String urlAddress,
            String areaID, boolean isCacheEn) {
        if (context == null || urlAddress == null) {
            return 240;
        }
        client.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        client.serverUrl = urlAddress;
        client.useCAService = isUseCAService;
        LogUtils.i("init " + urlAddress + " area " + areaID + " dir " + dataDir);
        return 0;
    }

    /** The account the cloud SAM checks at login. */
    public void setAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    protected int checkReadClientStatus() {
        if (context == null || serverUrl == null) {
            return 224;
        }
        return checkConAvailable();
    }

    /** Asks the reader for its SAM id, then starts the cloud read on the executor. */
    protected void clientGetTerminalID() {
        terminalId = null;
        byte[] frame = getCommandA(CMD_TERMINAL_ID);
        pending = CMD_TERMINAL_ID;
        writeFrame(frame);
        awaitReply(3);
        pending = null;
        cloudResult = null;
        cloudReading = true;
        executor.execute(new ReadTask(this, serverUrl, 10, serverUrl.startsWith("wss")));
    }

    protected DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        int ret = checkConAvailable();
        if (ret != 0) {
            info.retCode = ret;
            return info;
        }
        deviceInfo = info;
        byte[] frame = getCommandA(CMD_VERSION);
        pending = CMD_VERSION;
        writeFrame(frame);
        awaitReply(3);
        pending = null;
        return info;
    }

    /** The A frame of a command; also forgets replies that came after an earlier wait ended. */
    protected byte[] getCommandA(byte[] command) {
        synchronized (latchLock) {
            signals = 0;
        }
        byte[] frame = new byte[A.length + 2 + command.length + 1];
        System.arraycopy(A, 0, frame, 0, A.length);
        System.arraycopy(getBytes(command.length + 1), 0, frame, A.length, 2);
        System.arraycopy(command, 0, frame, A.length + 2, command.length);
        byte xor = 0;
        for (int i = A.length; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        frame[frame.length - 1] = xor;
        return frame;
    }

    protected byte[] getBytes(int n) {
        return new byte[]{(byte) (n >> 8), (byte) n};
    }

    /** Waits for a reply or the end of a cloud read, whose result then becomes retIDCard. */
    protected void awaitReply() {
        awaitReply(LATCH_SECONDS);
        IDCardItem result = cloudResult;
        if (result != null) {
            cloudResult = null;
            retIDCard = result;
        }
    }

    /** Waits up to s seconds for a reply (cancelLatch). */
    protected void awaitReply(int s) {
        long end = System.currentTimeMillis() + s * 1000L;
        synchronized (latchLock) {
            try {
                while (signals == 0) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    latchLock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            signals = 0;
        }
    }

    public void cancelLatch() {
        synchronized (latchLock) {
            signals++;
            latchLock.notifyAll();
        }
    }

    /** A reply to a command of this base (terminal id, version); false for others. */
    public boolean handleDataWithCA(byte[] body, int length) {
        byte[] p = pending;
        if (p == null || length < 3) {
            return false;
        }
        pending = null;
        boolean ok = (body[2] & 0xFF) == 0x90;
        byte[] data = Arrays.copyOfRange(body, 3, Math.max(3, length - 1));
        if (p == CMD_TERMINAL_ID) {
            terminalId = ok ? ByteUtils.formatData(data) : null;
        } else if (p == CMD_VERSION && deviceInfo != null) {
            deviceInfo.retCode = ok ? 0 : body[2] & 0xFF;
            deviceInfo.softVersion = ok ? new String(data).trim() : null;
        }
        return true;
    }

    public void handleData(byte[] header, byte[] body) {
        handleDataWithCB(header, body);
    }

    /** Hands a reader frame to the cloud SAM; null means the reader sent what it can't parse. */
    public void handleDataWithCB(byte[] header, byte[] body) {
        if (header == null) {
            if (cloudReading) {
                returnData(new IDCardItem(41));
            }
            return;
        }
        byte[] frame = new byte[header.length + body.length];
        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(body, 0, frame, header.length, body.length);
        send(message("data").put(JSONKeys$Client.DATA, ByteUtils.formatData(frame)));
    }

    void connectServer(String address, int timeout, boolean secure) {
        encryptMode = 0;
        aesKey = null;
        authenState = 0;
        try {
            handlerThread = new HandlerThread("cloud-sam");
            handlerThread.start();
            Handler handler = new ClientHandler(this, handlerThread.getLooper());
            socket = new ClientWebSocket(new URI(address), handler);
            if (secure) {
                socket.setTrustManagers(new TrustManager[]{new TrustAllManager(this)});
            }
            if (!socket.connectBlocking(timeout, TimeUnit.SECONDS)) {
                returnData(new IDCardItem(3));
                return;
            }
            handler.postDelayed(new ReadResultTask(this), timeout * 1000L);
        } catch (Exception e) {
            LogUtils.e("connectServer " + e);
            returnData(new IDCardItem(3));
        }
    }

    void loginSAM(String userName, String password) {
        String mac = null;
        try {
            mac = getReaderMac();
        } catch (Exception e) {
            LogUtils.w("no reader mac: " + e.getMessage());
        }
        JsonMessage m = message("login").put(JSONKeys$Client.USERNAME, userName).put(JSONKeys$Client.PWD, password)
                .put(JSONKeys$Client.READERTYPE, getReaderType()).put(JSONKeys$Client.READERMAC, mac)
                .put(JSONKeys$Client.SAMVID, terminalId).put(JSONKeys$Client.ROLE, "client");
        send(m);
    }

    /** A message of the cloud SAM: login reply, a frame for the reader, or the result. */
    void handleServerMessage(String text) throws IOException {
        try {
            JSONObject o = new JSONObject(text);
            String cmd = o.optString(JSONKeys$Client.CMD);
            int code = o.optInt(JSONKeys$Client.RESULTCODE, 0);
            if ("login".equals(cmd)) {
                if (code != 0) {
                    returnData(new IDCardItem(42));
                    return;
                }
                authenState = 1;
                encryptMode = o.optInt(JSONKeys$Client.TYPE, 0);
                aesKey = o.optString(JSONKeys$Client.DATA, null);
            } else if ("data".equals(cmd)) {
                writeFrame(ByteUtils.parseData(o.getString(JSONKeys$Client.DATA)));
            } else if ("result".equals(cmd)) {
                readResult(code, code == 0 ? ByteUtils.parseData(o.getString(JSONKeys$Client.DATA)) : null);
            }
        } catch (JSONException e) {
            throw new IOException("bad message: " + e.getMessage(), e);
        }
    }

    void readResult(int code, Object data) {
        returnData(data instanceof byte[] ? new IDCardItem((byte[]) data) : new IDCardItem(code));
    }

    /** Ends a cloud read with its result (only the first one counts). */
    synchronized void returnData(IDCardItem item) {
        if (!cloudReading) {
            return;
        }
        cloudReading = false;
        cloudResult = item;
        cancelLatch();
    }

    /** Closes the cloud link after a read. */
    protected void notifyResult(IDCardItem item) {
        LogUtils.i("result " + item);
        cloudReading = false;
        ClientWebSocket s = socket;
        HandlerThread t = handlerThread;
        socket = null;
        if (s != null) {
            try {
                // The close is handled on the link's own thread (ClientHandler quits it); wait for
                // that so it cannot reach the thread of the next read.
                s.closeBlocking();
                if (t != null) {
                    t.join(2000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private JsonMessage message(String cmd) {
        return new JsonMessage().put(JSONKeys$Client.CMD, cmd);
    }

    private void send(JsonMessage m) {
        ClientWebSocket s = socket;
        if (s == null || !s.isOpen()) {
            LogUtils.w("cloud link closed");
            return;
        }
        String text = m.o.toString();
        try {
            s.send(encryptMode == 6891 && aesKey != null ? AESSecurity.encrypt(text, aesKey) : text);
        } catch (IOException e) {
            LogUtils.e("send " + e.getMessage());
        }
    }

    /** JSONObject.put without the checked exception. */
    private static class JsonMessage {
        final JSONObject o = new JSONObject();

        JsonMessage put(String k, Object v) {
            try {
                o.put(k, v == null ? JSONObject.NULL : v);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
