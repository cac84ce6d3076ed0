/*
 * Logs each hostname to standard output, then returns whatever the platform's default
 * HttpsURLConnection hostname verifier decides for that host and session; that verifier is
 * captured once, when the class loads.
 */
package com.cyrelio.sdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    @Override
    public boolean verify(String hostname, SSLSession session) {
        System.out.println("verify hostname " + hostname);
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
