/*
 * Hashes a string with MD5 and renders the digest as uppercase hex via toHex.
 */
package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hex {
	public static String md5Hex(String msg) {
		String md5 = null;

		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			// Null is hashed as the empty string; bytes use the platform default charset.
			if(msg == null) msg="";
			instance.update(msg.getBytes());
			md5 = toHex(instance.digest());
		} catch (NoSuchAlgorithmException e) {
			
		}
		// Stays null if MD5 is unavailable.
		return md5;
	}
	public static final String toHex(byte[] data) {
		StringBuffer buf=new StringBuffer(data.length);
		int b;
		String s;
		for(int i=0;i<data.length;i++){
			b=(int)data[i]&255;
			s=Integer.toHexString(b);
			// Pads single-digit values, so byte 0x0A gives "0A" rather than "A".
			if(s.length()<2)
				buf.append('0');
			buf.append(s.toUpperCase());
		}
		return buf.toString();
	}
	
}
