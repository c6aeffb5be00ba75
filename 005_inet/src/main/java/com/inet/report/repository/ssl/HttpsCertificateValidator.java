package com.inet.report.repository.ssl;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Check a https connection for the correct certificate.
 *
 */
public class HttpsCertificateValidator {

    private SSLSocketFactory socketFactory;

    private CertificateHostnameVerifier hostnameVerifier;

    /**
     * Constructor.
     *
     * @param acceptor acceptor
     * @throws Throwable if the SSL context can not be created
     */
    public HttpsCertificateValidator(CertificateAcceptor acceptor) throws Throwable {
        // The verifier and the trust manager share one acceptor, so answers given for one apply to
        // the other.
        hostnameVerifier = new CertificateHostnameVerifier(acceptor);
        // Initializing with a null KeyStore makes the factory use the platform's default trust
        // store.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore)null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Only the first X509TrustManager is wrapped. If there is none, socketFactory stays null.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                X509TrustManager defaultX509TrustManager = (X509TrustManager)trustManager;
                // with this own implementation of a trust manager we can activate the certificate acception/rejection dialog
                TrustManager customTrustManager = new AcceptingTrustManager(defaultX509TrustManager, acceptor);
                // Create an ssl socket factory with our own trust manager
                SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
                // Null key managers mean no client certificate is offered. A null SecureRandom
                // selects the default source.
                sslContext.init(null, new TrustManager[] {customTrustManager}, null);
                socketFactory = sslContext.getSocketFactory();
                break;
            }
        }
    }

    /**
     * Gets the SSLSocketFactory
     *
     * @return the SSLSocketFactory
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return socketFactory;
    }

    /**
     * Gets the CertificateHostnameVerifier.
     *
     * @return the CertificateHostnameVerifier.
     */
    public CertificateHostnameVerifier getHostNameVerifier() {
        return hostnameVerifier;
    }

}
