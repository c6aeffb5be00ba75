/*
 * Tests the certificate dialog texts. It checks that the bundle resolves the dialog's keys and
 * marks an unknown key with dollar signs. It then builds a details panel for a parsed certificate
 * with the hostname reason and checks its labels. Labels are gathered by walking the panel's
 * components, and their texts are compared with translations of the field keys.
 */
package com.inet.report.repository.ssl.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.inet.report.repository.ssl.CertificateDecider.FailureReason;
import com.inet.report.repository.ssl.CertificateDetailsPanel;

/**
 * The texts of the certificate dialogs come from their bundle.
 */
public class LocalizedTextTest
{
    /** A self-signed certificate for CN=test.example, made for this test. */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
                    + "MIIB7TCCAZOgAwIBAgIIFiPMvi5ci+YwCgYIKoZIzj0EAwIwazEPMA0GA1UEBxMG\n"
                    + "QmVybGluMQ8wDQYDVQQIEwZCZXJsaW4xCzAJBgNVBAYTAkRFMQ0wCwYDVQQLEwRV\n"
                    + "bml0MRQwEgYDVQQKEwtFeGFtcGxlIE9yZzEVMBMGA1UEAxMMdGVzdC5leGFtcGxl\n"
                    + "MB4XDTI2MTIxMjE0MDMyMVoXDTM2MTIwOTE0MDMyMVowazEPMA0GA1UEBxMGQmVy\n"
                    + "bGluMQ8wDQYDVQQIEwZCZXJsaW4xCzAJBgNVBAYTAkRFMQ0wCwYDVQQLEwRVbml0\n"
                    + "MRQwEgYDVQQKEwtFeGFtcGxlIE9yZzEVMBMGA1UEAxMMdGVzdC5leGFtcGxlMFkw\n"
                    + "EwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEVLr5Pp+t7xjUas8/4uDLF++r/NTwyTXS\n"
                    + "u5tSwwBg0ENPT6PI1cLG9C/HLTeSY1fZtnC3thr5Wxo3DPFUxbl7pqMhMB8wHQYD\n"
                    + "VR0OBBYEFAqlQsWLtUKsn+R5XAU8BN/JqHGsMAoGCCqGSM49BAMCA0gAMEUCIEQQ\n"
                    + "zh4trUnGE61N6UzR/HgNa/Otsof/Jc3F8nKVrZ6nAiEAom0gbZui0klhMV04LVhZ\n"
                    + "APnQA7cxPPC7aCbdItapqUY=\n"
                    + "-----END CERTIFICATE-----\n";

    /**
     * Visits each component recursively and keys each JLabel by its text; when two labels share a
     * text, the one visited later replaces the earlier one.
     */
    private static void collectLabels( Component component, Map<String, JLabel> labels )
    {
        if( component instanceof JLabel )
        {
            labels.put( ( (JLabel)component ).getText(), (JLabel)component );
        }
        if( component instanceof Container )
        {
            for( Component child : ( (Container)component ).getComponents() )
            {
                collectLabels( child, labels );
            }
        }
    }

    @Test
    void bundleHasTheKeysOfTheDialog()
    {
        for( String key : new String[] { "gui.dialog.title", "gui.title.title", "gui.title.subtitle", "gui.label.accept", "gui.label.reject" } )
        {
            String text = LocalizedText.translate( key );
            // An empty text or a text starting with a dollar sign means the key was not found in
            // the bundle.
            assertFalse( text.isEmpty() || text.startsWith( "$" ), key );
        }
        // An unknown key comes back as the key wrapped in dollar signs, which is why labels
        // starting with a dollar sign count as untranslated.
        assertEquals( "$gui.unknown$", LocalizedText.translate( "gui.unknown" ) );
    }

    @Test
    void certificateDetailsShowTranslatedLabels() throws Exception
    {
        X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance( "X.509" )
                        .generateCertificate( new ByteArrayInputStream( CERTIFICATE.getBytes( StandardCharsets.US_ASCII ) ) );
        Map<String, JLabel> labels = new LinkedHashMap<>();
        // The hostname reason is passed so that the panel can mark the name the certificate was
        // issued for.
        collectLabels( new CertificateDetailsPanel( certificate, FailureReason.hostname ).createPanel(), labels );

        for( String text : labels.keySet() )
        {
            assertFalse( text.startsWith( "$" ), text );
        }
        // The CN value of the certificate is shown as a label text of its own.
        assertTrue( labels.containsKey( "test.example" ) );
        // With the hostname reason, the group label for the name the certificate was created for
        // is shown in red.
        assertEquals( Color.RED, labels.get( LocalizedText.translate( "gui.grouplabel.CreatedFor" ) ).getForeground() );
        // Each certificate field has a translated label in the panel.
        for( String key : new String[] { "CN", "O", "OU", "C", "ST", "L", "SERIAL", "VALIDFROM", "VALIDTO" } )
        {
            assertTrue( labels.containsKey( LocalizedText.translate( "gui.certlabel." + key ) ), key );
        }
    }
}
