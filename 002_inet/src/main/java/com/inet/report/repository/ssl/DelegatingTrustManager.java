package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateDecider.FailureReason;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Class to wrap an existing TrustManager. When the delegate accepts a certificate, then all is ok. Otherwise
 * the decider was asked for an decision.
 *
 */
public class DelegatingTrustManager implements X509TrustManager
{
    private final X509TrustManager delegate;

    private final CertificateDecider decider;

    /**
     * Creates new DelegatingTrustManager
     * 
     * 
     * @param delegate the delegate
     * @param decider the decider
     */
    public DelegatingTrustManager( X509TrustManager delegate, CertificateDecider decider )
    {
        this.delegate = delegate;
        this.decider = decider;
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkClientTrusted( X509Certificate[] certs, String authtype ) throws CertificateException
    {
        try
        {
            // Only a CertificateException reaches the decider; other exceptions propagate
            // unchanged.
            delegate.checkClientTrusted( certs, authtype );
        }
        catch( CertificateException e )
        {
            FailureReason reason = classifyFailure( e );
            if( !decider.isTrusted( certs, reason ) )
            {
                // Rethrows the original exception, so a refused chain fails with the cause given
                // by the wrapped manager.
                throw e;
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkServerTrusted( X509Certificate[] certs, String authtype ) throws CertificateException
    {
        try
        {
            delegate.checkServerTrusted( certs, authtype );
        }
        catch( CertificateException e )
        {
            FailureReason reason = classifyFailure( e );
            if( !decider.isTrusted( certs, reason ) )
            {
                throw e;
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // The issuer list comes only from the wrapped manager; certificates the user accepted are
        // not added.
        return delegate.getAcceptedIssuers();
    }

    /**
     * Classify the given {@code CertificateException} into a fine grained reason.
     * @param e the given exception
     * @return the reason of the problem
     */
    private FailureReason classifyFailure( CertificateException e )
    {
        // Expired and not-yet-valid are told apart so the details panel highlights the matching
        // date. Every other CertificateException becomes invalid, which highlights the issuer
        // group.
        if( e instanceof CertificateExpiredException )
        {
            return FailureReason.expired;
        }
        if( e instanceof CertificateNotYetValidException )
        {
            return FailureReason.notyetvalid;
        }

        // fallback
        return FailureReason.invalid;
    }

}
