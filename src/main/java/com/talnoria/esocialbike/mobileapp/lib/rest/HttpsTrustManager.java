/*
 * Sets process-wide HTTPS defaults for HttpsURLConnection: a hostname verifier and an SSL socket
 * factory whose trust manager is this class. Each trust check is forwarded to the platform's
 * default X509 trust manager, which every instance loads once from the system key store. When no
 * such manager is found, the checks fail with a CertificateException. allowAllSSL builds one
 * shared TrustManager array lazily and reuses it on later calls, so certificate and hostname
 * decisions stay with the platform components.
 */
package com.talnoria.esocialbike.mobileapp.lib.rest;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager {

    /**
     * Empty fallback returned by getAcceptedIssuers when no platform trust manager was loaded.
     */
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};
    private static TrustManager[] trustManagers;
    /**
     * Captured when the class loads, before allowAllSSL replaces the default. The wrapper
     * installed there therefore delegates to the earlier verifier and not to itself.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Null when loadPlatformTrustManager found no X509 manager or hit an exception; each check
     * method tests for this.
     */
    private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // Returns the first X509 manager the factory offers; null is returned if there is
            // none.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            TalnoriaLogger.logError("HttpsTrustManager", "exception occured:", e);
        }
        return null;
    }

    public static void allowAllSSL() {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return platformHostnameVerifier.verify(hostname, session);
            }
        });

        SSLContext context = null;

        // Created on the first call and kept, so repeated calls install the same trust manager
        // instance.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new HttpsTrustManager()};
        }

        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            TalnoriaLogger.logError("HttpsTrustManager", "exception occured:", e);
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    /**
     * Uses the first certificate's key algorithm as authType. A null or empty array throws a
     * RuntimeException inside the try, which, like a rejected chain, yields false.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        try {
            checkClientTrusted(cert, cert[0].getPublicKey().getAlgorithm());
            return true;
        } catch (CertificateException | RuntimeException e) {
            return false;
        }
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        try {
            checkServerTrusted(cert, cert[0].getPublicKey().getAlgorithm());
            return true;
        } catch (CertificateException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Delegates when possible; otherwise it reports no accepted issuers.
        return platformTrustManager != null ? platformTrustManager.getAcceptedIssuers() : acceptedIssuers;
    }
}
