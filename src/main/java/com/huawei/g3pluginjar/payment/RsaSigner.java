/*
 * Produces a Base64 SHA1-with-RSA signature, without line breaks, over the UTF-8 bytes of content,
 * using a Base64-encoded PKCS#8 private key. Any failure, such as bad key data or a missing
 * algorithm, is printed and returns null instead of throwing.
 */
package com.huawei.g3pluginjar.payment;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

	/**
	 * RSA签名
	 */
	public static String sign(String content, String private_key) {
		try {
			// 取得私钥
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(private_key,Base64.NO_WRAP)); 
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			
		    //密钥
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			//签名算法
			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA");
			//初始化
			signature.initSign(priKey);
			//更新 content
			signature.update(content.getBytes("UTF-8"));
			//签名
			byte[] signed = signature.sign();
			//返回
			return Base64.encodeToString(signed,Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
