package standin.idcard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The reader drivers of types 6 to 9 (native libraries): Robolectric shadows of their JNI classes. The
 * static initializer that loads the library is skipped; open takes the reader's Bluetooth address and
 * fails when that reader is off; a read fills the caller's buffers from the card on the reader, laid
 * out as each driver does. Return codes: 0 done, -1 open failed, -2 not open, -3 no card.
 */
public final class JniReaders {
	private JniReaders() {
	}

	static int open(String[] slot, String mac) {
		Readers.Reader r = Readers.get(mac);
		if (r == null || !r.on) {
			return -1;
		}
		slot[0] = r.mac;
		r.openedBy = Thread.currentThread();
		return 0;
	}

	static Card card(String[] slot) {
		Readers.Reader r = Readers.get(slot[0]);
		return r == null || !r.on ? null : r.card;
	}

	static int status(String[] slot) {
		return slot[0] == null ? -2 : card(slot) == null ? -3 : 0;
	}

	static String sex(Card c) {
		return "1".equals(c.sexCode) ? "男" : "女";
	}

	static void base64(byte[] data, byte[] into) {
		byte[] b = Base64.encode(data, Base64.NO_WRAP);
		System.arraycopy(b, 0, into, 0, b.length);
	}

	/** Base64 of the photo as a JPEG of the best quality whose text fits the caller's buffer. */
	static void jpegBase64(Card c, byte[] into) {
		for (int q = 90; ; q -= 10) {
			byte[] jpeg = Photo.jpeg(c.wlt(), q);
			if ((jpeg.length + 2) / 3 * 4 <= into.length || q <= 10) {
				base64(jpeg, into);
				return;
			}
		}
	}

	/** Type 7 (com.cmcc): validity as 16 characters, photo as ASCII Base64 of a small JPEG. */
	@Implements(value = com.cmcc.nativepackage.IDCard.class, isInAndroidSdk = false)
	public static class Type7 {
		static final String[] OPEN = new String[1];

		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static int initialIDCard() {
			return 0;
		}

		@Implementation
		protected static int openIDCard(int port, String mac, String pass) {
			return open(OPEN, mac);
		}

		@Implementation
		protected static int closeIDCard() {
			OPEN[0] = null;
			return 0;
		}

		@Implementation
		protected static int getIdCardInfo(String[] info, byte[] images) {
			int s = status(OPEN);
			if (s == 0) {
				Card c = card(OPEN);
				String[] v = {c.name, sex(c), c.nationCode, c.birth, c.address, c.idNum, c.authority, c.validFrom + c.validTo};
				System.arraycopy(v, 0, info, 0, v.length);
				jpegBase64(c, images);
			}
			return s;
		}
	}

	/** Type 6 (com.cyrelio.cmcc): validity with a dash, type letter, pass number, issues; photo as Base64 of raw bottom-up RGB. */
	@Implements(value = com.cyrelio.cmcc.nativepackage.IDCard.class, isInAndroidSdk = false)
	public static class Type6 {
		static final String[] OPEN = new String[1];

		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static int initialIDCard(String path) {
			return "{}".equals(path) ? 0 : -4;
		}

		@Implementation
		protected static int openIDCard(int type, String device, String initial) {
			return type == 2 && "123456".equals(initial) ? open(OPEN, device) : -1;
		}

		@Implementation
		protected static int closeIDCard() {
			OPEN[0] = null;
			return 0;
		}

		@Implementation
		protected static int getIDCardVersion(byte[] version) {
			byte[] v = "KT-1.0".getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(v, 0, version, 0, v.length);
			return 0;
		}

		@Implementation
		protected static int getIdCardInfo(String[] info, byte[] image) {
			int s = status(OPEN);
			if (s == 0) {
				Card c = card(OPEN);
				String[] v = {c.name, sex(c), c.nationCode, c.birth, c.address, c.idNum, c.authority, c.validity(), "",
						c.type.trim().isEmpty() ? "0" : c.type, c.passNumber, c.issues};
				System.arraycopy(v, 0, info, 0, v.length);
				base64(Photo.bottomUpRgb(c.wlt()), image);
			}
			return s;
		}
	}

	/** Type 8 (com.ixnono): validity with a dash; photo as Base64 of a JPEG, passed on unchanged. */
	@Implements(value = com.ixnono.cmcc.nativepackage.IDCard.class, isInAndroidSdk = false)
	public static class Type8 {
		static final String[] OPEN = new String[1];

		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static int initialIDCard() {
			return 0;
		}

		@Implementation
		protected static int openIDCard(int type, String id, String conf) {
			return open(OPEN, id);
		}

		@Implementation
		protected static int closeIDCard() {
			OPEN[0] = null;
			return 0;
		}

		@Implementation
		protected static int getIDCardVersion(byte[] version) {
			return 0;
		}

		@Implementation
		protected static int getIdCardInfo(String[] info, byte[] portrait) {
			int s = status(OPEN);
			if (s == 0) {
				Card c = card(OPEN);
				String[] v = {c.name, sex(c), c.nationCode, c.birth, c.address, c.idNum, c.authority, c.validity(), "", "", "", ""};
				System.arraycopy(v, 0, info, 0, v.length);
				jpegBase64(c, portrait);
			}
			return s;
		}
	}

	/** Type 9 (com.tordavan): pass number, issues and type letter (H ID card); the photo goes to a file the driver names. */
	@Implements(value = com.tordavan.cmcc.nativepackage.IDCard.class, isInAndroidSdk = false)
	public static class Type9 {
		static final String[] OPEN = new String[1];

		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static int initialIDCard() {
			return 0;
		}

		@Implementation
		protected static int openIDCard(int i, String path, String param) {
			return open(OPEN, path);
		}

		@Implementation
		protected static int closeIDCard() {
			OPEN[0] = null;
			return 0;
		}

		@Implementation
		protected static int getIdCardInfo(String[] info, byte[] image) {
			int s = status(OPEN);
			if (s == 0) {
				Card c = card(OPEN);
				String[] v = {c.name, sex(c), c.nationCode, c.birth, c.address, c.idNum, c.authority, c.validity(), c.passNumber,
						c.issues, "", c.type.trim().isEmpty() ? "H" : c.type};
				System.arraycopy(v, 0, info, 0, v.length);
			}
			return s;
		}
	}

	/** Type 3's photo unpacker in publicSecurityIDCardLib: 38556 bytes of bottom-up BGR from the 1024 WLT bytes. */
	@Implements(value = com.solravan.idCardBluDevice.publicSecurityIDCardLib.class, isInAndroidSdk = false)
	public static class Type3 {
		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static byte[] HdosIdUnpack(byte[] packed, String cPath) {
			return Photo.bottomUpBgr(java.util.Arrays.copyOf(packed, 1024));
		}
	}
}
