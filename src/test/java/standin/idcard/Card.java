package standin.idcard;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/** An identity card made for a run: the chip's 256-byte text block (UCS-2LE, space padded) and its 1024-byte WLT photo. */
public final class Card {
	public final String name, sexCode, nationCode, birth, address, idNum, authority, validFrom, validTo;
	/** Chip type letter: " " ID card, "J" residence permit, "I" permanent-residence card. */
	public String type = " ";
	public String passNumber = "", issues = "";

	public Card(String name, String sexCode, String nationCode, String birth, String address, String idNum, String authority,
			String validFrom, String validTo) {
		this.name = name;
		this.sexCode = sexCode;
		this.nationCode = nationCode;
		this.birth = birth;
		this.address = address;
		this.idNum = idNum;
		this.authority = authority;
		this.validFrom = validFrom;
		this.validTo = validTo;
	}

	public static Card zhang() {
		return new Card("张三丰", "1", "01", "19800512", "福建省福州市鼓楼区五四路100号", "350102198005120011", "福州市公安局鼓楼分局",
				"20150601", "20350601");
	}

	public static Card li() {
		return new Card("李小红", "2", "03", "19921130", "江苏省南京市玄武区中山路8号", "32010219921130002X", "南京市公安局玄武分局",
				"20200101", "长期");
	}

	public byte[] textBlock() {
		byte[] b = new byte[256];
		for (int i = 0; i < b.length; i += 2) {
			b[i] = ' ';
		}
		put(b, 0, 30, name);
		put(b, 30, 2, sexCode);
		put(b, 32, 4, nationCode);
		put(b, 36, 16, birth);
		put(b, 52, 70, address);
		put(b, 122, 36, idNum);
		put(b, 158, 30, authority);
		put(b, 188, 16, validFrom);
		put(b, 204, 16, validTo);
		put(b, 220, 18, passNumber);
		put(b, 238, 4, issues);
		put(b, 248, 2, type);
		return b;
	}

	private static void put(byte[] b, int off, int len, String s) {
		byte[] v = s.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(v, 0, b, off, Math.min(len, v.length));
	}

	/** The photo as the chip keeps it, different for each card. */
	public byte[] wlt() {
		byte[] w = new byte[1024];
		new Random(idNum.hashCode()).nextBytes(w);
		return w;
	}

	/** Validity as "YYYYMMDD-YYYYMMDD" (the end may be 长期). */
	public String validity() {
		return validFrom + "-" + validTo;
	}
}
