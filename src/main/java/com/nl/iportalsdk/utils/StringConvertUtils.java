package com.nl.iportalsdk.utils;

public class StringConvertUtils {

	/**
	 * 字节转大写十六进制串, 无分隔符
	 */
	public static String byte2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return sb.toString();
	}
}
