package standin.idcard;

import android.nfc.TagLostException;
import android.nfc.tech.NfcB;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * An ID card on the phone's NFC antenna (Readers.nfcCard), answering over NfcB: READ BINARY (00 B0 offset
 * length) returns that part of its 256-byte text block and 1024-byte WLT photo, then 90 00. When the card
 * is taken away the exchange fails with TagLostException.
 */
@Implements(NfcB.class)
public class ShadowCardNfcB extends ShadowBasicTagTechnology {
	private boolean connected;

	@Implementation
	@Override
	protected void connect() throws IOException {
		if (Readers.nfcCard == null) {
			throw new TagLostException("Tag was lost.");
		}
		connected = true;
	}

	@Implementation
	@Override
	protected boolean isConnected() {
		return connected;
	}

	@Implementation
	@Override
	protected void close() {
		connected = false;
	}

	@Implementation
	protected byte[] transceive(byte[] apdu) throws IOException {
		Card card = Readers.nfcCard;
		if (!connected || card == null) {
			throw new TagLostException("Tag was lost.");
		}
		if (apdu.length != 5 || apdu[1] != (byte) 0xB0) {
			return new byte[] {0x6D, 0x00};
		}
		byte[] all = new byte[1280];
		System.arraycopy(card.textBlock(), 0, all, 0, 256);
		System.arraycopy(card.wlt(), 0, all, 256, 1024);
		int off = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF), len = apdu[4] & 0xFF;
		if (off + len > all.length) {
			return new byte[] {0x6B, 0x00};
		}
		byte[] r = new byte[len + 2];
		System.arraycopy(all, off, r, 0, len);
		r[len] = (byte) 0x90;
		return r;
	}
}
