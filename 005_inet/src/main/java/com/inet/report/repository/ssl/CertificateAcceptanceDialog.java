/*
 * Shows a modal Swing dialog that asks the user to accept or reject a set of certificates, and
 * remembers each answer per certificate for the life of the instance. showDialog first checks the
 * accepted and rejected lists. Only when the set is neither fully accepted nor fully rejected does
 * it clear earlier entries for those certificates, build the content and show the dialog, which
 * blocks until a button or the close box ends it. The buttons and the close handler write the
 * result into the accepted flag and the two lists, so isAccepted must be read after showDialog
 * returns. getCachedDecision runs the same list check without any UI.
 */
package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateTrustDecider.CertificateProblem;
import com.inet.report.repository.ssl.i18n.ResourceTranslator;
import com.inet.swing.InetTitlePanel;
import com.inet.swing.LaF;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Provides a dialog that shows detail information about certificates and lets the user accept or reject them
 */
public class CertificateAcceptanceDialog
{

    /**
     * Result of the last showDialog or getCachedDecision call; the button and close handlers
     * overwrite it while the modal dialog is open.
     */
    private boolean accepted = false;

    /**
     * Owner for the dialog. When it is null, initDialogContent stores the last showing frame here,
     * so later calls keep using that frame as owner.
     */
    private Component parentComponent;

    /**
     * Replaced by createDialog each time a dialog is built; isDialogShowing reads it.
     */
    private JDialog dialog;

    /**
     * Certificates of the current request; the accept, reject and close handlers add all of them
     * to one of the lists.
     */
    private Certificate[] certificates;

    /**
     * Certificates the user accepted; contains matches entries by equals, so an equal certificate
     * from a new connection is found too.
     */
    private ArrayList<Certificate> acceptedCertificates = new ArrayList<Certificate>();

    private ArrayList<Certificate> rejectedCertificates = new ArrayList<Certificate>();

    /**
     * Handed to each CertificatePanel so the labels that match the problem are coloured.
     */
    private CertificateProblem problem;

    public synchronized CertificateAcceptanceDialog showDialog( Certificate[] certificates,
                                                                CertificateProblem problem )
    {
        // Uses the owner stored by setParentComponent or by an earlier call.
        return showDialog( parentComponent, certificates, problem );
    }

    /**
     * Answers from earlier decisions without UI: TRUE when every certificate is in the accepted
     * list, FALSE when every one is in the rejected list, null for a mixed or unknown set. An
     * empty array counts as all accepted and yields TRUE. A hit also sets the accepted flag.
     */
    public Boolean getCachedDecision( Certificate[] certificates )
    {
        boolean allAccepted = true;
        for( Certificate certificate : certificates )
        {
            if( !acceptedCertificates.contains( certificate ) )
            {
                allAccepted = false;
                break;
            }
        }

        if( allAccepted )
        {
            accepted = true;
            return Boolean.TRUE;
        }

        boolean allRejected = true;
        for( Certificate certificate : certificates )
        {
            if( !rejectedCertificates.contains( certificate ) )
            {
                allRejected = false;
                break;
            }
        }

        if( allRejected )
        {
            accepted = false;
            return Boolean.FALSE;
        }

        return null;
    }

    public synchronized CertificateAcceptanceDialog showDialog( Component parentComponent,
                                                                Certificate[] certificates,
                                                                CertificateProblem problem )
    {
        this.problem = problem;
        // accepted starts false on each call; only a full cache hit or the accept button sets it
        // to true.
        accepted = false;
        this.parentComponent = parentComponent;
        this.certificates = certificates;
        // Same check as getCachedDecision; a full hit returns at once without showing anything,
        // and an empty array ends here as accepted.
        boolean allAccepted = true;
        for( Certificate certificate : certificates )
        {
            if( !acceptedCertificates.contains( certificate ) )
            {
                allAccepted = false;
                break;
            }
        }

        if( allAccepted )
        {
            accepted = true;
            return this;
        }

        boolean allRejected = true;
        for( Certificate certificate : certificates )
        {
            if( !rejectedCertificates.contains( certificate ) )
            {
                allRejected = false;
                break;
            }
        }

        if( allRejected )
        {
            accepted = false;
            return this;
        }

        //Remove possible old decisions
        for( Certificate certificate : certificates )
        {
            // Example: a chain of two where only the first was accepted before is neither all
            // accepted nor all rejected, so its old entry is removed here and the new answer is
            // then recorded for both.
            acceptedCertificates.remove( certificate );
            rejectedCertificates.remove( certificate );
        }

        // Blocks until the modal dialog closes, so the returned instance already holds the answer.
        initDialogContent();

        return this;
    }

    private void initDialogContent()
    {
        // try to find the last frame that is visible if no component is set
        if( parentComponent == null )
        {
            // Walking backwards from the end of the array takes the last frame in it that is
            // showing.
            Frame[] frames = JFrame.getFrames();
            if( frames != null && frames.length > 0 )
            {
                for( int i = frames.length - 1; i >= 0; i-- )
                {
                    Frame frame = frames[i];
                    if( frame != null && frame.isShowing() )
                    {
                        parentComponent = frame;
                        break;
                    }
                }
            }
        }
        Window parentWindow = createDialog();

        // The cast relies on the default content pane of a JDialog being a JPanel.
        JPanel content = (JPanel)dialog.getContentPane();
        content.setLayout( new BorderLayout() );

        //Create Title panel
        InetTitlePanel titlePanel =
            new InetTitlePanel( ResourceTranslator.translate( "gui.title.title" ),
                                ResourceTranslator.translate( "gui.title.subtitle" ),
                                new ImageIcon( getClass().getResource( "images/permission.png" ) ) );
        content.add( titlePanel, BorderLayout.NORTH );

        JPanel buttonBar = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 5 ) );
        buttonBar.setBorder( LaF.getBorder( 1 ) );
        content.add( buttonBar, BorderLayout.SOUTH );

        JButton acceptCert = new JButton( ResourceTranslator.translate( "gui.label.accept" ) );
        acceptCert.addActionListener( new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Records every certificate of the request as accepted, so the next request for
                // the same set is answered from the list; dispose ends the modal wait in
                // showDialog.
                accepted = true;
                for( Certificate certificate : certificates )
                {
                    acceptedCertificates.add( certificate );
                }
                dialog.dispose();
            }
        } );
        buttonBar.add( acceptCert );
        acceptCert.setName( "btAccept" );

        JButton rejectCert = new JButton( ResourceTranslator.translate( "gui.label.reject" ) );
        rejectCert.addActionListener( new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Records every certificate as rejected, so the same set is refused later without
                // asking.
                accepted = false;
                for( Certificate certificate : certificates )
                {
                    rejectedCertificates.add( certificate );
                }
                dialog.dispose();
            }
        } );
        rejectCert.setName( "btDeny" );
        buttonBar.add( rejectCert );

        // Several certificates get one tab each, titled by the panel name; certificates that are
        // not X509 get no tab.
        if( certificates.length > 1 )
        {
            JTabbedPane tabbedPane = new JTabbedPane();
            content.add( tabbedPane, BorderLayout.CENTER );
            for( Certificate cert : certificates )
            {
                if( cert instanceof X509Certificate )
                {
                    X509Certificate x509 = (X509Certificate)cert;
                    CertificatePanel certPanel = new CertificatePanel( x509, problem );
                    tabbedPane.add( certPanel.createPanel() );
                }
            }
        }
        else
        {
            // Reached only with at least one certificate, because an empty array already returned
            // through the all-accepted check in showDialog.
            if( certificates[0] instanceof X509Certificate )
            {
                X509Certificate x509 = (X509Certificate)certificates[0];
                CertificatePanel certPanel = new CertificatePanel( x509, problem );
                content.add( certPanel.createPanel(), BorderLayout.CENTER );
            }
        }

        // Closing the window by its frame counts as a rejection; DISPOSE_ON_CLOSE then disposes it
        // and the modal wait ends.
        dialog.addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                accepted = false;
                for( Certificate certificate : certificates )
                {
                    rejectedCertificates.add( certificate );
                }
            }
        } );

        dialog.pack();
        // Without a parent the dialog keeps its default position.
        if( parentComponent != null )
        {
            dialog.setLocationRelativeTo( parentWindow );
        }

        // Modal, so this call blocks until a button or the close box disposes the dialog.
        dialog.setVisible( true );
    }

    /**
     * Create the modal dialog as child of the window that best matches the parentComponent
     * 
     * @return the parent window, or null if none was found
     */
    private Window createDialog()
    {
        //find the parent window of the component
        Window parentWindow =
            parentComponent == null ? null : SwingUtilities.getWindowAncestor( parentComponent );

        // getWindowAncestor returns the enclosing window, not the component itself, so a Window
        // passed as parent is used directly.
        if( parentComponent instanceof Window )
        {
            parentWindow = (Window)parentComponent;
        }

        // A Frame or Dialog owner ties the dialog to that window; any other case creates a dialog
        // without owner.
        if( parentWindow instanceof Frame )
        {
            Frame frame = (Frame)parentWindow;
            dialog = new JDialog( frame );
        }
        else if( parentWindow instanceof Dialog )
        {
            // The local name shadows the field, hence this.dialog on the next line.
            Dialog dialog = (Dialog)parentWindow;
            this.dialog = new JDialog( dialog );
        }
        else
        {
            dialog = new JDialog();
        }
        dialog.setName( "CertificateAcceptionDialog" );
        // Modality is what makes setVisible in initDialogContent block until a decision.
        dialog.setModal( true );
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        dialog.setTitle( ResourceTranslator.translate( "gui.dialog.title" ) );

        return parentWindow;
    }

    public boolean isDialogShowing()
    {
        // TrustManagerHolder uses this to wait until an open dialog is gone before showing the
        // next one.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Return true, if the certificate is accepted
     * 
     * @return the accepted
     */
    public boolean isAccepted()
    {
        return accepted;
    }

    /**
     * @param parentComponent the parentComponent to set
     */
    public void setParentComponent( Component parentComponent )
    {
        this.parentComponent = parentComponent;
    }
}
