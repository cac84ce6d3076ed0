// Stand-in for the payment library's request signer: RSA (SHA1withRSA) with a Base64 PKCS#8 key.
package com.newland.jsums.paylib.utils;

import android.util.Base64;

import com.newland.jsums.paylib.model.ConsumeRequest;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

public class SignUtils {

    /** Signs the non-empty fields as k=v&… sorted by name; null when the key can't be read. */
    public static String signData(String privateKeyBase64, ConsumeRequest request) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> field : request.signedFields().entrySet()) {
            if (field.getValue() != null && field.getValue().length() > 0) {
                if (content.length() > 0) {
                    content.append('&');
                }
                content.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64, Base64.NO_WRAP)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
