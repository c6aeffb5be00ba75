/*
 * Tests the hostname verifier, built with a decider that records each reason it is asked about and
 * always refuses. The SSL sessions are dynamic proxies that only answer the peer certificate
 * chain. A name found in the peer's own certificate is accepted with nothing recorded. A host that
 * appears in no certificate reaches the decider, and because the decider refuses, verify returns
 * false.
 */
package com.inet.report.repository.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.Test;

/**
 * The host name of a connection is compared with the names of the peer's own certificate; only a mismatch goes to
 * the decider.
 */
public class CertificateHostnameVerifierTest
{
    /** A self-signed certificate for CN=Example CA, made for this test. */
    private static final String CA = "-----BEGIN CERTIFICATE-----\n"
                    + "MIIBQDCB6KADAgECAgkA+TInJLV/7i0wCgYIKoZIzj0EAwIwFTETMBEGA1UEAxMK\n"
                    + "RXhhbXBsZSBDQTAeFw0yNjEyMTQwNjIzNDJaFw0zNjEyMTEwNjIzNDJaMBUxEzAR\n"
                    + "BgNVBAMTCkV4YW1wbGUgQ0EwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATCuC77\n"
                    + "DzAnh1raAYzUFR/LGJ69tRdshGKCmo1i/BNioxk/B8ni0dzNN0wgs90UYaTQYOfB\n"
                    + "U7orvy5YtBW8wqtJoyEwHzAdBgNVHQ4EFgQU8xFn6b5aZFnTpbuk9MHF4gKaRNYw\n"
                    + "CgYIKoZIzj0EAwIDRwAwRAIgDFGOeKWwdTw20QY0hz+gMtp37aJbve6z+CahHejI\n"
                    + "0+0CICvIqqjIjwcgqYGV7WptT2fM8iBIdwChB3N4klROXh8E\n"
                    + "-----END CERTIFICATE-----\n";

    /** A self-signed certificate for CN=host.example, made for this test. */
    private static final String HOST = "-----BEGIN CERTIFICATE-----\n"
                    + "MIIBRTCB7KADAgECAgkA6DiPXZ/KtwIwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAxMM\n"
                    + "aG9zdC5leGFtcGxlMB4XDTI2MTIxNDA2MjM0NFoXDTM2MTIxMTA2MjM0NFowFzEV\n"
                    + "MBMGA1UEAxMMaG9zdC5leGFtcGxlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE\n"
                    + "QtdlOb/Ndj2ZOwFq38wkjSneXAYGgo9J9vlWrXL3c+inwUpOGXk/Oo5nuw3WvYs1\n"
                    + "h+481mlF9Hw/4nuaS7JQ86MhMB8wHQYDVR0OBBYEFI0GgYEPLgviK/2q97cBJczL\n"
                    + "qfwDMAoGCCqGSM49BAMCA0gAMEUCIQCjeS9sy08ygCnGPNEnwJiWwGrsoqMvFhE0\n"
                    + "bITZ1k4jxAIgA5e1nbw/kgvxiWJQJY6ug5lJWFvSuFqKuwEGvdiX6bw=\n"
                    + "-----END CERTIFICATE-----\n";

    /** A self-signed certificate for O=Example Org, without a CN, with the DNS alternative name host.example. */
    private static final String NO_CN = "-----BEGIN CERTIFICATE-----\n"
                    + "MIIBXjCCAQOgAwIBAgIJAMdIKNafyNvYMAoGCCqGSM49BAMCMBYxFDASBgNVBAoT\n"
                    + "C0V4YW1wbGUgT3JnMB4XDTI2MTIxNDA2MjM0M1oXDTM2MTIxMTA2MjM0M1owFjEU\n"
                    + "MBIGA1UEChMLRXhhbXBsZSBPcmcwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQb\n"
                    + "i+KjIilA2Sbt/NFL8qjbsDajFqd1oeXIKgOYcwq4qEY274SHO0xOdPlHZ7nI5zTQ\n"
                    + "Yzbr7bsVrXLZfDmPHL6NozowODAdBgNVHQ4EFgQU9EjjPIFsJHnT+FbiQ3NT6SZb\n"
                    + "c3owFwYDVR0RBBAwDoIMaG9zdC5leGFtcGxlMAoGCCqGSM49BAMCA0kAMEYCIQDD\n"
                    + "hlFQEpvZX7gHN99k17mnLBCxGCu791R88HSUygI93gIhAMIQkEHerz1Tb0mJPg/E\n"
                    + "6MQZk0IJ5unW0AdYdDyFFA/g\n"
                    + "-----END CERTIFICATE-----\n";

    /**
     * Records the reason names in call order; JUnit creates a new test instance for each test
     * method, so the list starts empty every time.
     */
    private final List<String> asked = new ArrayList<>();

    /**
     * The decider refuses every time, so any verify call that reaches it returns false; the asked
     * list shows whether it was reached.
     */
    private final CertificateHostnameVerifier verifier = new CertificateHostnameVerifier( ( certificates, reason ) -> {
        asked.add( reason.name() );
        return false;
    } );

    @Test
    void acceptsTheHostOfThePeerCertificateWithoutAsking() throws Exception
    {
        assertTrue( verifier.verify( "host.example", session( HOST, CA ) ) );
        // The mixed-case host is also accepted, so the name comparison ignores case.
        assertTrue( verifier.verify( "Host.Example", session( HOST, CA ) ) );
        // This certificate has no CN, so the only name it can match is its DNS alternative name.
        assertTrue( verifier.verify( "host.example", session( NO_CN, CA ) ) );
        assertEquals( List.of(), asked );
    }

    @Test
    void asksAboutAnotherHost() throws Exception
    {
        // The chains hold only the peer certificate, without the CA.
        assertFalse( verifier.verify( "other.example", session( HOST ) ) );
        assertFalse( verifier.verify( "other.example", session( NO_CN ) ) );
        // Each mismatch asks the decider once, with the reason named hostname.
        assertEquals( List.of( "hostname", "hostname" ), asked );
    }

    /** A session whose peer sends the given certificates, the peer's own first. */
    private static SSLSession session( String... pems ) throws Exception
    {
        // Parses each PEM text in order, so the chain keeps the order of the arguments.
        CertificateFactory factory = CertificateFactory.getInstance( "X.509" );
        Certificate[] chain = new Certificate[pems.length];
        for( int i = 0; i < pems.length; i++ )
        {
            chain[i] = factory.generateCertificate( new ByteArrayInputStream( pems[i].getBytes( StandardCharsets.US_ASCII ) ) );
        }
        // Any method other than getPeerCertificates throws UnsupportedOperationException, so the
        // test fails if the verifier needs anything else from the session.
        return (SSLSession)Proxy.newProxyInstance( SSLSession.class.getClassLoader(), new Class<?>[] { SSLSession.class },
                                                   ( proxy, method, args ) -> {
                                                       if( method.getName().equals( "getPeerCertificates" ) )
                                                       {
                                                           return chain;
                                                       }
                                                       throw new UnsupportedOperationException( method.getName() );
                                                   } );
    }
}
