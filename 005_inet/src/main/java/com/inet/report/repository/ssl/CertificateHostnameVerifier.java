package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateTrustDecider.CertificateProblem;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Verifies the host name against the common names of the peer certificates and asks a
 * {@link CertificateTrustDecider} on a mismatch.
 */
public class CertificateHostnameVerifier implements HostnameVerifier
{

    private final CertificateTrustDecider trustDecider;

    public CertificateHostnameVerifier( CertificateTrustDecider decider )
    {
        trustDecider = decider;
    }

    /**
     * Returns false when the peer is unverified. Otherwise it asks the decider when no CN of the
     * peer's own certificate matches the host name, and a refusal returns false.
     */
    @Override
    public boolean verify( String urlHostName, SSLSession session )
    {
        Certificate[] certs = null;
        try
        {
            certs = session.getPeerCertificates();
        }
        catch( SSLPeerUnverifiedException e1 )
        {
            return false;
        }

        // If there are no certificates, the host name is accepted without asking the decider.
        if( certs != null && certs.length > 0 )
        {
            // The first certificate is the peer's own; the others belong to its CA chain.
            Certificate certificate = certs[0];
            if( certificate instanceof X509Certificate )
            {
                X509Certificate x509 = (X509Certificate)certificate;

                String[] commonNames = getCommonNames( x509 );
                boolean matches = false;
                if( commonNames != null )
                {
                    for( String cn : commonNames )
                    {
                        // The comparison ignores case and allows a leading wildcard label;
                        // the subject alternative names are not read.
                        if( hostMatches( urlHostName, cn ) )
                        {
                            matches = true;
                        }
                    }
                }
                if( !matches && !trustDecider.isTrusted( certs, CertificateProblem.hostname ) )
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares the host with a CN, ignoring case; a CN "*.b.c" covers one label before ".b.c".
     */
    private static boolean hostMatches( String host, String cn )
    {
        if( cn.startsWith( "*." ) )
        {
            int dot = host.indexOf( '.' );
            return dot > 0 && host.substring( dot ).equalsIgnoreCase( cn.substring( 1 ) );
        }
        return host.equalsIgnoreCase( cn );
    }

    /**
     * Collects the text after "CN=" in each comma-separated part. For "CN=a.b, O=x" the result is
     * ["a.b"]. Returns null, not an empty array, when there is none.
     */
    private String[] getCommonNames( X509Certificate x509 )
    {

        LinkedList<String> commonNames = new LinkedList<String>();

        String subjectInfo = x509.getSubjectX500Principal().toString();
        StringTokenizer st = new StringTokenizer( subjectInfo, "," );
        while( st.hasMoreTokens() )
        {
            String part = st.nextToken();
            int commonNameStart = part.indexOf( "CN=" );
            if( commonNameStart >= 0 )
            {
                String commonName = part.substring( commonNameStart + 3 );
                commonNames.add( commonName );
            }
        }

        if( !commonNames.isEmpty() )
        {
            String[] names = new String[commonNames.size()];
            commonNames.toArray( names );
            return names;
        }
        return null;
    }
}
