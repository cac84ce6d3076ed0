/*
 * Turns strings into Base64 RSA ciphertext and back, using the two key strings held in this class.
 * encrypt loads the public key, turns the text into bytes, hands them to RsaUtil.encrypt and
 * Base64-encodes the result. decrypt runs the same chain in reverse with the private key. Both
 * methods reload their key on every call and keep no other state. On any failure they print the
 * stack trace and return null.
 */
package cn.oblarex.portol.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * String-level wrapper that pairs the embedded key strings with Base64 transport of the
 * ciphertext. The key pair is the project's own (2048-bit), shared with the card-record server.
 */
public class RsaStringCrypto {

    /**
     * Base64 text of a PKCS#8-encoded private key, the form RsaUtil.loadPrivateKey parses.
     */
    static String privateKeyBase64 = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCSS9SlE9fU+x11HbUjGaicwTJTBRilYhLCuUsk6XN2v6vbr/KYDFh1tAEdAMAliZi6pEpa4iVj428ojD4fL14Kzv2tpYAqO5amDIQF0bP9AxHn0ncl/ch4QH2qZtL9PY/RNesDMAkLbC0eDQ7mCgbmrhp+uyWKNhVMXMQtNz9sJtzoJJZw/dFh7F4+SkKdKMBwA+MAEyn8DmxmmM+ma0vIJU/85JAJcY7TsYRUneb/b7f+O2dPKo4ADc9uKUDUJO4BuUFpaiY+qHUabDXfH83EPDwyhmc8kFPvPbpcELcYU4qwpVsJLkC5KAYnedXGf/5tRxpME698BcSxQhM/XHwMRfIPNZKPfeGOESyAlj4akKImpLRawaiZLLjNPayCXJpxV31z4S12hCrZInqV7rubS/HW/G9KGnZPRD+ujQcLK35yLRDjht14ykUne2fZrdI7JFAfyCnX7Uq0qYvDy2Uq8f6wBU6u9lhuiRbm01U4Q5+DqO7+jk+V5OGNfAL+uW4J45FmzpKi9wTrb2jCYqA8TEja/HXde4HeORRgKk5LrehAjd3k+zoKPxGb4BxeNdxy+ZkokW8W6HmogLiWYIq9MTYbp/Bk5xfPt8VmEwq4OueTSS9waEdj4NAhm48UCrr4VEj7XKkrRy97c1Mv/hutkLJiceiH3TM7JZbCSvI9GN3oe6mU4qHAbHWZgIPPIkZucHgCOKnU2O4IpCH/UHXAF+8n68dyK7w6kbWAoLA2y1VUP7U6YKm2oIzZf0G54GgQrasxapf3taM0/Zsxi6Ch/LT02TEBryEDZnPkMo+ZIhfv4uvarhXcmROlxhnYWOpxMKbPRygwMhiaOAexe7nakeDU+A3tGJxFQ+poPDXIhFA0QrOSov2zGfdRcd5HzZ3BsIOoNDzq5lwfyke7CV1Pw71huaVHDJT6FoZJvBclMc4XVyrmWXL1+PB0slwxFSavbZ8ebL8yShvwgYF2CLCwOIRjOcVxHVyBaY+DCYp0ai+Y9JcC/eJ/mx0tpxZJOXRCerAknBk07t1KMNwTkXpmUtSHbCM/JVTqTFT04RZra1EHo0TXIUaQNQSdDEBr5mY7Kq2HMbZXq9D1DHRjXdLRLPOqd/DorgjR/4OI6/zty5ZweJsCLGfKJ7IoXFtib9+TdB5Z4oJzDq+pdF9UxyGWm09SxiY/rI1DMiJvsHhUQHPHKRgQG3sp25mhLdqSWbBnPiEXMmMVCTnA0XJWL9EWxUKVi/BGu3y/46gKGPh+O/PvUsp2bSHusOvlvbRmbk5odBWbnBrU5o7YI5PCmdR4dVVQJh+riY9FK/kmEHE0YgP6t10MeZZPLkJeLprD7m+Vm3bXzuckK3QD/ydhs27l2JDt5hBKvJSfFnieMTQpWOwKZ81R6RnMnLYIowntuqwbl6PFN2ZkhN+72rmRhy0Fpf1qqN6Vuu0BiVFHFMzKxoDz16xjsc7izmwxyIzdekSt4hKFGC7ankRc31xb3tGMG0kNreHs/VytBsDbS/86Xd2I3VoKa/Dn8cbEeESMjFA8h8q6PEUXt5EukC7HGc0pokdQbdXWDNjeOy1=";
    /**
     * Base64 text of an X.509-encoded public key, the form RsaUtil.loadPublicKey expects. It must
     * pair with the private key above for a round trip to succeed.
     */
    static String publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkkvUpRPX1PsddR21IxmonMEyUwUYpWGxBL2KKOAFtpvXW6/1UWD4d2zyHDxjo5Fn+7wq29LFZ9PdccB+HxefS4atMok2LjObKwDDGeWgPBsRadMp7f3mujTvZFpVtSA/zyqbikmJAmwN7lDPcxM6WrbZ/s8kixKijUyia1INJyrJbQhyIv3Ga9Tvfi4SrySE21fjS0bMORn5omkfqHt5iRi/99TDCLVukoUw027r/6OJ/i+7TV3vV2JuXC0mWAweQLEx3bMk/rjDbLgipFedB103bKKa/XWSKA3ZHRx3w0PLMbVXDTJifQ0CqXMEhJv/cFoIDjfPN2LyKDcyP0mYCwIDAQAB";

    public static String decrypt(String encoded){
        String str = null;
        try {
            PrivateKey privateKey = RsaUtil.loadPrivateKey(privateKeyBase64);
            byte[] resultbyte = Base64Util.decode(encoded);
            byte[] result = RsaUtil.decrypt(resultbyte, privateKey);
            // Bytes become text with the platform default charset, so the round trip holds only
            // where the encrypting side used the same charset.
            str = new String(result);
        } catch (Exception e) {
            // Any failure, including null or malformed input, is swallowed here and the method
            // returns null.
            e.printStackTrace();
        }
        return str;
    }


    public static String encrypt(String orignStr){
        String encryptStr = null;
        try {
            PublicKey publicKey = RsaUtil.loadPublicKey(publicKeyBase64);

            // getBytes uses the platform default charset. A null orignStr throws here; the
            // exception is caught below and the method returns null.
            byte[] enryptBytes = RsaUtil.encrypt(orignStr.getBytes(), publicKey);

            encryptStr = Base64Util.encode(enryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }

}
