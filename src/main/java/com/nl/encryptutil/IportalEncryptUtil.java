/*
 * Encrypts and decrypts strings with Triple DES (DESede) in CBC mode with PKCS5 padding. The key,
 * IV and charset are fixed in this class, so no setup call is needed. encrypt Base64-encodes the
 * ciphertext and escapes "+" and "&" as "%2B" and "%26"; decrypt reverses those escapes, then
 * decodes and decrypts. HttpUtil.postRequest calls encrypt on each form value when encryption is
 * requested, and a matching decrypt needs the same key and IV. Checked crypto errors are printed
 * and give null.
 */
package com.nl.encryptutil;

import com.nl.base.utils.sec.Base64;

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

public class IportalEncryptUtil
{
    /**
     * Its bytes come from the platform default charset, and DESedeKeySpec uses the first 24 of
     * them, failing with InvalidKeyException if there are fewer.
     */
    private static String secretKey = "YOUR_3DES_SECRET_KEY_HERE";
    /**
     * Eight bytes, matching the DESede block size that CBC requires of an IV.
     */
    private static final String iv = "01234567";
    /**
     * Applies only to the plaintext bytes, not to the key or the IV.
     */
    private static final String encoding = "utf-8";


    //解密
    public static String decrypt(String str){

        String result = null;

        if(str!=null){
            try
            {
                if(str!=null){
                    // Undoes encrypt's escapes before Base64.decode; for example "q%2Br%26"
                    // becomes "q+r&".
                    if(str.contains("%2B")) str = str.replace("%2B", "+");
                    if(str.contains("%26")) str = str.replace("%26", "&");
                }

                DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
                SecretKey securekey = keyFactory.generateSecret(dks);

                Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
                /* 用密匙初始化Cipher对象 */
                cipher.init(Cipher.DECRYPT_MODE, securekey, ivParameterSpec);
                // Ciphertext whose length is not a multiple of 8 fails with
                // IllegalBlockSizeException, and invalid padding after decryption fails with
                // BadPaddingException; both end as null.
                byte[] bt = cipher.doFinal(Base64.decode(str));
                result = new String(bt,encoding);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                result = null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = null;
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
                result = null;
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                result = null;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                result = null;
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                result = null;
            } catch (BadPaddingException e) {
                e.printStackTrace();
                result = null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        }

        // Null input returns null without touching the cipher.
        return result;
    }
    //加密
    public static String encrypt(String str)
    {
        String result = null;
        if(str!= null){

            try
            {
                DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
                SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
                SecretKey  key = keyfactory.generateSecret(spec);
                Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
                /* 用密匙初始化Cipher对象 */
                cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

                // PKCS5 pads to the next multiple of 8 bytes and adds a whole block when the input
                // is already aligned: UTF-8 "hello" (5 bytes) yields 8 ciphertext bytes, and an
                // 8-byte input yields 16.
                result = Base64.encode(cipher.doFinal(str.getBytes(encoding)));
                if(result!=null)
                {
                    if(result.contains("+")) result = result.replace("+", "%2B");
                    if(result.contains("&")) result = result.replace("&", "%26");
                }
            }
            catch (InvalidKeyException e) {
                // Every checked failure leaves result null; unchecked exceptions propagate to the
                // caller.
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

        return result;
    }
}
