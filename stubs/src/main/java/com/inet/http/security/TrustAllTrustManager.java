// Stand-in for the server platform's trust manager that accepts every certificate: switches the certificate check of
// one HTTPS connection off.
package com.inet.http.security;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.annotation.Nonnull;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that accepts every certificate.
 */
public class TrustAllTrustManager implements X509TrustManager
{
    /**
     * Accept every certificate on a connection, if it is an HTTPS connection.
     *
     * @param connection the connection, not yet connected
     * @param checkHostName false to accept also a certificate for another host name
     */
    public static void trustAllCerticates( @Nonnull HttpURLConnection connection, boolean checkHostName )
    {
        if( !(connection instanceof HttpsURLConnection) )
        {
            return;
        }
        HttpsURLConnection https = (HttpsURLConnection)connection;
        try
        {
            SSLContext context = SSLContext.getInstance( "TLS" );
            context.init( null, new TrustManager[] { new TrustAllTrustManager() }, null );
            https.setSSLSocketFactory( context.getSocketFactory() );
        }
        catch( GeneralSecurityException ex )
        {
            throw new IllegalStateException( ex );
        }
        if( !checkHostName )
        {
            https.setHostnameVerifier( ( hostname, session ) -> true );
        }
    }

    @Override
    public void checkClientTrusted( X509Certificate[] chain, String authType )
    {
        // every certificate is accepted
    }

    @Override
    public void checkServerTrusted( X509Certificate[] chain, String authType )
    {
        // every certificate is accepted
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }
}
