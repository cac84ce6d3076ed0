/*
 * Low-level RSA helpers that parse Base64 key text into JCA keys and run RSA/ECB/PKCS1Padding over
 * data of any length by cutting it into blocks. The block sizes are fixed at 256 bytes of
 * ciphertext and 244 bytes of plaintext. These fit a 2048-bit key, where PKCS#1 v1.5 padding takes
 * 11 of the 256 bytes. decrypt lets cipher exceptions reach the caller, while encrypt catches them
 * and returns null.
 */
package cn.oblarex.portol.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {

    /**
     * Used only for KeyFactory lookups; the ciphers name their full transformation themselves.
     */
    private static String ALGORITHM = "RSA";

    /**
     * 加载公钥
     *
     * @param publicKeyStr
     * 公钥数据字符串
     *
     * @throws Exception
     * 加载公钥时产生的异常
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception{
        try {
            byte[] buffer = Base64Util.decode(publicKeyStr);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    /**
     * 解密
     *
     * @param enStrByte
     * 待解密的数据
     */
    public static byte[] decrypt(byte[] enStrByte, PrivateKey key)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);

        int inputLen = enStrByte.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] cache;
        int i = 0;

        // 对数据分段解密
        while (inputLen - i * 256 > 0){
            // Each pass decrypts the block that starts at i*256. For 512 bytes: at i=0, 512
            // remain, which is over 256, so 256 are taken. At i=1 exactly 256 remain, which goes
            // to the else branch. At i=2 none remain and the loop ends. Empty input skips the loop
            // and yields an empty array.
            if (inputLen - i * 256 > 256){
                cache = cipher.doFinal(enStrByte, i * 256, 256);
            }
            else{
                cache = cipher.doFinal(enStrByte, i * 256, inputLen - i * 256);
            }
            // Each decrypted block is appended in order, so the plaintext pieces rejoin in their
            // original sequence.
            out.write(cache, 0, cache.length);
            i++;
        }
        byte[] decrypt = out.toByteArray();
        out.close();
        return decrypt;
    }

    /**
     * 数据加密，失败时返回 null
     *
     * @param orign
     *        待加密原始数据
     * @param key
     *        公钥
     *
     * @return 加密后的数据
     */

    public static byte[] encrypt(byte[] orign, PublicKey key) {
        byte[] enStrByte = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            int inputLen = orign.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte[] cache;
            int i = 0;

            // 对数据分段加密
            while (inputLen - i * 244 > 0){
                // Each block holds 244 plaintext bytes and becomes 256 ciphertext bytes. For 500
                // bytes the blocks are 244, 244 and 12, giving 768 bytes of output.
                if (inputLen - i * 244 > 244){
                    cache = cipher.doFinal(orign, i * 244, 244);
                }
                else{
                    cache = cipher.doFinal(orign, i * 244, inputLen - i * 244);
                }
                out.write(cache, 0, cache.length);
                i++;
            }
            enStrByte = out.toByteArray();
            out.close();
        }
        catch (Exception e) {
            // Any failure, including a null orign, is printed and turned into a null result.
            e.printStackTrace();
            enStrByte = null;
        }

        return enStrByte;
    }

    /**
     * Mirrors loadPublicKey but parses a PKCS#8 private key; the same three exceptions are mapped
     * to fixed messages.
     */
    public static PrivateKey loadPrivateKey(String privStr) throws Exception{
        try {
            byte[] buffer = Base64Util.decode(privStr);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPrivateKey key = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }
}
