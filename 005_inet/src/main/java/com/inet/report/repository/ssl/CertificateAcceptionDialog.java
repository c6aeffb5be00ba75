/*
 * Shows a modal Swing dialog that asks the user to accept or reject a set of certificates, and
 * remembers each answer per certificate for later calls. The open methods and checkCertificates
 * first look the certificates up in the accepted and rejected lists, and only a mixed or unknown
 * set leads to the dialog. The dialog's buttons and its close handler write the shared accepted
 * flag and the lists, which isCertificatesAccepted and later checks then read. Because the dialog
 * is modal, open blocks until the user answers.
 */
package com.inet.report.repository.ssl;

import com.inet.lib.swing.InetTitlePanel;
import com.inet.lib.swing.LaF;
import com.inet.report.repository.ssl.i18n.SslMessages;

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
import javax.swing.WindowConstants;

/**
 * A utility class to open a dialog to accept or reject a certificate.
 *
 */
public class CertificateAcceptionDialog {

    /**
     * Certificates of the current open call, read by the button and window listeners when they
     * record the answer.
     */
    private Certificate[] certificates;

    private boolean accepted = false;

    private JDialog dialog;

    /**
     * Owner used to place the dialog; open clears it after a dialog has been shown, so setParent
     * must be called again before the next open(certificates, problem).
     */
    private Component parent;

    /**
     * Remembered decisions, matched with contains, so lookups use Certificate.equals.
     */
    private ArrayList<Certificate> acceptedCertificates = new ArrayList<Certificate>();

    private ArrayList<Certificate> rejectedCertificates = new ArrayList<Certificate>();

    private CertificateAcceptor.CertificateProblem problem;

    /**
     * Open the accept/reject dialog.
     *
     * @param certifications the certificates to accept or reject
     * @param problem the certificate problem
     * @return this
     */
    public synchronized CertificateAcceptionDialog open(Certificate[] certifications, CertificateAcceptor.CertificateProblem problem) {
        return open(parent, certifications, problem);
    }

    /**
     * Check if we have an permanent answer for this certificate.
     *
     * @param certs the certificates to check
     * @return true if the certificate are accepted, false if the certificate are rejected or null is the answer is not clear.
     */
    public Boolean checkCertificates(Certificate[] certs) {
        // Returns TRUE only if every certificate is in the accepted list. An empty array therefore
        // counts as accepted.
        boolean accept = true;
        for (Certificate cert : certs) {
            if (!acceptedCertificates.contains(cert)) {
                accept = false;
                break;
            }
        }
        if (accept) {
            accepted = true;
            return Boolean.TRUE;
        }
        // Example: A is accepted and B is unknown, so neither loop passes and the result is null.
        boolean reject = true;
        for (Certificate cert : certs) {
            if (!rejectedCertificates.contains(cert)) {
                reject = false;
                break;
            }
        }
        if (reject) {
            accepted = false;
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Possibly open the accept/reject dialog, if there is no permanent answer for this.
     *
     * @param parent the parent window
     * @param certifications the certificates to accept or reject
     * @param problem the problem with the certificates
     * @return this
     */
    public synchronized CertificateAcceptionDialog open(Component parent, Certificate[] certifications, CertificateAcceptor.CertificateProblem problem) {
        // Resets the flag first, so an early return below still leaves a fresh answer in accepted.
        this.problem = problem;
        accepted = false;
        this.parent = parent;
        certificates = certifications;
        boolean accept = true;
        for (Certificate cert : certifications) {
            if (!acceptedCertificates.contains(cert)) {
                accept = false;
                break;
            }
        }
        if (accept) {
            accepted = true;
            return this;
        }

        boolean reject = true;
        for (Certificate cert : certifications) {
            if (!rejectedCertificates.contains(cert)) {
                reject = false;
                break;
            }
        }
        // Reached only if at least one certificate is not accepted, so a set fully in the rejected
        // list is refused without asking again.
        if (reject) {
            accepted = false;
            return this;
        }

        // Drops earlier decisions for a mixed set, so the answer given now is the only one stored
        // for each certificate.
        for (Certificate cert : certifications) {
            acceptedCertificates.remove(cert);
            rejectedCertificates.remove(cert);
        }
        // Blocks here until the modal dialog is closed.
        showDialog();
        this.parent = null;
        return this;
    }

    private void showDialog() {
        // With no owner, uses the last showing frame found when walking the frame list backwards,
        // if any.
        if (parent == null) {
            Frame[] frames = JFrame.getFrames();
            if (frames != null && frames.length > 0) {
                for (int i = frames.length - 1; i >= 0; i--) {
                    Frame frame = frames[i];
                    if (frame != null && frame.isShowing()) {
                        parent = frame;
                        break;
                    }
                }
            }
        }

        Window parentWindow = createDialog();

        JPanel contentPane = (JPanel)dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(new InetTitlePanel(SslMessages.getMsg("gui.title.title"), SslMessages.getMsg("gui.title.subtitle"),
                new ImageIcon(getClass().getResource("images/permission.png"))),
                BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        buttonPanel.setBorder(LaF.getBorder(1));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        JButton button = new JButton(SslMessages.getMsg("gui.label.accept"));
        button.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                accepted = true;
                for (Certificate cert : certificates) {
                    acceptedCertificates.add(cert);
                }
                dialog.dispose();
            }
        });
        buttonPanel.add(button);
        button.setName("btAccept");
        button = new JButton(SslMessages.getMsg("gui.label.reject"));
        button.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                accepted = false;
                for (Certificate cert : certificates) {
                    rejectedCertificates.add(cert);
                }
                dialog.dispose();
            }
        });
        button.setName("btDeny");
        buttonPanel.add(button);

        // Several certificates get one tab each; certificates that are not X.509 get no tab.
        if (certificates.length > 1) {
            JTabbedPane tabbed = new JTabbedPane();
            contentPane.add(tabbed, BorderLayout.CENTER);

            for (Certificate cert : certificates) {
                if (cert instanceof X509Certificate) {
                    X509Certificate x509cert = (X509Certificate)cert;
                    tabbed.add(new CertificateDetailsPanel(x509cert, problem).createPanel());
                }
            }
        } else {
            // certificates is never empty here, because open returns early for an empty array.
            if (certificates[0] instanceof X509Certificate) {
                X509Certificate x509cert = (X509Certificate)certificates[0];
                contentPane.add(new CertificateDetailsPanel(x509cert, problem).createPanel());
            }
        }

        // Closing the window counts as a rejection; DISPOSE_ON_CLOSE then disposes the dialog.
        dialog.addWindowListener(new WindowAdapter() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void windowClosing(WindowEvent event) {
                accepted = false;
                for (Certificate cert : certificates) {
                    rejectedCertificates.add(cert);
                }
            }

        });

        dialog.pack();
        // When no owner could be found, the dialog keeps its default position.
        if (parent != null) {
            dialog.setLocationRelativeTo(parentWindow);
        }
        dialog.setVisible(true);
    }

    private Window createDialog() {
        // getWindowAncestor would give the enclosing window of a Window parent, so a parent that
        // is itself a Window is used directly.
        Window parentWindow = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        if (parent instanceof Window) {
            parentWindow = (Window)parent;
        }
        // JDialog has separate Frame and Dialog owner constructors; any other owner leads to an
        // ownerless dialog.
        if (parentWindow instanceof Frame) {
            Frame frame = (Frame)parentWindow;
            dialog = new JDialog(frame);
        } else if (parentWindow instanceof Dialog) {
            Dialog dialogP = (Dialog)parentWindow;
            dialog = new JDialog(dialogP);
        } else {
            dialog = new JDialog();
        }
        dialog.setName("CertificateAcceptionDialog");
        // Modality makes setVisible(true) in showDialog wait for the user's answer.
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        dialog.setTitle(SslMessages.getMsg("gui.dialog.title"));
        return parentWindow;
    }

    /**
     * Gets if the dialog is still showing.
     *
     * @return true if showing, else false.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Gets if the certificate are accepted.
     *
     * @return true if accepted, else false.
     */
    public boolean isCertificatesAccepted() {
        // Holds the result of the last open or checkCertificates call, or the last button or close
        // event.
        return accepted;
    }

    /**
     * Sets the parent component for this dialog.
     *
     * @param parent the parent
     */
    public void setParent(Component parent) {
        this.parent = parent;
    }

    /**
     * Clear the certificates that are denied.
     */
    public void clearRejected() {
        // Forgets only the rejections, so the next open for those certificates asks again, while
        // accepted certificates stay accepted.
        rejectedCertificates.clear();
    }

}
