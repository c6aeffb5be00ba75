package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateTrustDecider.CertificateProblem;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An X509TrustManager that delegates the certificate check to another trust manager. If the delegate fails it asks a
 * {@link CertificateTrustDecider} if the certificate should be trusted.
 */
public class DelegatingTrustManager implements X509TrustManager
{
    private final X509TrustManager delegate;

    private final CertificateTrustDecider trustDecider;

    /**
     * @param x509tm the trust manager to delegate to
     * @param decider decides about certificates that the delegate rejects
     */
    public DelegatingTrustManager( X509TrustManager x509tm, CertificateTrustDecider decider )
    {
        delegate = x509tm;
        trustDecider = decider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientTrusted( X509Certificate[] certs, String authType )
                    throws CertificateException
    {
        try
        {
            delegate.checkClientTrusted( certs, authType );
        }
        catch( CertificateException e )
        {
            // The delegate's exception is rethrown only when the decider refuses, so that is the
            // only case where the connection fails.
            if( !trustDecider.isTrusted( certs, toProblem( e ) ) )
            {
                throw e;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted( X509Certificate[] certs, String authType )
                    throws CertificateException
    {
        try
        {
            delegate.checkServerTrusted( certs, authType );
        }
        catch( CertificateException e )
        {
            if( !trustDecider.isTrusted( certs, toProblem( e ) ) )
            {
                throw e;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return delegate.getAcceptedIssuers();
    }

    /**
     * @param e the exception of the delegate
     * @return the matching problem
     */
    private CertificateProblem toProblem( CertificateException e )
    {
        if( e instanceof CertificateExpiredException )
        {
            return CertificateProblem.expired;
        }
        else if( e instanceof CertificateNotYetValidException )
        {
            return CertificateProblem.notyetvalid;
        }
        return CertificateProblem.invalid;
    }

}
