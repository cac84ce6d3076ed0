package cn.oblarex.portol.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) under a key set once at start-up; the result is lower-case hex.
 */
public class DESPlus {

	private static String PASSWORD_CRYPT_KEY = "";

	public static void setPASSWORD_CRYPT_KEY(String key) {
		PASSWORD_CRYPT_KEY = key;
	}

	/** Encrypts the UTF-8 bytes of the text; null when no key is set or encryption fails. */
	public static String encrypt(String text) {
		try {
			byte[] key = Arrays.copyOf(PASSWORD_CRYPT_KEY.getBytes(StandardCharsets.UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(out.length * 2);
			for (byte b : out) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e("DESPlus", "encrypt failed", e);
			return null;
		}
	}
}
