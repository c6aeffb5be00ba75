/*
 * Contract for asking whether certificates with a given problem kind should still be trusted.
 */
package com.inet.report.repository.ssl;

import java.security.cert.Certificate;

public interface CertificateTrustDecider
{
    public enum CertificateProblem
    {
        hostname, invalid, expired, notyetvalid;
    }

    public boolean isTrusted( Certificate[] certs, CertificateProblem problem );
}
