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
 * Dialog where the user can accept or reject certificates
 */
public class CertificateAcceptionDialog {

	/**
	 * Recreated on every buildContent call; null until a dialog has been shown.
	 */
	private JDialog dialog;

	private Certificate[] certs;

  /**
   * Result of the last check or dialog. Each open call resets it to false first.
   */
  private boolean accepted = false;

	private Component parent;

	/**
	 * Decisions are remembered for the lifetime of this object, so later calls can answer without
	 * a dialog.
	 */
	private ArrayList<Certificate> acceptedCertificates = new ArrayList<Certificate>();

	private ArrayList<Certificate> rejectedCertificates = new ArrayList<Certificate>();

	private CertificateAcceptor.VerificationType verificationType;

	/**
	 * shows the Dialog to ask if the certificates can accepted or rejected for
	 * the current session.
	 * 
	 * @param certificates The certificates for the viewer
	 * @param type The reason for showing the dialog
	 * @return The dialog itself, only for check of visibility
	 */
	public synchronized CertificateAcceptionDialog open(Certificate[] certificates,
                                                      CertificateAcceptor.VerificationType type) {
		return open(parent, certificates, type);
	}

	/**
	 * @param certificates
	 *            The certificates to check if the certificates can be accepted
	 *            or rejected
	 * @return true if the certificates accepted, false if the certificates
	 *         rejected or null if no user interaction is required
	 */
	public Boolean checkCertificates(Certificate[] certificates) {
		// A set counts as accepted only when every certificate in it was accepted before; an empty
		// array therefore counts as accepted. Rejection likewise needs every certificate rejected.
		// A mixed set returns null, meaning the user must be asked.
		boolean accepted = true;
		for (Certificate cert : certificates) {
			if (!acceptedCertificates.contains(cert)) {
				accepted = false;
				break;
			}
		}
		if (accepted) {
			this.accepted = true;
			return true;
		}
		boolean rejected = true;
		for (Certificate cert : certificates) {
			if (!rejectedCertificates.contains(cert)) {
				rejected = false;
				break;
			}
		}
		if (rejected) {
			this.accepted = false;
			return false;
		}
		return null;
	}

	/**
	 * shows the Dialog to ask if the certificates can accepted or rejected for
	 * the current session.
	 * 
	 * @param parent
	 *            the parent component, can be null to use the last showing frame
	 * @param certificates
	 *            The certificates for the viewer
	 * @param type
	 *            The reason for showing the dialog
	 * @return The dialog itself, only for check of visibility
	 */
	public synchronized CertificateAcceptionDialog open(Component parent,
                                                      Certificate[] certificates, CertificateAcceptor.VerificationType type) {
		// State is set before the checks, so isCertificatesAccepted reflects this call even when
		// no dialog is shown.
		verificationType = type;
		accepted = false;
		this.parent = parent;
		this.certs = certificates;

		boolean accepted = true;
		for (Certificate cert : certificates) {
			if (!acceptedCertificates.contains(cert)) {
				accepted = false;
				break;
			}
		}
		if (accepted) {
			this.accepted = true;
			return this;
		}

		boolean rejected = true;
		for (Certificate cert : certificates) {
			if (!rejectedCertificates.contains(cert)) {
				rejected = false;
				break;
			}
		}
		if (rejected) {
			this.accepted = false;
			return this;
		}
		// For a mixed set, earlier decisions for these certificates are dropped so the dialog's
		// answer replaces them.
		for (Certificate cert : certificates) {
			acceptedCertificates.remove(cert);
			rejectedCertificates.remove(cert);
		}

		// The dialog is modal, so this returns only after the user has answered and the dialog is
		// disposed.
		buildContent();

		return this;
	}

	private void buildContent() {

		// Without a parent, the last showing frame in JFrame.getFrames order is used. It is stored
		// in the parent field and reused by later calls.
		if (parent == null) {
			Frame[] frames = JFrame.getFrames();
			if (frames != null && frames.length > 0) {
				for (int i = frames.length - 1; i >= 0; i--) {
					Frame f = frames[i];
					if (f != null && f.isShowing()) {
						parent = f;
						break;
					}
				}
			}
		}

		Window window = createDialog();

		JPanel dialogPanel = (JPanel) dialog.getContentPane();
    dialogPanel.setLayout(new BorderLayout());

    InetTitlePanel title =
        new InetTitlePanel(SslMessages.getMsg("gui.title.title"),
                           SslMessages.getMsg("gui.title.subtitle"), new ImageIcon(getClass().getResource("images/permission.png")));
    dialogPanel.add(title, BorderLayout.NORTH);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    southPanel.setBorder(LaF.getBorder(1));
    dialogPanel.add(southPanel, BorderLayout.SOUTH);

		JButton accept = new JButton(SslMessages.getMsg("gui.label.accept"));
		accept.addActionListener(new AbstractAction() {

			@Override
      public void actionPerformed(ActionEvent e) {
        accepted = true;
				for (Certificate cert : certs) {
					acceptedCertificates.add(cert);
				}
				dialog.dispose();
			}
		});
		southPanel.add(accept);
		accept.setName("btAccept");

		JButton deny = new JButton(SslMessages.getMsg("gui.label.reject"));
		deny.addActionListener(new AbstractAction() {

			@Override
      public void actionPerformed(ActionEvent e) {
        accepted = false;
				for (Certificate cert : certs) {
					rejectedCertificates.add(cert);
				}
				dialog.dispose();
			}
		});
		deny.setName("btDeny");
		southPanel.add(deny);

		// With several certificates, each X509 one gets its own tab. A single certificate is shown
		// directly. Certificates that are not X509 get no view.
		if (certs.length > 1) {
      // more than one certificate, so add all in a tabpane
      JTabbedPane centerPanel = new JTabbedPane();
      dialogPanel.add(centerPanel, BorderLayout.CENTER);

      for (Certificate cert : certs) {
				if (cert instanceof X509Certificate) {
					X509Certificate x509 = (X509Certificate) cert;
					CertificateView view = new CertificateView(x509, verificationType);
					centerPanel.add(view.getComponent());
				}
			}
    } else {
      if (certs[0] instanceof X509Certificate) {
        X509Certificate x509 = (X509Certificate)certs[0];
        CertificateView view = new CertificateView(x509, verificationType);
        dialogPanel.add(view.getComponent(), BorderLayout.CENTER);
      }
    }

    // Closing the window through its frame counts as rejecting all shown certificates.
    dialog.addWindowListener(new WindowAdapter() {

			@Override
      public void windowClosing(WindowEvent e) {
				accepted = false;
				for (Certificate cert : certs) {
					rejectedCertificates.add(cert);
				}
			}
		});

    dialog.pack();

		if (parent != null) {
      // window can be null when the parent has no window ancestor; setLocationRelativeTo(null)
      // then centers the dialog on the screen.
      dialog.setLocationRelativeTo(window);
		}

    dialog.setVisible(true);
	}

	private Window createDialog() {
    // A Window parent is used directly, otherwise its ancestor window. JDialog has separate Frame
    // and Dialog owner constructors, so the owner type is checked. With no window, the dialog gets
    // no owner.
    Window window = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);

    if (parent instanceof Window) {
      window = (Window)parent;
    }
		if (window instanceof Frame) {
			dialog = new JDialog((Frame) window);
		} else if (window instanceof Dialog) {
			dialog = new JDialog((Dialog) window);
		} else {
			dialog = new JDialog();
		}
		dialog.setName("CertificateAcceptionDialog");
    dialog.setModal(true);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.setTitle(SslMessages.getMsg("gui.dialog.title"));
		return window;
	}

	/**
	 * @return true if the dialog is visible
	 */
	public boolean isShowing() {
    return (dialog != null && dialog.isShowing());
  }

  /**
   * @return true if the certificates accepted
   */
  public boolean isCertificatesAccepted() {
		return accepted;
	}

	/**
	 * Set the parent window for ui actions
	 * 
	 * @param parent the parent component, can be null to use the last showing
	 *            frame
	 */
	public void setParent(Component parent) {
		this.parent = parent;
	}

	/**
	 * Clear the list of rejected certificates.
	 */
	public void clearRejected() {
		// Lets previously rejected certificates be asked about again; accepted ones stay accepted.
		rejectedCertificates.clear();
	}

}
