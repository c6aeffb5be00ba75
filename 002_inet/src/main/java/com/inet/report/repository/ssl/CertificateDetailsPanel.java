/*
 * Builds a Swing panel that lists an X.509 certificate's subject, issuer and validity fields and
 * colours in red the labels tied to the failure reason. The constructor parses both distinguished
 * names into Properties and records the serial number and dates. createPanel then lays these out
 * as three groups in a two-column grid inside a scroll pane, one row per present key. A row
 * counter is passed through each addGroup call so the groups stack in a fixed order.
 */
package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateDecider.FailureReason;
import com.inet.report.repository.ssl.i18n.LocalizedText;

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
 * Certificate Details panel
 *
 */
public class CertificateDetailsPanel
{
    private Properties          issuerProperties;

    /**
     * Subject DN attributes, plus SERIAL, which holds the serial number as a BigInteger rather
     * than a string.
     */
    private Properties          subjectProperties;

    /**
     * Holds only VALIDFROM and VALIDTO, as Date objects.
     */
    private Properties          validityProperties;
    
    /*
     * The cert is decomposed into three groups: Main cert owner (aka subject),
     * certificate issuer (aka issuer), the validity date range (aka validity)
     * 
     * Each group contains keys: A descriptive text can be found as
     *      "gui.certlabel.keyname"
     * If some key is empty, then it is not displayed.
     * The groups have a descriptive text, too:
     *      "gui.grouplabel.groupname"
     */
    
    // the keys for the x509 certificate
    private static final String[] x509Keys = new String[]{"CN", "O", "OU", "EMAILADDRESS", "C", "ST", "L", "SERIAL", "VALIDFROM", "VALIDTO"};
    
    // group names, also used for the label keys
    private static final String GROUP_CREATED_FOR = "CreatedFor";
    private static final String GROUP_CREATED_BY = "CreatedBy";
    private static final String GROUP_VALIDITY = "Validity";
    
    // the failure reason; the related labels are highlighted in red in the UI
    private final FailureReason reason;
    

    public CertificateDetailsPanel( X509Certificate cert, CertificateDecider.FailureReason reason )
    {
        this.reason = reason;
        
        String certIssuer = cert.getIssuerDN().getName();
        // Turning each comma into a line break lets Properties.load read every KEY=value attribute
        // as its own entry; load skips leading blanks on a line, so "CN=host, O=Org" yields
        // CN→host and O→Org.
        certIssuer = certIssuer.replace( ",", "\n" );
        issuerProperties = new Properties();
        try
        {
            issuerProperties.load( new ByteArrayInputStream( certIssuer.getBytes() ) );
        }
        catch( IOException e )
        {
            // If parsing fails, the group stays empty or partly filled and the panel is still
            // built.
            e.printStackTrace();
        }
        
        String certOwner = cert.getSubjectDN().getName();
        certOwner = certOwner.replace( ",", "\n" );
        subjectProperties = new Properties();
        try
        {
            subjectProperties.load( new ByteArrayInputStream( certOwner.getBytes() ) );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        // put rather than setProperty keeps the BigInteger; getProperty would return null for a
        // non-String value, so addGroup reads entries with get.
        subjectProperties.put( "SERIAL", cert.getSerialNumber() );
        
        validityProperties = new Properties();
        validityProperties.put( "VALIDFROM", cert.getNotBefore() );
        validityProperties.put( "VALIDTO", cert.getNotAfter() );
    }

    public JPanel createPanel()
    {
        JPanel panel = new JPanel( new BorderLayout() );
        // The name is null when the subject has no CN; JTabbedPane.add(Component) uses a
        // component's name as its tab title.
        String name = subjectProperties.getProperty( "CN" );
        panel.setName( name );
        populatePanel( panel );
        return panel;
    }

    private void populatePanel( JPanel panel )
    {
        JPanel detailsPanel = new JPanel( new GridBagLayout() );
        panel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        int x = 0;
        // Each call returns the next free row, so the groups follow one another: subject, then
        // issuer, then validity.
        x = addGroup( x509Keys, detailsPanel, x, GROUP_CREATED_FOR, subjectProperties );
        x = addGroup( x509Keys, detailsPanel, x, GROUP_CREATED_BY, issuerProperties );
        x = addGroup( x509Keys, detailsPanel, x, GROUP_VALIDITY, validityProperties );

        JScrollPane scrollPanel = new JScrollPane( detailsPanel );
        // With both borders removed, only the empty 10-pixel border of the outer panel frames the
        // details.
        scrollPanel.setBorder( null );
        scrollPanel.setViewportBorder( null );
        panel.add( scrollPanel );
    }

    private int addGroup( String[] keys, JPanel panel, int x, String groupName, Properties groupProperties )
    {
        JLabel groupLabel = new JLabel( LocalizedText.translate( "gui.grouplabel." + groupName ) );
        applyHighlight( groupLabel, groupName, groupName );
        groupLabel.setFont( groupLabel.getFont().deriveFont( Font.BOLD ) );
        
        // The header spans both columns with weightx 1; a top inset of 10 separates every group
        // from the one before it, except at row 0.
        GridBagConstraints gbc = new GridBagConstraints( 0, x, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( x == 0 ? 0 : 10, 0, 0, 0 ), 5, 5 );
        panel.add( groupLabel, gbc );
        x++;
        // All ten keys are tried against every group in x509Keys order, and absent keys add no
        // row; for example, a subject with CN, O and SERIAL fills rows 1–3 below its header at row
        // 0 and returns 4, where the issuer header goes.
        for( String key : keys )
        {
            Object val = groupProperties.get( key );
            if( val != null )
            {
                JLabel keyLabel = new JLabel( LocalizedText.translate( "gui.certlabel." + key ) );
                applyHighlight( keyLabel, key, groupName );

                // The key label in column 0 takes no extra width, while the value in column 1 gets
                // weightx 1 and absorbs it.
                gbc = new GridBagConstraints( 0, x, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 5, 5 );
                panel.add( keyLabel, gbc );

                JLabel valLabel = new JLabel( val.toString() );
                applyHighlight( valLabel, key, groupName );
                gbc = new GridBagConstraints( 1, x, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 5, 5 );
                panel.add( valLabel, gbc );
                x++;
            }
        }
        return x;
    }
    
    /* 
     * Highlights the labels related to the failure reason in red:
     * hostname - the group CreatedFor and its CN,
     * expired - the group Validity and its VALIDTO,
     * notyetvalid - the group Validity and its VALIDFROM,
     * invalid - the whole group CreatedBy.
     */
    private void applyHighlight( JLabel label, String propertyName, String groupName )
    {
        // For a group header propertyName equals groupName; && binds tighter than ||, so a key is
        // coloured only inside its own group, and a null reason colours nothing.
        if( reason == FailureReason.hostname )
        {
            if( GROUP_CREATED_FOR.equals( propertyName ) || "CN".equals( propertyName ) && GROUP_CREATED_FOR.equals( groupName ) )
            {
                label.setForeground( Color.RED );
            }
        }
        else if( reason == FailureReason.expired )
        {
            if( GROUP_VALIDITY.equals( propertyName ) || "VALIDTO".equals( propertyName ) && GROUP_VALIDITY.equals( groupName ) )
            {
                label.setForeground( Color.RED );
            }
        }
        else if( reason == FailureReason.notyetvalid )
        {
            if( GROUP_VALIDITY.equals( propertyName ) || "VALIDFROM".equals( propertyName ) && GROUP_VALIDITY.equals( groupName ) )
            {
                label.setForeground( Color.RED );
            }
        }
        else if( reason == FailureReason.invalid && GROUP_CREATED_BY.equals( groupName ) )
        {
            label.setForeground( Color.RED );
        }
    }
}
