package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.Engine;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.ViewerUtils;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * The about dialog showing version information and contact buttons.
 */
public class AboutDialog extends JDialog {
    /**
     * Color of the line below the top image.
     */
    private static final Color BORDER_COLOR = new Color(0, 0, 102);

    /**
     * Cached dialog returned by getInstance; it is never reset, so the same instance and its
     * components live for the rest of the application.
     */
    private static AboutDialog instance = null;

    private SizedLabel javaViewerLabel = new SizedLabel(Messages.getMsg("VersionInfo.Java_Viewer"), 11);
    private SizedLabel designerLabel = new SizedLabel(Messages.getMsg("inet_Designer"), 11);

    private SizedLabel crystalClearLabel = new SizedLabel(Messages.getMsg("VersionInfo.inet_Crystal_Clear"), 11);
    private SizedLabel runtimeLabel = new SizedLabel(Messages.getMsg("VersionInfo.java_runtime_environment"), 11);
    private SizedLabel vmLabel = new SizedLabel(Messages.getMsg("VersionInfo.java_virtual_machine_version"), 11);

    /**
     * Version texts are read once, when the single instance is built, so they do not change while
     * the application runs.
     */
    private SizedLabel viewerVersionLabel = new SizedLabel(SwingReportViewer.getVersion(), 11);
    private SizedLabel engineVersionLabel = new SizedLabel(Engine.getVersion(), 11);
    private SizedLabel designerVersionLabel = new SizedLabel(DesignerUtils.getVersion(), 11);

    /**
     * Start empty and are filled in createVersionPanel; an empty text there means its row is left
     * out of the grid.
     */
    private SizedLabel javaVersionValue = new SizedLabel("", 11);
    private SizedLabel vmVersionValue = new SizedLabel("", 11);

    private SizedButton contactSupportButton = new SizedButton(Messages.getMsg("About.ContactSupport"), 11);
    private SizedButton contactSalesButton = new SizedButton(Messages.getMsg("About.ContactSales"), 11);
    private SizedButton websiteButton = new SizedButton(Messages.getMsg("About.OpenWebsite"), 11);
    private SizedButton closeButton = new SizedButton(Messages.getMsg("About.CloseDialog"), 11);

    private SizedLabel copyrightLabel = new SizedLabel(Messages.getMsg("About.CopyRight"), 10f);

    private Insets buttonInsets = new Insets(5, 5, 5, 5);

    /**
     * Shared by every cell of the version grid; the right inset of 10 separates the label column
     * from the value column.
     */
    private Insets labelInsets = new Insets(0, 0, 5, 10);

    /**
     * Target of both ENTER and ESC through bindKeys; it only disposes, leaving the cached instance
     * reusable.
     */
    private Action closeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };

    private AboutDialog(JFrame frame) {
        super(frame, Messages.getMsg("About"));

        initComponents();
    }

    /**
     * get about dialog instance
     *
     * @param frame the parent frame
     * @return the dialog
     */
    public static AboutDialog getInstance(JFrame frame) {
        // The frame argument only matters on the first call; later calls return the existing
        // dialog with its original parent.
        if (instance == null) {
            instance = new AboutDialog(frame);
        }

        return instance;
    }

    /**
     * Bind ESC and ENTER to the close action
     */
    private void bindKeys(JRootPane reportCanvasGl) {
        // Makes ENTER press the close button even when another component would otherwise consume
        // it.
        reportCanvasGl.setDefaultButton(closeButton);

        // The WHEN_IN_FOCUSED_WINDOW map fires the binding whichever child has focus, so ESC and
        // ENTER close the dialog from anywhere in it.
        InputMap inputMap = reportCanvasGl.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ROLLBACK");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ROLLBACK");

        // Both key strokes share one action key, so replacing this single entry changes the
        // behavior of both keys.
        reportCanvasGl.getActionMap().put("ROLLBACK", closeAction);
    }

    /**
     * Creates GUI components of this dialog.
     */
    private void initComponents() {
        // Keys are bound on the root pane before any content is added; the bindings do not depend
        // on the child components.
        bindKeys(this.getRootPane());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        mainPanel.add(createVersionPanel(), new GridBagConstraints(0, 0, 1, 1, 1.2, 1.2, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(copyrightLabel, new GridBagConstraints(0, 1, 1, 1, 1.2, 1.2, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        mainPanel.add(createButtonPanel(), new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

        getContentPane().setLayout(new GridBagLayout());
        // Top image row gets zero weight and horizontal fill, so it stretches to the dialog width
        // but takes no extra height when the dialog grows.
        getContentPane().add(createTopPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(mainPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Runs when the window's close box is used, disposing the dialog the same way the close
        // button and keys do.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                AboutDialog.this.setVisible(false);
                AboutDialog.this.dispose();
            }
        });
    }

    /**
     * creates the panel with the top image
     *
     * @return the top panel
     */
    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());

        final ImageIcon topImage = DesignerApp.getImageIcon("about-top.png");
        // The label's own painting is overwritten below, so the image is drawn stretched to
        // whatever size the grid gives the label instead of at its natural size.
        topPanel.add(new JLabel(topImage) {
            public void paint(Graphics g) {
                super.paint(g);

                // Fills the whole label with a fixed background color first, so areas the
                // stretched image leaves transparent show that color.
                g.setColor(new Color(0xE8EEF5));
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.drawImage(topImage.getImage(), 0, 0, this.getWidth(), this.getHeight(), this);

                g.setColor(BORDER_COLOR);
                // Draws the separator on the last pixel row, inside the label bounds, so it is not
                // clipped.
                g.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
            }
        }, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        return topPanel;
    }

    /**
     * Creates the panel with buttons
     *
     * @return create button Panel
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setName("Dpnl_ButtonPanel");
        buttonPanel.setLayout(new GridBagLayout());

        closeButton.setName("Dbtn_AboutOK");
        // Same effect as closeAction, but wired as a listener so a click and the default-button
        // ENTER take this path.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutDialog.this.setVisible(false);
                AboutDialog.this.dispose();
            }
        });
        websiteButton.setName("Dbtn_Website");
        websiteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The URL is a constant, so the MalformedURLException branch is only logged at
                    // debug level.
                    URL url = new URL("https://www.vendor.example");
                    openUrl(url);
                } catch (MalformedURLException e1) {
                    DesignerLog.logDebug(e1);
                }
            }
        });
        contactSalesButton.setName("Dbtn_ContactSales");
        contactSalesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The scheme is written in mixed case; openMailto strips it by length only, so
                    // the case does not matter there.
                    URL url = new URL("MailTo:sales@vendor.example");
                    openMailto(url, Messages.getMsg("About.ContactSales"));
                } catch (MalformedURLException e1) {
                    DesignerLog.logError(e1);
                }
            }
        });
        contactSupportButton.setName("Dbtn_ContactSupport");
        contactSupportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    URL url = new URL("MailTo:support@vendor.example");
                    openMailto(url, Messages.getMsg("About.ContactSupport"));
                } catch (MalformedURLException e1) {
                    DesignerLog.logError(e1);
                }
            }
        });

        // Buttons stack in rows 0 to 3 of one column with horizontal fill, giving them all the
        // width of the widest button.
        buttonPanel.add(contactSupportButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        buttonPanel.add(contactSalesButton, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        buttonPanel.add(websiteButton, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        buttonPanel.add(closeButton, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));

        return buttonPanel;
    }

    /**
     * Creates the panel with labels and their version numbers.
     *
     * @return the version panel
     */
    private JPanel createVersionPanel() {
        JPanel versionPanel = new JPanel();
        versionPanel.setLayout(new GridBagLayout());

        // Reading system properties can throw, for example under a security manager; if it does,
        // both values stay empty and their rows are skipped below.
        try {
            javaVersionValue.setText(System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
            vmVersionValue.setText(System.getProperty("java.vm.version") + " (" + System.getProperty("java.vm.name") + ")");
        } catch (Throwable e) {
            DesignerLog.logDebug(e);
        }

        // Each row pairs a name label in column 0 with its version in column 1.
        versionPanel.add(crystalClearLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, labelInsets, 0, 0));
        versionPanel.add(engineVersionLabel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, labelInsets, 0, 0));

        versionPanel.add(designerLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, labelInsets, 0, 0));
        versionPanel.add(designerVersionLabel, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, labelInsets, 0, 0));

        versionPanel.add(javaViewerLabel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, labelInsets, 0, 0));
        versionPanel.add(viewerVersionLabel, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, labelInsets, 0, 0));

        // Runtime row is added only when its value was filled in; the grid row index stays 3 even
        // if this is skipped.
        if (javaVersionValue.getText().length() != 0) {
            versionPanel.add(runtimeLabel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, labelInsets, 0, 0));
            versionPanel.add(javaVersionValue, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, labelInsets, 0, 0));
        }

        if (vmVersionValue.getText().length() != 0) {
            versionPanel.add(vmLabel, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, labelInsets, 0, 0));
            versionPanel.add(vmVersionValue, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, labelInsets, 0, 0));
        }

        return versionPanel;
    }

    /**
     * Opens the given URL in the default browser
     *
     * @param url the URL to open
     */
    private void openUrl(URL url) {
        try {
            // A true result means the desktop browse call handled the URL and nothing else is
            // tried; false or any throwable falls through to the old method.
            if (ViewerUtils.useDesktopMethod("browse", new URI(url.toString()))) {
                return;
            }
        } catch (Throwable e) {
            // ignore
        }
        try {
            // Fallback path; its failures are only logged at debug level, so the user gets no
            // message when no browser can be opened.
            ViewerUtils.showDocumentOldMethod(url);
        } catch (Throwable e) {
            DesignerLog.logDebug(e);
        }
    }

    /**
     * tries to open the mailto: link with the desktop mail client and if it fails opens
     * a dialog to show where to send the mail to
     *
     * @param url the mailto URL
     * @param title the title of the error dialog
     */
    private void openMailto(URL url, String title) {
        try {
            // Desktop.getDesktop throws when the desktop API is unsupported or the environment is
            // headless; that lands in the catch like a failed mail call.
            Desktop.getDesktop().mail(new URI(url.toString()));
        } catch (Exception e) {
            // Cuts off the seven-character scheme prefix so the message shows only the address,
            // e.g. "MailTo:x@y" becomes "x@y".
            JOptionPane.showMessageDialog(this, Messages.getMsg("About.Contact.Error", url.toString().substring("mailto:".length())),
                    title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
