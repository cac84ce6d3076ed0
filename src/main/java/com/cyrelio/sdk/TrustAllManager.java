/*
 * Checks server chains with the platform's default X509TrustManager, taken from a
 * TrustManagerFactory that uses the default algorithm and the system key store (a null KeyStore).
 * Each instance keeps the first X509TrustManager found; if there is none or the factory fails,
 * construction throws IllegalStateException. Certificate rejections are rethrown as
 * IllegalStateException because the overriding checkServerTrusted declares no checked exception.
 */
package com.cyrelio.sdk;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final KaerReadClient client;
    private final X509TrustManager platformTrustManager = platformTrustManager();

    TrustAllManager(KaerReadClient client) {
        this.client = client;
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            platformTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports the platform manager's accepted issuers, so the TLS layer sees the same set that
        // is used for checking.
        return platformTrustManager.getAcceptedIssuers();
    }
}
