package com.inet.report.repository.ssl;

import java.security.cert.Certificate;

/**
 * Decides whether certificates that failed the default checks are trusted anyway, for example by asking the user.
 */
public interface CertificateDecider
{
    /**
     * The reason why the certificates are not trusted; it chooses which labels are highlighted.
     */
    public enum FailureReason
    {
        /**
         * One constant for each check that can fail. The decider gets it together with the whole
         * chain.
         */
        hostname, invalid, expired, notyetvalid;
    }

    /**
     * Decide about certificates that failed the default checks.
     *
     * @param certificates the certificate chain
     * @param reason why the certificates failed
     * @return true if the certificates are trusted
     */
    public boolean isTrusted( Certificate[] certificates, FailureReason reason );
}
