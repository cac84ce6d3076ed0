package cn.com.selnorio.idcr;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

import cn.oblarex.portol.util.CommonMethod;

/**
 * The fields of an identity card as the SAM module returns them: a 256-byte UCS-2LE text block,
 * space padded, plus the decoded photo.
 */
public class PersonInfo {
	private static final Charset UCS2 = Charset.forName("UTF-16LE");

	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String address;
	public String idNum;
	public String authority;
	public String validStart;
	public String validEnd;
	private Bitmap personPhoto;

	/** Reads the text block that starts at off; sex becomes 男/女 and the nation code its name. */
	public static PersonInfo parse(byte[] buf, int off) {
		PersonInfo pi = new PersonInfo();
		pi.name = text(buf, off, 0, 30);
		String sexCode = text(buf, off, 30, 2);
		pi.sex = "1".equals(sexCode) ? "男" : "2".equals(sexCode) ? "女" : sexCode;
		pi.nation = CommonMethod.formatNation(text(buf, off, 32, 4));
		pi.birthday = text(buf, off, 36, 16);
		pi.address = text(buf, off, 52, 70);
		pi.idNum = text(buf, off, 122, 36);
		pi.authority = text(buf, off, 158, 30);
		pi.validStart = text(buf, off, 188, 16);
		pi.validEnd = text(buf, off, 204, 16);
		return pi;
	}

	/** The field at off + start, len bytes, without its padding. */
	private static String text(byte[] buf, int off, int start, int len) {
		return new String(buf, off + start, len, UCS2).replace('\0', ' ').trim();
	}

	public void setPersonPhoto(Bitmap photo) {
		personPhoto = photo;
	}

	public Bitmap getPersonPhoto() {
		return personPhoto;
	}
}
