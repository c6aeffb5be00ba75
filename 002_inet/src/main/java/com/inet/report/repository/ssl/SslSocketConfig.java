package com.inet.report.repository.ssl;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Config with a socket factory and a hostname verifier which ask a CertificateDecider about untrusted certificates.
 * 
 */
public class SslSocketConfig
{

    private SSLSocketFactory socketFactory;

    private CertificateHostnameVerifier hostnameVerifier;

    /**
     * Create Instance
     * @param trustDecider the delegate to decide about untrusted certificates
     * @throws Throwable if the SSL context can't be created
     */
    public SslSocketConfig( CertificateDecider trustDecider ) throws Throwable
    {
        // The same decider handles both hostname mismatches and failed chain checks.
        hostnameVerifier = new CertificateHostnameVerifier( trustDecider );

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        // A null KeyStore makes the factory use the default trust store of the JRE.
        trustManagerFactory.init( (KeyStore)null );
        // Only the first X509TrustManager is wrapped. If there is none, socketFactory stays null.
        for( TrustManager trustManager : trustManagerFactory.getTrustManagers() )
        {
            if( trustManager instanceof X509TrustManager )
            {
                X509TrustManager origTm = (X509TrustManager)trustManager;

                // Requires the SunJSSE provider, otherwise getInstance throws and the constructor
                // fails.
                SSLContext sc = SSLContext.getInstance( "SSL", "SunJSSE" );

                DelegatingTrustManager dlgTm = new DelegatingTrustManager( origTm, trustDecider );
                // With null key managers no client certificate is offered; with a null
                // SecureRandom the default source is used.
                sc.init( null, new TrustManager[]{dlgTm}, null );

                socketFactory = sc.getSocketFactory();

                break;
            }
        }
    }

    /**
     * @return the socket factory
     */
    public SSLSocketFactory getSocketFactory()
    {
        return socketFactory;
    }

    /**
     * @return the hostname verifier
     */
    public CertificateHostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }

}
