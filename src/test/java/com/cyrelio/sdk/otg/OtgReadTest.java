package com.cyrelio.sdk.otg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.com.selnorio.idcr.SamCardReaderPeer;

import com.cyrelio.sdk.IDCardItem;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.idcard.ShadowReaderUsbConnection;

/** The kit's OTG reader: OtgReadThread takes the reader's 64-byte USB blocks apart into frames. */
@RunWith(RobolectricTestRunner.class)
public class OtgReadTest {
	private static final byte[] ZHANG = SamCardReaderPeer.card("张三", "1", "01", "19800101", "北京市东城区景山前街4号",
			"110101198001010016", "北京市公安局东城分局", "20150101", "20350101");
	/** The card in the USB reader, or null. */
	private volatile byte[] card;

	@After
	public void unplug() {
		ShadowReaderUsbConnection.peer = null;
	}

	/**
	 * The reader: its SAM decodes the card on 20 01 and answers an A frame (body: 00 00 90, 4 bytes,
	 * text block and photo) or 00 00 80 with no card, padded to whole 64-byte blocks as USB sends them.
	 */
	private void reader(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
		while (true) {
			int m = 0;
			while (m < SamCardReaderPeer.A.length) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				m = (byte) b == SamCardReaderPeer.A[m] ? m + 1 : ((byte) b == SamCardReaderPeer.A[0] ? 1 : 0);
			}
			byte[] cmd = new byte[(in.read() << 8) | in.read()];
			for (int i = 0; i < cmd.length; i++) {
				cmd[i] = (byte) in.read();
			}
			byte[] k = card, reply;
			if (cmd[0] != 0x20 || cmd[1] != 0x01) {
				reply = SamCardReaderPeer.status(0x21, new byte[0]);
			} else if (k == null) {
				reply = SamCardReaderPeer.status(0x80, new byte[0]);
			} else {
				reply = new byte[7 + k.length];
				reply[2] = (byte) 0x90;
				System.arraycopy(k, 0, reply, 7, k.length);
			}
			byte[] f = SamCardReaderPeer.frame(SamCardReaderPeer.A, reply);
			out.write(Arrays.copyOf(f, (f.length + 63) / 64 * 64));
		}
	}

	@Test
	public void readsCardOverUsb() {
		UsbDevice device = ShadowReaderUsbConnection.attach(this::reader);
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		OtgReadClient client = new OtgReadClient();
		assertEquals(0, client.connectOtg(manager, device));

		card = ZHANG;
		IDCardItem item = client.readCardWithoutNet();
		assertEquals(0, item.retCode);
		assertEquals("张三", item.partyName);
		assertEquals("110101198001010016", item.certNumber);
		assertEquals("20350101", item.expDate);
		assertArrayEquals(Arrays.copyOfRange(ZHANG, 256, 1280), item.photo);

		card = null;
		assertEquals("the padding of the last reply is not read as a header", 0x80, client.readCardWithoutNet().retCode);

		client.disconnectOtg();
		assertNull(client.connection);
		assertEquals(225, client.readCardWithoutNet().retCode);
	}
}
