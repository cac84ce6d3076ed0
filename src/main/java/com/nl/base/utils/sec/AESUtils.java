/*
 * Encrypts and decrypts strings with Triple DES (DESede) in CBC mode with PKCS5 padding. The key,
 * IV and text encoding live in static fields, and setAESParmas must fill them before either method
 * runs. encrypt passes the ciphertext through Base64.encode and then escapes "+" and "&" as "%2B"
 * and "%26". decrypt undoes those two escapes before decoding, so its input must be encrypt's
 * output under the same settings. Checked crypto failures are printed and give a null result.
 */
package com.nl.base.utils.sec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AESUtils {

	/**
	 * These fields are shared by every caller in the process; while they are null, encrypt and
	 * decrypt fail with an uncaught NullPointerException.
	 */
	private static String  secretKey  =  null;
	private static String  iv=null;
	private static String encoding=null;
	public static String decrypt(String paramString) {

		String str = null;
		if (paramString != null) {
			if (paramString != null) {
				// Only these two escapes are reversed, mirroring encrypt; any other percent
				// sequence stays as it is and reaches Base64.decode.
				if (paramString.contains("%2B"))
				{
					paramString = paramString.replace("%2B", "+");
				}
				if (paramString.contains("%26"))
				{
					paramString = paramString.replace("%26", "&");
				}	
			}

			try {
				// Key bytes use the platform default charset; DESedeKeySpec needs at least 24 of
				// them and throws InvalidKeyException if there are fewer, which is caught below as
				// null.
				DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes()); 
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede"); 
				SecretKey securekey = keyFactory.generateSecret(dks); 

	            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
				// CBC with DESede needs an 8-byte IV; any other length fails in init with
				// InvalidAlgorithmParameterException.
				IvParameterSpec localIvParameterSpec = new IvParameterSpec(
						iv.getBytes());

				cipher.init(Cipher.DECRYPT_MODE, securekey, localIvParameterSpec);

				byte[] bytesString = cipher.doFinal(Base64.decode(paramString));
				str = new String(bytesString,encoding);
				
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				str = null;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				str = null;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				str = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				str = null;
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				str = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				str = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				str = null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				str = null;
			} 

		}

		return str;

	}

	public static String encrypt(String paramString) {
		String str = null;
		if (paramString != null) {

			try {
				DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes()); 
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede"); 
				SecretKey securekey = keyFactory.generateSecret(dks); 

				Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

				IvParameterSpec localIvParameterSpec = new IvParameterSpec(
						iv.getBytes());

				cipher.init(Cipher.ENCRYPT_MODE, securekey, localIvParameterSpec);

				// PKCS5 padding rounds the plaintext byte length up to the next multiple of 8 and
				// always adds at least one byte: 5 bytes become 8, and 8 bytes become 16.
				str = Base64.encode(cipher.doFinal(paramString.getBytes(encoding)));
				if (str != null)
				{
					// For example "ab+c" becomes "ab%2Bc", which decrypt maps back.
					if (str.contains("+"))
					{
						str = str.replace("+", "%2B");
					}
					if (str.contains("&"))
					{
						str = str.replace("&", "%26");
					}	
				}


			} catch (InvalidKeyException e) {
				// Each failure leaves str null, so callers cannot tell a failure from null input.
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		return str;
	}
	
	//设置密钥、向量和编码
	public static void setAESParmas(String key,String iv_parmas,String encoding_parms)
	{
		 // Replaces all three settings at once; the change applies to every later encrypt and
		 // decrypt in the process.
		 secretKey  =  key;
		  iv=iv_parmas;
		  encoding=encoding_parms;	
	}
	
	
	public static String getSecretKey(){
	    return secretKey;
	    }
	/**
	 * Changes only the key, leaving the IV and encoding from the last setAESParmas call.
	 */
	public static void setSecretKey(String key){
		secretKey = key;
	}
}
