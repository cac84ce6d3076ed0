package standin.idcard;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * A USB reader on the phone's OTG port. Robolectric's connection shadow answers bulk transfers the
 * same way whatever the endpoint; here the direction matters: a bulk OUT transfer goes to the reader
 * (peer), a bulk IN transfer returns what the reader sent, waiting up to its timeout (-1 when nothing came).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowReaderUsbConnection extends ShadowUsbDeviceConnection {
	/** The reader's side: reads what the phone sends, writes its answers. */
	public interface Peer {
		void serve(InputStream fromPhone, OutputStream toPhone) throws IOException, InterruptedException;
	}

	/** The reader attached now (attach), or null: then Robolectric's own behaviour. */
	public static volatile Peer peer;
	private final BlockingQueue<Integer> toReader = new LinkedBlockingQueue<>();
	private final BlockingQueue<Integer> toPhone = new LinkedBlockingQueue<>();
	private Thread reader;
	private volatile boolean closed;

	/** Plugs in a reader with one interface (bulk IN 0x81, bulk OUT 0x02), permission granted; peer answers for it. */
	public static UsbDevice attach(Peer p) {
		peer = p;
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface itf = new UsbInterface(0, 0, "reader", 0xFF, 0, 0);
		itf.setEndpoints(new Parcelable[] {in, out});
		UsbConfiguration cfg = new UsbConfiguration(1, "reader", 0, 50);
		cfg.setInterfaces(new Parcelable[] {itf});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0400, 0xC35A, 0, 0, 0, "reader maker", "ID reader",
				"1.0", new UsbConfiguration[] {cfg}, "SN0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "SN0001";
					}
				});
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
		((ShadowUsbManager) Shadow.extract(manager)).addOrUpdateUsbDevice(device, true);
		return device;
	}

	private synchronized boolean started() {
		Peer p = peer;
		if (p == null) {
			return false;
		}
		if (reader == null) {
			InputStream from = new InputStream() {
				@Override
				public int read() throws IOException {
					try {
						return toReader.take();
					} catch (InterruptedException e) {
						return -1;
					}
				}

				@Override
				public int available() {
					return toReader.size();
				}
			};
			OutputStream to = new OutputStream() {
				@Override
				public void write(int b) {
					toPhone.add(b & 0xFF);
				}
			};
			reader = new Thread(() -> {
				try {
					p.serve(from, to);
				} catch (IOException | InterruptedException e) {
					// unplugged
				}
			}, "usb-reader");
			reader.setDaemon(true);
			reader.start();
		}
		return true;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (!started()) {
			return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
		}
		if (closed) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			for (int i = 0; i < length; i++) {
				toReader.add(buffer[offset + i] & 0xFF);
			}
			return length;
		}
		try {
			Integer b = toPhone.poll(timeout, TimeUnit.MILLISECONDS);
			if (b == null) {
				return -1;
			}
			int n = 0;
			do {
				buffer[offset + n++] = (byte) (int) b;
			} while (n < length && (b = toPhone.poll()) != null);
			return n;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	@Implementation
	protected void close() {
		peerStopped();
	}

	private synchronized void peerStopped() {
		closed = true;
		if (reader != null) {
			reader.interrupt();
		}
	}
}
