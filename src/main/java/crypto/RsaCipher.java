/*
 * Encrypts a string with RSA in pieces and returns the concatenated ciphertext as uppercase hex.
 * encryptWithMd5 hashes its input with Md5Hex, loads a private key from privateKeyParts through
 * Base64Decoder and PKCS#8 parsing, and encrypts the digest.
 */
package crypto;

import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
	
	static private String[] privateKeyParts = new String[] { "YOUR_PRIVATE_KEY_BASE64" };
	static private String[] publicKeyParts = new String[] { "YOUR_PUBLIC_KEY_BASE64" };

	public static String encrypt(String message, RSAKey key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher;
		// 算法
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, (Key) key);
		// PKCS#1 v1.5 padding takes 11 bytes of each block, so a 1024-bit key gives pieces of 128
		// - 11 = 117 characters.
		String[] messages = splitString(message, key.getModulus().bitLength() / 8 - 11);
		String hexResult = "";
		// 逐段加密
		for (String mes : messages) {
			byte[] result = cipher.doFinal(mes.getBytes());
			// Each block of ciphertext is as long as the modulus, so a 1024-bit key adds 256 hex
			// characters per piece; an empty message yields the empty string.
			hexResult += toHexString(result);

		}

		return hexResult;
	}

	// 将字节数组转换为16进制字符串
	static private String toHexString(byte args[]) {
		// Each byte becomes two uppercase hex digits, high nibble first: byte 0xFE gives 'F' then
		// 'E'.
		char[] output = new char[args.length * 2];
		for (int i = 0; i < args.length; i++) {
			int c = (char) ((((char) (args[i])) & 0xf0) >> 4 & 0x000f);
			output[2 * i] = (char) (c > 9 ? c + 'A' - 10 : c + '0');
			c = (char) (args[i] & 0x000f);
			output[2 * i + 1] = (char) (c > 9 ? c + 'A' - 10 : c + '0');

		}
		return new String(output);
	}

	static public RSAPrivateKey loadPrivateKey(String string) throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException {

		// The bytes produced by Base64Decoder are parsed as a PKCS#8 encoded RSA private key.
		byte[] data = new Base64Decoder().transformString(string);
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
		KeyFactory factory = KeyFactory.getInstance("RSA");

		return (RSAPrivateKey) factory.generatePrivate(spec);

	}

	/**
	 * Cuts source into div-length pieces plus a shorter last one: length 250 with div 117 gives
	 * 117, 117 and 16, while length 234 gives exactly two pieces.
	 */
	static private String[] splitString(String source, int div) {
		int fullChunks = source.length() / div;
		int remainder = source.length() % div;
		String[] result = new String[remainder == 0 ? fullChunks : fullChunks + 1];
		for (int i = 0; i < result.length; i++) {
			if (i == result.length - 1 && remainder != 0) {
				result[i] = source.substring(i * div, i * div + remainder);
			} else {
				result[i] = source.substring(i * div, i * div + div);
			}
		}
		return result;
	}

	static public String encryptWithMd5(String params) {
		String result = "";
		try {
			String md5Hex = Md5Hex.md5Hex(params);
			Log.w("1", "md5:" + md5Hex);
			result = RsaCipher.encrypt(md5Hex, RsaCipher.loadPrivateKey(privateKeyParts[0]));
			Log.w("1", "encrypt:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as IllegalStateException, so callers never receive the empty
			// initial result.
			throw new IllegalStateException(e);
		}
		return result;
	}
}
