package standin.idcard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The ID-card readers around the phone in a run: each has a Bluetooth name and address, is on or off,
 * and may hold a card. Robolectric's Bluetooth shadows reach them (ShadowReaderDevice, the JNI shadows).
 */
public final class Readers {
	public static final class Reader {
		public final String name, mac;
		public volatile boolean on = true;
		public volatile Card card;
		/** Commands the reader received, as "C1 C2" of each SAM frame. */
		public final java.util.List<String> commands = new java.util.concurrent.CopyOnWriteArrayList<>();
		/** The thread that last opened a connection to the reader. */
		public volatile Thread openedBy;

		Reader(String name, String mac) {
			this.name = name;
			this.mac = mac;
		}
	}

	private static final Map<String, Reader> READERS = new ConcurrentHashMap<>();
	/** The card held to the phone's NFC antenna, or null. */
	public static volatile Card nfcCard;

	private Readers() {
	}

	/** Clears the bench, grants the Bluetooth permissions and installs the reader-driver app the type-1 readers need. */
	public static void reset() {
		READERS.clear();
		nfcCard = null;
		ShadowReaderUsbConnection.peer = null;
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		PackageInfo driver = new PackageInfo();
		driver.packageName = "cn.com.selnorio.idcardbackground";
		shadowOf(app.getPackageManager()).installPackage(driver);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** A reader bonded with the phone, switched on, holding card (may be null). */
	public static Reader bonded(String name, String mac, Card card) {
		Reader r = new Reader(name, mac);
		r.card = card;
		READERS.put(mac, r);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		bonded.add(device);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		return r;
	}

	/** A reader plugged into the phone's OTG port (ShadowReaderUsbConnection), holding card (may be null). */
	public static Reader usb(Card card) {
		Reader r = new Reader("SAM-OTG", "USB");
		r.card = card;
		ShadowReaderUsbConnection.attach((from, to) -> new SamPeer(r, from, to).run());
		return r;
	}

	public static Reader get(String mac) {
		return mac == null ? null : READERS.get(mac.toUpperCase());
	}

	/** What a scan finds: one ACTION_FOUND broadcast per reader that is on. */
	public static void discover() {
		Application app = RuntimeEnvironment.getApplication();
		for (Reader r : READERS.values()) {
			if (r.on) {
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(r.mac);
				app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Holding nfcCard to the phone: the tag intent the system delivers to the foreground activity. */
	public static Intent tagIntent() {
		android.os.Bundle b = new android.os.Bundle();
		b.putByteArray(android.nfc.tech.NfcB.EXTRA_APPDATA, new byte[4]);
		b.putByteArray(android.nfc.tech.NfcB.EXTRA_PROTINFO, new byte[3]);
		android.nfc.Tag tag = android.nfc.Tag.createMockTag(new byte[] {1, 2, 3, 4},
				new int[] {android.nfc.tech.TagTechnology.NFC_B}, new android.os.Bundle[] {b}, 0L);
		return new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag);
	}
}
