// Stand-in for the Bluetooth SIM-writer reader client (device): opens only a valid address with Bluetooth on,
// then the simulated writer (standin.sim.SimWriter) at that address.
package com.test.libopsreader;

import android.bluetooth.BluetoothAdapter;

import standin.sim.SimWriter;

public class OPSClient {
    private String address;
    private boolean open;

    public void setAddress(String address) {
        this.address = address;
    }

    /** 0 when the reader at mac is opened, 1 for a bad address, 2 when Bluetooth is off. */
    public int openCardReader(int mode, String mac, String key) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return 1;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return 2;
        }
        address = mac;
        open = true;
        return SimWriter.open(mac);
    }

    /** 0 when an open reader was closed, else 1. */
    public int closeCardReader() {
        if (!open) {
            return 1;
        }
        open = false;
        SimWriter.close();
        return 0;
    }
}
