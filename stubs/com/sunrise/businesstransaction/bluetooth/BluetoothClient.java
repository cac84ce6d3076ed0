// Stand-in for the POS library's Bluetooth SPP client: what=6 connected, what=1 data read, what=5 failed/closed.
package com.sunrise.businesstransaction.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothClient {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Handler handler;
    private volatile BluetoothSocket socket;

    public BluetoothClient(Handler handler, String mac) {
        this.handler = handler;
    }

    /** Connects and then reads until the link closes; runs on the caller's thread. */
    public void connect(String mac) {
        BluetoothSocket s;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.cancelDiscovery();
            s = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
        } catch (IOException | RuntimeException e) {
            handler.obtainMessage(5).sendToTarget();
            return;
        }
        socket = s;
        handler.obtainMessage(6).sendToTarget();
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                handler.obtainMessage(1, Arrays.copyOf(buffer, n)).sendToTarget();
            }
        } catch (IOException ignored) {
        }
        disconnect();
        handler.obtainMessage(5).sendToTarget();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public void disconnect() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void sendMessage(byte[] data) {
        BluetoothSocket s = socket;
        if (s == null) {
            return;
        }
        try {
            s.getOutputStream().write(data);
            s.getOutputStream().flush();
        } catch (IOException e) {
            disconnect();
        }
    }
}
