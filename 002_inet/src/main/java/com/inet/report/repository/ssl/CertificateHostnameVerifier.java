package com.inet.report.repository.ssl;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier implementation that uses only information from CertificateDecider to check the validity
 * of a certificate.
 * Be careful with using this class. It leaves hostname mismatches to the decision of the CertificateDecider.
 *
 */
public class CertificateHostnameVerifier implements HostnameVerifier
{
    // delegate to decide about unclean certificates.
    private final CertificateDecider trustDecider;

    /**
     * Creates new CertificateHostnameVerifier
     * 
     * @param trustDecider the delegate to decide about unclean certificates
     */
    public CertificateHostnameVerifier( CertificateDecider trustDecider )
    {
        this.trustDecider = trustDecider;
    }

    /**
     * This implementation forwards all certificates with foreign (!) hostnames to the CertificateDecider.
     * Every CN value of the peer certificate which differs from the hostname must be accepted by the decider.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean verify( String hostname, SSLSession session )
    {
        Certificate[] certificates;
        try
        {
            // Without verified peer certificates there is nothing to compare, so the host is
            // refused.
            certificates = session.getPeerCertificates();
        }
        catch( SSLPeerUnverifiedException ex )
        {
            return false;
        }

        if( certificates != null )
        {
            // Only the first certificate of the chain names the peer; issuing CA certificates
            // are not compared.
            for( Certificate c : certificates )
            {
                if( c instanceof X509Certificate )
                {
                    X509Certificate x509cert = (X509Certificate)c;
                    String[] certNames = extractCommonNames( x509cert );

                    if( certNames == null && !matchesAnyAltName( hostname, x509cert )
                        && !trustDecider.isTrusted( certificates, CertificateDecider.FailureReason.hostname ) )
                    {
                        return false;
                    }
                    if( certNames != null )
                    {
                        for( String certName : certNames )
                        {
                            // This is a case-insensitive match against the CN values, allowing
                            // a leading wildcard label; a DNS alternative name of the host also
                            // matches.
                            if( !matchesName( hostname, certName ) && !matchesAnyAltName( hostname, x509cert ) )
                            {
                                // The decider gets the whole chain, so a remembered decision can
                                // answer repeated mismatches without asking again.
                                boolean allowE = trustDecider.isTrusted( certificates, CertificateDecider.FailureReason.hostname );
                                if( allowE != true )
                                {
                                    return false;
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        // A null chain passes.
        return true;
    }

    private static boolean matchesName( String hostname, String certName )
    {
        if( hostname.equalsIgnoreCase( certName ) )
        {
            return true;
        }
        int dot = hostname.indexOf( '.' );
        return certName.startsWith( "*." ) && dot > 0 && hostname.substring( dot + 1 ).equalsIgnoreCase( certName.substring( 2 ) );
    }

    private boolean matchesAnyAltName( String hostname, X509Certificate crt )
    {
        try
        {
            Collection<List<?>> altNames = crt.getSubjectAlternativeNames();
            if( altNames != null )
            {
                for( List<?> entry : altNames )
                {
                    if( entry.size() >= 2 && Integer.valueOf( 2 ).equals( entry.get( 0 ) ) && entry.get( 1 ) instanceof String
                        && matchesName( hostname, (String)entry.get( 1 ) ) )
                    {
                        return true;
                    }
                }
            }
        }
        catch( CertificateParsingException ex )
        {
            // unreadable alternative names match nothing
        }
        return false;
    }

    /**
     * Gets the CN contents from the given certificate
     * 
     * @param crt
     *            The certificate
     * @return The CN values if available, otherwise <code>null</code>.
     */
    private String[] extractCommonNames( X509Certificate crt )
    {
        LinkedList<String> list = new LinkedList<String>();
        String subject = crt.getSubjectX500Principal().toString();
        // Splits on every comma, and "CN=" anywhere in a token counts. For example, "O=b, CN=a"
        // yields the token " CN=a", and the text after "CN=" is "a".
        StringTokenizer st = new StringTokenizer( subject, "," );
        while( st.hasMoreTokens() )
        {
            String token = st.nextToken();
            int i = token.indexOf( "CN=" );
            if( i >= 0 )
            {
                list.add( token.substring( i + 3 ) );
            }
        }
        if( !list.isEmpty() )
        {
            String[] cns = new String[list.size()];
            list.toArray( cns );
            return cns;
        }
        else
        {
            return null;
        }
    }
}
