package cn.oblarex.portol.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * String-level wrapper that pairs the embedded key strings with Base64 transport of the
 * ciphertext.
 */
public class RsaStringCrypto {

    static String privateKeyBase64 = "YOUR_RSA_PRIVATE_KEY_BASE64";
    static String publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiyJMxqK2lbP0i9xeFNhiDek8mADmBJnFrhtFwNVT7i0ce3khBJf9w+CY7t9L7jqON8jil7E9u6y9cAqoifXk4rY76qUy9EpMlc8iZ0j27skKa2UDKlx8BxpNMLZg+x2gOQfqHibC9JpVsXqA49EzD5Ac48y7PLI5yv7taBPMlhkWeWwotCUx/hUSYThcUN0WJZmkB2uNnoZoET4hCAEZHwGX97oMykJHHQdk2VlNTYh7KT97taagIhVF82Ynd/wGAGenzjnEmX9QQn6yQ0wc2jSXqPkijWKVuNBK80QYD7LYirzFnrgTUB5mroKRi0FZduKxN5Uix6wi4Wxmag/jowIDAQAB";

    /**
     * Returns null on any failure. The bytes are decoded with the platform default charset, so
     * both ends must share it.
     */
    public static String decrypt(String encoded){
        String str = null;
        try {
            PrivateKey privateKey = RsaUtil.loadPrivateKey(privateKeyBase64);
            byte[] resultbyte = Base64Util.decode(encoded);
            byte[] result = RsaUtil.decrypt(resultbyte, privateKey);
            str = new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Returns null on any failure, including a null result from RsaUtil.encrypt. The string is
     * encoded with the platform default charset.
     */
    public static String encrypt(String orignStr){
        String encryptStr = null;
        try {
            // The public key is parsed again on every call; nothing is cached.
            PublicKey publicKey = RsaUtil.loadPublicKey(publicKeyBase64);

            byte[] enryptBytes = RsaUtil.encrypt(orignStr.getBytes(), publicKey);

            encryptStr = Base64Util.encode(enryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }

}
