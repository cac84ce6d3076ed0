package cn.oblarex.portol.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing calls reached by reflection.
 */
public class ClsUtils {

	/** Starts bonding with the device; true when the call was accepted. */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue != null && returnValue;
	}

	/** Hands the PIN to the device for pairing; true when the call was accepted. */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[] { str.getBytes() });
		return returnValue != null && returnValue;
	}
}
