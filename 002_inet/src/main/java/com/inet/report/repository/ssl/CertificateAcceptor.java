package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.i18n.LocalizedText;
import com.inet.swing.InetTitlePanel;
import com.inet.swing.LaF;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Swing UI to show invalid certificates.
 */
public class CertificateAcceptor
{
    /**
     * Holds the dialog from the most recent showDialog call. It stays set after disposal, so
     * isDialogShowing also checks whether it is visible.
     */
    private JDialog             dialog;

    // the decision of the user
    private boolean             accepted   = false;

    /**
     * This is the chain of the current request. The button and close listeners read this field
     * when they fire, not a copy.
     */
    private Certificate[] certificates;

    // parent component of the dialog
    private Component           parent;

    // list for the remember function
    private ArrayList<Certificate> acceptedCertificates = new ArrayList<Certificate>();

    // list for the remember function
    private ArrayList<Certificate> deniedCertificates = new ArrayList<Certificate>();

    /**
     * This is the reason of the current request. Each details panel receives it to decide which
     * labels turn red.
     */
    private CertificateDecider.FailureReason reason;

    /**
     * Shows a dialog with the certificate information
     * 
     * @param certificates the certificates
     * @param reason the reason why the certificates are not trusted
     * @return itself.
     */
    public synchronized CertificateAcceptor askUser( Certificate[] certificates, CertificateDecider.FailureReason reason )
    {
        // Uses the parent set by setParent or by an earlier call, which may be null.
        return askUser( parent, certificates, reason );
    }

    /**
     * Test if the certificate has a previous decision.
     * 
     * @param certificates
     *            the certificate
     * @return true if accepted, false if not accepted and null if no previous decision
     *         was found.
     */
    public Boolean checkPreviousDecision( Certificate[] certificates )
    {
        // if all new certs where accepted, then accept.
        boolean accepted = true;
        // A chain counts as accepted only if every one of its certificates was accepted before, so
        // an empty array counts as accepted. The contains check relies on Certificate.equals,
        // which compares encoded forms.
        for( Certificate c : certificates )
        {
            if( !acceptedCertificates.contains( c ) )
            {
                accepted = false;
                break;
            }
        }
        if( accepted )
        {
            // The field is updated too, so isAccepted agrees with the returned value.
            this.accepted = true;
            return Boolean.TRUE;
        }
        
        // if we previously denied, then deny also.
        boolean denied = true;
        // This runs only after the accept test, so a chain found in both lists is accepted.
        for( Certificate c : certificates )
        {
            if( !deniedCertificates.contains( c ) )
            {
                denied = false;
                break;
            }
        }
        if( denied )
        {
            this.accepted = false;
            return Boolean.FALSE;
        }
        
        // For a mixed or unknown chain the caller has to ask the user.
        return null;
    }

    /**
     * Shows a dialog with the certificate information
     * 
     * @param parent the parent component for the GUI. Can be <code>null</code>.
     * @param certificates the certificates
     * @param reason the reason why the certificates are not trusted
     * @return itself.
     */
    public synchronized CertificateAcceptor askUser( Component parent, Certificate[] certificates, CertificateDecider.FailureReason reason )
    {
        this.reason = reason; // store the reason. It contributes to highlight the cause in UI
        
        // Reset before the checks so a result from the previous chain never carries over.
        accepted = false;
        this.parent = parent;
        this.certificates = certificates;

        // if all new certs where accepted, then accept.
        boolean accepted = true;
        // These checks must stay in step with checkPreviousDecision so both entry points agree. An
        // empty array returns here, so showDialog always gets at least one certificate.
        for( Certificate c : certificates )
        {
            if( !acceptedCertificates.contains( c ) )
            {
                accepted = false;
                break;
            }
        }
        if( accepted )
        {
            this.accepted = true;
            return this;
        }

        // if we previously denied, then deny also.
        boolean denied = true;
        for( Certificate c : certificates )
        {
            if( !deniedCertificates.contains( c ) )
            {
                denied = false;
                break;
            }
        }
        if( denied )
        {
            this.accepted = false;
            return this;
        }

        // reset previous decisions for these certificates
        for( Certificate c : certificates )
        {
            // Clears partial earlier decisions, so the answer given in the dialog is recorded in
            // exactly one list.
            acceptedCertificates.remove( c );
            deniedCertificates.remove( c );
        }
        
        // The dialog is modal, so this returns only after the user has answered or closed it.
        showDialog();
        
        return this;
    }

    /**
     * Daten anzeigen:
     */
    private void showDialog()
    {
        // Without a parent, the last showing frame in getFrames becomes the parent, scanning from
        // the end.
        if( parent == null )
        {
            Frame[] frames = JFrame.getFrames();
            if( frames != null && frames.length > 0 )
            {
                for( int i = frames.length - 1; i >= 0; i-- )
                {
                    Frame frame = frames[i];
                    if( frame != null && frame.isShowing() )
                    {
                        parent = frame;
                        break;
                    }
                }
            }
        }
        Window window = createDialog();

        // The cast relies on the default JDialog content pane being a JPanel.
        JPanel contentPane = (JPanel)dialog.getContentPane();
        contentPane.setLayout( new BorderLayout() );
        contentPane.add( new InetTitlePanel( LocalizedText.translate( "gui.title.title" ), LocalizedText.translate( "gui.title.subtitle" ),
                ImageUtils.getImageIcon( "permission.png", getClass() ) ), BorderLayout.NORTH );

        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 5 ) );
        buttons.setBorder( LaF.getBorder( 1 ) );
        contentPane.add( buttons, BorderLayout.SOUTH );

        // consider the cert as trusted
        JButton accept = new JButton( LocalizedText.translate( "gui.label.accept" ) );
        accept.addActionListener( new AbstractAction(){
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Remembers every certificate of the chain, so a later chain made only of these
                // certificates is accepted without asking.
                accepted = true;
                for( Certificate c : certificates )
                {
                    acceptedCertificates.add( c );
                }
                dialog.dispose();
            }
        } );

        buttons.add( accept );
        accept.setName( "btAccept" );

        // consider the cert as untrusted
        JButton deny = new JButton( LocalizedText.translate( "gui.label.reject" ) );
        deny.addActionListener( new AbstractAction(){
            @Override
            public void actionPerformed( ActionEvent e )
            {
                accepted = false;
                for( Certificate c : certificates )
                {
                    deniedCertificates.add( c );
                }
                dialog.dispose();
            }
        } );
        deny.setName( "btDeny" );
        buttons.add( deny );

        // With several certificates, each X509 certificate gets its own tab and the others are
        // skipped. A single non-X509 certificate leaves the center empty.
        if( certificates.length > 1 )
        {
            JTabbedPane tabs = new JTabbedPane();
            contentPane.add( tabs, BorderLayout.CENTER );
            for( Certificate c : certificates )
            {
                if( c instanceof X509Certificate )
                {
                    X509Certificate x5c = (X509Certificate)c;
                    JPanel p = new CertificateDetailsPanel( x5c, reason ).createPanel();
                    tabs.add( p );
                }
            }
        }
        else if( certificates[0] instanceof X509Certificate )
        {
            X509Certificate x5c = (X509Certificate)certificates[0];
            contentPane.add( new CertificateDetailsPanel( x5c, reason ).createPanel() );
        }

        // Closing the window counts as a denial and is remembered like the deny button.
        dialog.addWindowListener( new WindowAdapter(){
            @Override
            public void windowClosing( WindowEvent e )
            {
                accepted = false;
                for( Certificate c : certificates )
                {
                    deniedCertificates.add( c );
                }
            }
        } );

        dialog.pack();
        // Only positioned when a parent exists. The window from createDialog can still be null
        // here, if the parent has no window ancestor.
        if( parent != null )
        {
            dialog.setLocationRelativeTo( window );            
        }
        // Blocks until one of the listeners disposes the dialog, because it is modal.
        dialog.setVisible( true );
    }

    /**
     * Creates the dialog.
     * 
     * @return a (parent) Window, which parent to the dialog
     */
    private Window createDialog()
    {
        // A Window parent becomes the owner itself; any other component lends its ancestor window.
        Window window = parent == null ? null : SwingUtilities.getWindowAncestor( parent );
        if( parent instanceof Window )
        {
            window = (Window)parent;
        }
        if( window instanceof Frame )
        {
            dialog = new JDialog( (Frame)window );
        }
        else if( window instanceof Dialog )
        {
            dialog = new JDialog( (Dialog)window );
        }
        else
        {
            dialog = new JDialog();
        }
        dialog.setName( "CertificateAcceptionDialog" );
        // Modal, so askUser can read the decision as soon as showDialog returns.
        dialog.setModal( true );
        dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        dialog.setTitle( LocalizedText.translate( "gui.dialog.title" ) );
        return window;
    }

    /**
     * @return <code>true</code> if a dialog is currently open, <code>false</code> otherwise
     */
    public boolean isDialogShowing()
    {
        return dialog != null && dialog.isShowing();
    }

    /**
     * @return <code>true</code> if the user accepted a certificate, <code>false</code> otherwise
     */
    public boolean isAccepted()
    {
        return accepted;
    }

    /**
     * Set the parent of the dialog
     * @param parent
     */
    public void setParent( Component parent )
    {
        this.parent = parent;
    }

}
