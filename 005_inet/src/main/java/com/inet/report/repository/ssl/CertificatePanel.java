/*
 * Turns one X509 certificate into a Swing panel with three labelled groups: the subject, the
 * issuer and the validity period. The constructor parses the subject and issuer distinguished
 * names into Properties by turning each comma into a line break and loading the result as
 * key=value lines, then adds the serial number and the two validity dates. createPanel lays these
 * out through buildContent and addGroup in a two-column grid, and applyHighlight colours labels
 * red according to the problem passed in.
 */
package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateTrustDecider.CertificateProblem;
import com.inet.report.repository.ssl.i18n.ResourceTranslator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Built by CertificateAcceptanceDialog once per certificate; each createPanel call builds a new
 * panel from the same parsed data.
 */
public class CertificatePanel
{

    /**
     * Issuer attributes keyed by their short names such as CN or O, as loaded from the issuer DN.
     */
    private final Properties issuer;

    private final Properties subject;

    /**
     * Holds only VALIDFROM and VALIDTO, as Date objects rather than strings.
     */
    private final Properties validity;

    private final CertificateProblem problem;

    /**
     * @param x509 the certificate to show
     * @param problem the problem to highlight
     */
    public CertificatePanel( X509Certificate x509, CertificateProblem problem )
    {
        this.problem = problem;
        // Example: "CN=host, O=Org, C=DE" becomes three lines that load reads as CN=host, O=Org
        // and C=DE; the space after each comma is dropped because load skips leading whitespace on
        // a line.
        String issuerCertifier = x509.getIssuerDN().getName().replace( ",", "\n" );
        issuer = new Properties();
        try
        {
            issuer.load( new ByteArrayInputStream( issuerCertifier.getBytes() ) );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        String creator = x509.getSubjectDN().getName().replace( ",", "\n" );
        subject = new Properties();
        try
        {
            subject.load( new ByteArrayInputStream( creator.getBytes() ) );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        // Stored as a BigInteger; addGroup reads values with get and shows them through toString,
        // so non-string values work.
        subject.put( "SERIAL", x509.getSerialNumber() );

        validity = new Properties();
        validity.put( "VALIDFROM", x509.getNotBefore() );
        validity.put( "VALIDTO", x509.getNotAfter() );
    }

    /**
     * Create the widget
     * 
     * @return a panel
     */
    public JPanel createPanel()
    {
        JPanel panel = new JPanel( new BorderLayout() );
        // JTabbedPane.add uses the component name as tab title, so each tab shows the subject CN.
        panel.setName( subject.getProperty( "CN" ) );
        buildContent( panel );
        return panel;
    }

    /**
     * Build the property UI from the certificate data
     */
    private void buildContent( JPanel panel )
    {
        // Fixed display order for every group; keys a group lacks are skipped, so the Validity
        // group shows only its last two rows.
        String[] distinguish = {
            "CN",
            "O",
            "OU",
            "EMAILADDRESS",
            "C",
            "ST",
            "L",
            "SERIAL",
            "VALIDFROM",
            "VALIDTO"
        };

        JPanel properties = new JPanel( new GridBagLayout() );
        // The empty border goes on the outer panel, which gives the spacing the borderless scroll
        // pane lacks.
        panel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );

        int currentRow = 0;
        // Each addGroup call starts at the row the previous one returned, stacking the groups in
        // one grid.
        currentRow =
            addGroup( distinguish, properties, currentRow, "CreatedFor", subject );

        currentRow =
            addGroup( distinguish, properties, currentRow, "CreatedBy", issuer );

        currentRow =
            addGroup( distinguish, properties, currentRow, "Validity", validity );

        JScrollPane propertiesScrollPane = new JScrollPane( properties );
        propertiesScrollPane.setBorder( null );
        propertiesScrollPane.setViewportBorder( null );
        panel.add( propertiesScrollPane );
    }

    /**
     * Add a property set
     * 
     * @param distinguish the keys to show, in order
     * @param properties the panel to add the labels to
     * @param currentRow the first row to use
     * @param labelKey the key of the group label
     * @param group the values of the group
     * @return the next free row
     */
    private int addGroup( String[] distinguish, JPanel properties, int currentRow, String labelKey,
                          Properties group )
    {

        // The group header spans both columns; every group after the first gets 10 pixels of top
        // inset.
        JLabel createdFor =
            new JLabel( ResourceTranslator.translate( "gui.grouplabel." + labelKey ) );
        // key and labelKey are both the group key here, so the group-level checks in
        // applyHighlight can match.
        applyHighlight( createdFor, labelKey, labelKey );

        createdFor.setFont( createdFor.getFont().deriveFont( Font.BOLD ) );
        properties.add( createdFor,
                        new GridBagConstraints( 0,
                                                currentRow,
                                                2,
                                                1,
                                                1.0,
                                                0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets( currentRow == 0 ? 0 : 10, 0, 0, 0 ),
                                                5,
                                                5 ) );
        currentRow++;
        // Example: a subject with CN, O and C plus SERIAL gives rows 1 to 4 after a header at row
        // 0, and the method returns 5.
        for( String key : distinguish )
        {
            Object property = group.get( key );
            // Keys the DN lacks produce no row, and attributes outside the distinguish list are
            // never shown.
            if( property != null )
            {
                final JLabel label =
                    new JLabel( ResourceTranslator.translate( "gui.certlabel." + key ) );
                // The name label and the value label get the same colour for this key.
                applyHighlight( label, key, labelKey );
                properties.add( label,
                                new GridBagConstraints( 0,
                                                        currentRow,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets( 0, 5, 0, 0 ),
                                                        5,
                                                        5 ) );

                // toString formats the BigInteger and Date values as well as the parsed strings.
                final JLabel value = new JLabel( property.toString() );
                applyHighlight( value, key, labelKey );
                properties.add( value,
                                new GridBagConstraints( 1,
                                                        currentRow,
                                                        1,
                                                        1,
                                                        1.0,
                                                        0.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets( 0, 0, 0, 0 ),
                                                        5,
                                                        5 ) );
                currentRow++;
            }
        }
        return currentRow;
    }

    /**
     * Colours a label red when it belongs to the part of the certificate the problem concerns: for
     * hostname the subject header and subject CN, for expired or notyetvalid the Validity header
     * and the end or start date, for invalid every label in the issuer group. A null problem
     * leaves all labels unchanged.
     */
    private void applyHighlight( JLabel label, String key, String labelKey )
    {
        if( problem == CertificateProblem.hostname )
        {
            // && binds tighter than ||, so only the CN row inside the CreatedFor group is
            // coloured, not the issuer CN.
            if( "CreatedFor".equals( key ) || "CN".equals( key ) && "CreatedFor".equals( labelKey ) )
            {
                label.setForeground( Color.RED );
            }
        }
        else if( problem == CertificateProblem.expired )
        {
            if( "Validity".equals( key ) || "VALIDTO".equals( key ) && "Validity".equals( labelKey ) )
            {
                label.setForeground( Color.RED );
            }
        }
        else if( problem == CertificateProblem.notyetvalid )
        {
            if( "Validity".equals( key ) || "VALIDFROM".equals( key ) && "Validity".equals( labelKey ) )
            {
                label.setForeground( Color.RED );
            }
        }
        else if( problem == CertificateProblem.invalid )
        {
            if( "CreatedBy".equals( labelKey ) )
            {
                label.setForeground( Color.RED );
            }
        }
    }
}
