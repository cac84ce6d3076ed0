// Stand-in for the type-4 reader maker's Bluetooth SDK (device): hands on to the project's SAM reader code (BTIDCardReader over RFCOMM).
package com.sdses.btlibforcmcctest;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.IOException;

import cn.com.selnorio.idcr.BTIDCardReader;
import cn.com.selnorio.idcr.PersonInfo;

public class BtCardReader {
    private static final int CARD_FOUND = 0x9F, OK = 0x90, FIND_TRIES = 10;

    private BTIDCardReader reader;

    /** Connects to the reader at mac and reads the card on it; the connection stays open until close(). */
    public ReadResult readCard(String mac, Object options) {
        ReadResult result = new ReadResult();
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            result.resultCode = "41";
            return result;
        }
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        reader = new BTIDCardReader();
        if (adapter == null || !reader.open(adapter.getRemoteDevice(mac))) {
            reader = null;
            result.resultCode = "42";
            return result;
        }
        int ret = 0;
        for (int i = 0; i < FIND_TRIES && ret != CARD_FOUND; i++) {
            ret = reader.findCard();
            if (ret != CARD_FOUND) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (ret != CARD_FOUND) {
            result.resultCode = "43";
            return result;
        }
        PersonInfo[] pi = new PersonInfo[1];
        File wlt = null, bmp = null;
        try {
            wlt = File.createTempFile("card", ".wlt");
            bmp = File.createTempFile("card", ".bmp");
            ret = reader.readCard(pi, wlt.getPath(), bmp.getPath());
        } catch (IOException e) {
            ret = -1;
        } finally {
            if (wlt != null) {
                wlt.delete();
            }
            if (bmp != null) {
                bmp.delete();
            }
        }
        if (ret != OK || pi[0] == null) {
            result.resultCode = "45";
            return result;
        }
        PersonInfo p = pi[0];
        result.name = p.name;
        result.sex = p.sex;
        result.nation = p.nation;
        result.birthday = p.birthday;
        result.address = p.address;
        result.idNumber = p.idNum;
        result.authority = p.authority;
        result.validity = p.validStart + "-" + p.validEnd;
        result.photo = p.getPersonPhoto();
        result.resultCode = "90";
        return result;
    }

    public void close() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
