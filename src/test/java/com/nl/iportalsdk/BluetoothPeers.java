package com.nl.iportalsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Devices on the far side of the Bluetooth links: a POS terminal and a label printer, each paired
 * with the phone and answering the project's frames over Robolectric's socket pipes.
 */
public final class BluetoothPeers {

	/** One device's side of a link: what the app writes comes in, what it reads goes out. */
	public interface Peer {
		void serve(InputStream fromApp, OutputStream toApp) throws IOException;
	}

	private static final Map<String, Peer> PEERS = new HashMap<String, Peer>();

	private BluetoothPeers() {
	}

	/** Turns Bluetooth on and pairs the phone with the given peers (name, address). */
	public static void pair(Object... nameAddressPeer) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
		shadow.setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		PEERS.clear();
		for (int i = 0; i < nameAddressPeer.length; i += 3) {
			BluetoothDevice device = adapter.getRemoteDevice((String) nameAddressPeer[i + 1]);
			((ShadowBluetoothDevice) Shadow.extract(device)).setName((String) nameAddressPeer[i]);
			bonded.add(device);
			PEERS.put(device.getAddress(), (Peer) nameAddressPeer[i + 2]);
		}
		shadow.setBondedDevices(bonded);
	}

	/** Sockets that reach a paired peer on connect; other addresses fail as out of range. */
	@Implements(BluetoothSocket.class)
	public static class PeerSocket extends ShadowBluetoothSocket {
		@RealObject
		private BluetoothSocket socket;

		@Implementation
		@Override
		protected void connect() throws IOException {
			final Peer peer = PEERS.get(socket.getRemoteDevice().getAddress());
			if (peer == null) {
				throw new IOException("no device answers at " + socket.getRemoteDevice().getAddress());
			}
			super.connect();
			final InputStream in = getOutputStreamSink();
			final OutputStream out = getInputStreamFeeder();
			Thread t = new Thread("peer " + socket.getRemoteDevice().getAddress()) {
				@Override
				public void run() {
					try {
						peer.serve(in, out);
					} catch (IOException ignored) {
						// link closed
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	/** Devices whose SPP sockets know their device (Robolectric's share one socket for all). */
	@Implements(BluetoothDevice.class)
	public static class PeerDevice extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice device;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			return ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
					ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));
		}
	}

	/** A POS terminal: prints the GBK text of each 10 50 frame after an ack exchange (10 20 / 10 30). */
	public static class Pos implements Peer {
		public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
		public final List<Integer> acks = Collections.synchronizedList(new ArrayList<Integer>());
		public volatile int printStatus;

		@Override
		public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
			DataInputStream in = new DataInputStream(fromApp);
			while (true) {
				if (in.readUnsignedByte() != 0x10) {
					continue;
				}
				int cmd = in.readUnsignedByte();
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				if (cmd == 0x50) {
					printed.add(new String(payload, Charset.forName("GBK")));
					toApp.write(new byte[] {0x10, 0x20, 0, 0});
					toApp.flush();
				} else if (cmd == 0x30) {
					acks.add(payload.length > 0 ? payload[0] & 0xFF : -1);
					toApp.write(new byte[] {0x10, 0x51, 0, 1, (byte) printStatus});
					toApp.flush();
				}
			}
		}
	}

	/** A label printer: answers 1F 52 status frames with 20 04 00 + LE status, keeps 1F 10 raster lines. */
	public static class LabelPrinter implements Peer {
		public final List<byte[]> lines = Collections.synchronizedList(new ArrayList<byte[]>());
		public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		public final Map<String, Integer> status = Collections.synchronizedMap(new HashMap<String, Integer>());

		@Override
		public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
			DataInputStream in = new DataInputStream(fromApp);
			while (true) {
				if (in.readUnsignedByte() != 0x1F) {
					continue;
				}
				int cmd = in.readUnsignedByte();
				if (cmd == 0x52) {
					byte[] rest = new byte[in.readUnsignedByte() + 1];
					in.readFully(rest);
					String name = new String(rest, 3, rest.length - 4, "ASCII");
					asked.add(name);
					int s = status.containsKey(name) ? status.get(name) : 0;
					toApp.write(new byte[] {0x20, 0x04, 0x00, (byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24)});
					toApp.flush();
				} else if (cmd == 0x10) {
					int len = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
					byte[] dots = new byte[len];
					in.readFully(dots);
					lines.add(dots);
				}
			}
		}

		/** Reads the label back: the count of bands of inked lines (one per printed text row). */
		public int inkedBands() {
			int bands = 0;
			boolean inBand = false;
			synchronized (lines) {
				for (byte[] line : lines) {
					boolean ink = false;
					for (byte b : line) {
						ink |= b != 0;
					}
					if (ink && !inBand) {
						bands++;
					}
					inBand = ink;
				}
			}
			return bands;
		}
	}
}
