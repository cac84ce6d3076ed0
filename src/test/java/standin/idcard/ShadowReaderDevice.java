package standin.idcard;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Robolectric's BluetoothDevice shadow, with an RFCOMM socket per call whose far end is the reader on the bench. */
@Implements(BluetoothDevice.class)
public class ShadowReaderDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket s = Shadow.extract(socket);
		Readers.Reader reader = Readers.get(device.getAddress());
		if (reader == null || !reader.on) {
			// a closed socket's connect throws the set exception
			s.setConnectException(new IOException("read failed, socket might closed or timeout"));
			socket.close();
		} else {
			reader.openedBy = Thread.currentThread();
			// a Bluetooth socket's output is not buffered: each write reaches the reader at once
			PipedInputStream sink = new PipedInputStream(4096);
			s.setOutputStream(new PipedOutputStream(sink) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					super.write(b, off, len);
					flush();
				}
			});
			new SamPeer(reader, sink, s.getInputStreamFeeder()).start();
		}
		return socket;
	}
}
