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
     * Returns false when the peer is unverified. Otherwise it asks the decider for each CN that
     * differs from the host name, and the first refusal returns false.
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

        // If there are no certificates, or none has a CN, the host name is accepted without asking
        // the decider.
        if( certs != null )
        {
            for( Certificate certificate : certs )
            {
                if( certificate instanceof X509Certificate )
                {
                    X509Certificate x509 = (X509Certificate)certificate;

                    String[] commonNames = getCommonNames( x509 );
                    if( commonNames != null )
                    {
                        for( String cn : commonNames )
                        {
                            // The comparison is exact and case-sensitive, with no wildcard
                            // matching; the subject alternative names are not read.
                            if( !urlHostName.equals( cn ) )
                            {
                                if( !trustDecider.isTrusted( certs, CertificateProblem.hostname ) )
                                {
                                    return false;
                                }

                            }
                        }
                    }
                }
            }
        }
        return true;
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
