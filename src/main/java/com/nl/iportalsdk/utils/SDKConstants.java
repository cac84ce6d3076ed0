/*
 * Gathers the SDK's request codes, handler message codes and extra keys, plus process-wide static
 * Bluetooth state (chat service, device, socket, adapter, data packet) that any class can read or
 * replace.
 */
package com.nl.iportalsdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.nl.iportalsdk.cx.ui.buletooth.BluetoothChatService;

/**
 * SDK常量类
 */
public class SDKConstants {
    /**
     * The values 1 and 2 are also used by MESSAGE_STATE_CHANGE and MESSAGE_READ, so a single
     * switch cannot tell request codes from message codes.
     */
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * 0X0b is 11 and 0X0c is 12.
     */
    public static final int REQUEST_DIALOG_CODE = 0X0b;
    public static final int REQUEST_RETURN_DATA_CODE = 0X0c;
    public static final int REQUEST_PRINT = 301;
    public static final int REQUEST_PRINT_RESULT = 302;
    public static final String PRINT_RESULT = "print_res";
    /**
     * Belongs with the MESSAGE_ codes below, which run 1 to 5.
     */
    public static final int MESSAGE_READ = 2;

    /**
     * Starts null and is only set from outside, so callers must check it first.
     */
    public static BluetoothChatService mChatService = null;
    public static BluetoothDevice mmDevice;
    public static BluetoothSocket mmSocket;
    public static String photoPath = "";
    public static String RESPONSE_SUCCESS_CODE = "E5";
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static String DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Runs at class load and is null on a device without Bluetooth.
     */
    public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public static byte[] mmDataPacket = null;
    public static final String TOAST = "toast";
}
