package com.inet.report.repository.ssl;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Create SSL connection objects for the Repository Connection. Certificates that the default trust manager rejects
 * or host names that do not match are passed to a {@link CertificateDecider}.
 */
public class SslConnectionFactory
{

    private SSLSocketFactory socketFactory;

    private CertificateHostnameVerifier hostnameVerifier;

    /**
     * Create the connection objects.
     * 
     * @param decider decides about certificates that fail the default checks
     */
    public SslConnectionFactory( CertificateDecider decider ) throws Throwable
    {
        hostnameVerifier = new CertificateHostnameVerifier( decider );

        TrustManagerFactory tmf =
            TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        // A null KeyStore makes the factory use the JVM's default trust store.
        tmf.init( (KeyStore)null );

        // Only the first X509TrustManager is wrapped. If there is none, socketFactory stays null.
        for( TrustManager tm : tmf.getTrustManagers() )
        {
            if( tm instanceof X509TrustManager )
            {
                X509TrustManager x509tm = (X509TrustManager)tm;
                SSLContext sslContext = SSLContext.getInstance( "SSL", "SunJSSE" );
                sslContext.init( null,
                                 new TrustManager[] {
                                 new DelegatingTrustManager( x509tm, decider )
                                 },
                                 null );
                socketFactory = sslContext.getSocketFactory();
                break;
            }
        }
    }

    /**
     * @return the socketFactory
     */
    public SSLSocketFactory getSocketFactory()
    {
        return socketFactory;
    }

    /**
     * @return the hostnameVerifier
     */
    public CertificateHostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }
}
