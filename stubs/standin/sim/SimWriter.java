// Stand-in for the Bluetooth SIM-writer device behind the native jiangsu.sixteen.SimCard libraries
// and the OPS reader: one simulated writer holding one blank SIM. Codes as the portal reads them:
// 1001 no reader, 1002 not connected, 1003 no SIM, 1007 bad parameter.
package standin.sim;

import android.bluetooth.BluetoothAdapter;

public final class SimWriter {
    public static final String NO_READER = "1001";
    public static final String NOT_CONNECTED = "1002";
    public static final String NO_SIM = "1003";
    public static final String BAD_PARAMETER = "1007";

    private static String connected;
    private static boolean simInserted = true;
    private static String written;

    private SimWriter() {
    }

    /** Opens the writer at mac: 0, or 1001 when mac is no Bluetooth address. */
    public static synchronized int open(String mac) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return Integer.parseInt(NO_READER);
        }
        connected = mac;
        return 0;
    }

    public static synchronized void close() {
        connected = null;
    }

    public static synchronized void insertSim(boolean inserted) {
        simInserted = inserted;
    }

    /** The data last written to the SIM, or null. */
    public static synchronized String written() {
        return written;
    }

    public static synchronized void reset() {
        connected = null;
        simInserted = true;
        written = null;
    }

    /** Reads one file of the SIM: its value, or the code for what is missing. */
    public static synchronized String read(String file) {
        String missing = missing();
        if (missing != null) {
            return missing;
        }
        switch (file) {
            case "ICCID":
                return "89860012345678901234";
            case "IMSI":
                return written == null ? "" : written.substring(0, Math.min(15, written.length()));
            case "SN":
                return "SN" + connected.replace(":", "");
            case "2F99":
                return written == null ? "00" : "01";
            default:
                return read("ICCID") + "|" + read("IMSI") + "|" + read("SN") + "|" + read("2F99");
        }
    }

    /** Writes hex data (an even count of hex digits) to the SIM: "9000", or an error code. */
    public static synchronized String write(String hex) {
        String missing = missing();
        if (missing != null) {
            return missing;
        }
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            return BAD_PARAMETER;
        }
        written = hex.toUpperCase();
        return "9000 ";
    }

    private static String missing() {
        if (connected == null) {
            return NOT_CONNECTED;
        }
        return simInserted ? null : NO_SIM;
    }
}
