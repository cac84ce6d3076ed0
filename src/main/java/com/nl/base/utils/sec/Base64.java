package com.nl.base.utils.sec;

/**
 * Base64 (standard alphabet, '=' padding) for the cipher texts of AESUtils and IportalEncryptUtil.
 * encode writes no line breaks. decode skips every character outside the alphabet (line breaks
 * included) and stops at the first '=', so it never throws: text that is not Base64 gives bytes
 * the cipher then rejects.
 */
public class Base64 {
	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final int[] VALUES = new int[128];

	static {
		java.util.Arrays.fill(VALUES, -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) n |= data[i + 2] & 0xff;
			sb.append(ALPHABET[(n >> 18) & 63]).append(ALPHABET[(n >> 12) & 63]);
			sb.append(i + 1 < data.length ? ALPHABET[(n >> 6) & 63] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[n & 63] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(text.length() * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=') {
				break;
			}
			int v = c < 128 ? VALUES[c] : -1;
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
