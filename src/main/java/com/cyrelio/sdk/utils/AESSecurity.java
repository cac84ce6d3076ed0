package com.cyrelio.sdk.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) of the cloud messages in mode 6891: Base64 text, key text as its bytes. */
public class AESSecurity {
    public static String decrypt(String base64, String key) throws IOException {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64.trim()), key), StandardCharsets.UTF_8);
    }

    public static String encrypt(String text, String key) throws IOException {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    private static byte[] run(int mode, byte[] data, String key) throws IOException {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IOException("AES: " + e.getMessage(), e);
        }
    }
}
