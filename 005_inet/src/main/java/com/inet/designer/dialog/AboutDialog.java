package com.inet.designer.dialog;

import com.inet.designer.DesignerUtils;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.VersionUtils;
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
import java.awt.event.WindowEvent;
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
 * The About dialog showing version information and contact links.
 */
public class AboutDialog extends JDialog {

    /**
     * Colour of the one-pixel line along the bottom edge of the header image; red and green are
     * zero and blue is 52 * 2 = 104.
     */
    private static final Color lineColor = new Color(0, 0, 52 * 2);
    /**
     * Lazily created by getInstance and never reset, so after dispose a later call still returns
     * this same object.
     */
    private static AboutDialog instance = null;

    /**
     * Captions for column 0 of the version grid; createVersionPanel pairs each one with a value
     * label in column 1.
     */
    private TextLabel javaViewerLabel = new TextLabel(LanguageMessages.getMessage("VersionInfo.Java_Viewer"), 11.0F);
    private TextLabel designerLabel = new TextLabel(LanguageMessages.getMessage("inet_Designer"), 11.0F);
    private TextLabel crystalClearLabel = new TextLabel(LanguageMessages.getMessage("VersionInfo.inet_Crystal_Clear"), 11.0F);//$NON-NLS-1$

    private TextLabel runtimeLabel = new TextLabel(LanguageMessages.getMessage("VersionInfo.java_runtime_environment"), 11.0F);
    private TextLabel vmLabel = new TextLabel(LanguageMessages.getMessage("VersionInfo.java_virtual_machine_version"), 11.0F);

    /**
     * Read once, when the fields are initialised, so they show the versions loaded when the dialog
     * was first built.
     */
    private TextLabel viewerVersionLabel = new TextLabel(SwingReportViewer.getVersion(), 11.0F);//$NON-NLS-1$
    private TextLabel engineVersionLabel = new TextLabel(Engine.getVersion(), 11.0F);//$NON-NLS-1$
    private TextLabel buildLabel = new TextLabel(VersionUtils.getVersionString(), 11.0F);//$NON-NLS-1$


    /**
     * Start empty and are filled from system properties in createVersionPanel; if that read
     * throws, they stay empty and their rows are skipped.
     */
    private TextLabel javaVersionValue = new TextLabel("", 11.0F);
    private TextLabel javaVmValue = new TextLabel("", 11.0F);


    /**
     * Link-style buttons; createButtonPanel names them, attaches their listeners and stacks them
     * in one column.
     */
    private LinkButton contactSupportButton = new LinkButton(LanguageMessages.getMessage("About.ContactSupport"), 11.0F);

    private LinkButton contactSalesButton = new LinkButton(LanguageMessages.getMessage("About.ContactSales"), 11.0F);

    private LinkButton feedbackButton = new LinkButton(LanguageMessages.getMessage("About.Feedback"), 11.0F);
    private LinkButton websiteButton = new LinkButton(LanguageMessages.getMessage("About.OpenWebsite"), 11.0F);
    /**
     * Also set as the root pane's default button in bindEscapeKeys.
     */
    private LinkButton closeButton = new LinkButton(LanguageMessages.getMessage("About.CloseDialog"), 11.0F);

    /**
     * Uses a 10-point font, one point smaller than every other label, and sits under the version
     * grid.
     */
    private TextLabel copyRightLabel = new TextLabel(LanguageMessages.getMessage("About.CopyRight"), 10.0F);

    /**
     * Shared by all five buttons; each button is a separate grid cell, so the 5-pixel gaps add up
     * between them.
     */
    private Insets buttonInsets = new Insets(5, 5, 5, 5);
    /**
     * Leaves 5 pixels below and 10 to the right of each version cell, which separates the caption
     * column from the value column.
     */
    private Insets labelInsets = new Insets(0, 0, 5, 10);

    //close it on enter or escape strike
    private Action closeAction = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // dispose frees the native window, but the object stays cached in instance for reuse.
            AboutDialog.this.dispose();
        }
    };

    /**
     * Private so getInstance is the only way to get the dialog; the owner and the localized title
     * are fixed here.
     */
    private AboutDialog(JFrame jFrame) {
        super(jFrame, LanguageMessages.getMessage("About"));
        init();
    }

    /**
     * Returns the shared dialog, building it on first use.
     *
     * @param jFrame
     *            The parent
     * @return the shared dialog instance
     */
    public static AboutDialog getInstance(JFrame jFrame) {
        // Only the first call constructs, so the jFrame passed on any later call is ignored and
        // the first owner is kept.
        if (instance == null) {
            instance = new AboutDialog(jFrame);
        }
        return instance;
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW makes the keys work wherever focus is inside the dialog. The action
     * key string must match the input-map entries exactly, or Enter and Escape do nothing.
     */
    private void bindEscapeKeys(JRootPane rootPane) {
        rootPane.setDefaultButton(closeButton);
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ROLLBACK");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ROLLBACK");
        rootPane.getActionMap().put("ROLLBACK", closeAction);
    }

    private void init() {
        bindEscapeKeys(getRootPane());

        JPanel versionsPanel = new JPanel();
        versionsPanel.setLayout(new GridBagLayout());

        JPanel versionInfoPanel = createVersionPanel();
        versionsPanel.add(versionInfoPanel, new GridBagConstraints(//
                0, 0, 1, 1, 1.2, 1.2, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        versionsPanel.add(copyRightLabel, new GridBagConstraints(//
                0, 1, 1, 1, 1.2, 1.2, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel buttonPanel = createButtonPanel();
        versionsPanel.add(buttonPanel, new GridBagConstraints(//
                1, 0, 1, 2, 1.0, 1.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

        getContentPane().setLayout(new GridBagLayout());
        // Zero weights with horizontal fill keep the header at natural height, so extra height
        // from resizing goes to versionsPanel, which has weight 1.0.
        getContentPane().add(createHeaderPanel(), new GridBagConstraints(//
                0, 0, 1, 1, 0, 0, //
                GridBagConstraints.NORTHWEST, //
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(versionsPanel, new GridBagConstraints(//
                0, 1, 1, 1, 1.0, 1.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Closing from the window frame hides and disposes, the same as closeButton does.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
    }


    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // final so the anonymous label's paint method can draw it.
        final ImageIcon topIcon = loadImage("about-top.png");

        panel.add(new JLabel(topIcon) {
            @Override
            public void paint(Graphics g) {
                // After the normal paint, the whole label is overpainted: a light fill, then the
                // image at the top-left, then a line across the last pixel row. When the label is
                // wider than the image, the fill shows to its right.
                super.paint(g);

                g.setColor(new Color(232, 238, 245));
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(topIcon.getImage(), 0, 0, this);
                g.setColor(lineColor);
                g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
            }
        }, new GridBagConstraints(//
                0, 0, 1, 1, 1.0, 1.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Never returns null; a missing resource gives an empty ImageIcon, so callers need no null
     * checks.
     */
    private ImageIcon loadImage(String icon) {
        ImageIcon image = null;

        URL imageURL = DesignerUtils.getImageUrl(icon);
        if (imageURL != null) {
            image = new ImageIcon(imageURL);
        }
        // image is still null here only when no URL was found.
        if (image == null) {
            return new ImageIcon();
        }

        return image;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setName("Dpnl_ButtonPanel");
        panel.setLayout(new GridBagLayout());

        closeButton.setName("Dbtn_AboutOK");
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });

        websiteButton.setName("Dbtn_Website");
        websiteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Only the constant string can raise MalformedURLException here, which is
                    // logged. Failures while opening the page are handled inside openUrl.
                    URL imageURL = new URL("http://www.vendor.example");
                    openUrl(imageURL);
                } catch (MalformedURLException e1) {
                    DesignerLog.error(e1);
                }
            }
        });

        feedbackButton.setName("Dbtn_Website");
        feedbackButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    URL imageURL = new URL("https://www.vendor.example/feedback/welcomepage");
                    openUrl(imageURL);
                } catch (MalformedURLException e1) {
                    DesignerLog.error(e1);
                }
            }
        });

        contactSalesButton.setName("Dbtn_ContactSales");
        contactSalesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Mail links go through sendMail, and the button's own caption becomes the
                    // title of any error dialog.
                    URL url = new URL("MailTo:sales@vendor.example");
                    sendMail(url, LanguageMessages.getMessage("About.ContactSales"));
                } catch (MalformedURLException e1) {
                    DesignerLog.warning(e1);
                }
            }
        });

        contactSupportButton.setName("Dbtn_ContactSupport");
        contactSupportButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    URL url = new URL("MailTo:designer@vendor.example");
                    sendMail(url, LanguageMessages.getMessage("About.ContactSupport"));
                } catch (MalformedURLException e1) {
                    DesignerLog.warning(e1);
                }
            }
        });

        // Rows 0 to 4 of one column. weightx 1 with horizontal fill gives every button the same
        // width, and weighty 0 keeps each at natural height.
        panel.add(contactSupportButton, new GridBagConstraints(//
                0, 0, 1, 1, 1.0, 0.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        panel.add(contactSalesButton, new GridBagConstraints(//
                0, 1, 1, 1, 1.0, 0.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        panel.add(feedbackButton, new GridBagConstraints(//
                0, 2, 1, 1, 1.0, 0.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        panel.add(websiteButton, new GridBagConstraints(//
                0, 3, 1, 1, 1.0, 0.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));

        panel.add(closeButton, new GridBagConstraints(//
                0, 4, 1, 1, 1.0, 0.0, //
                GridBagConstraints.CENTER, //
                GridBagConstraints.HORIZONTAL, buttonInsets, 0, 0));
        return panel;
    }

    private JPanel createVersionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Running grid row. It advances even when a row is skipped, and GridBagLayout gives that
        // empty row zero height, so no gap appears.
        int i = 0;

        try {
            // Throwable is caught so the dialog still builds if a property read throws. A null
            // property is concatenated as the text "null", so once this line completes the value
            // is never empty.
            javaVersionValue.setText(System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
            javaVmValue.setText(System.getProperty("java.vm.version") + " (" + System.getProperty("java.vm.name") + ")");
        } catch (Throwable th) {
            DesignerLog.error(th);
        }

        // Each row pairs a caption at column 0 with its value at column 1 on the same row i.
        panel.add(crystalClearLabel //
                , new GridBagConstraints(//
                        0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

        panel.add(engineVersionLabel //
                , new GridBagConstraints(//
                        1, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

        i++;
        panel.add(designerLabel //
                , new GridBagConstraints(//
                        0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

        panel.add(buildLabel //
                , new GridBagConstraints(//
                        1, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));


        i++;
        panel.add(javaViewerLabel //
                , new GridBagConstraints(//
                        0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

        panel.add(viewerVersionLabel //
                , new GridBagConstraints(//
                        1, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

        i++;
        // Empty only when the try block threw before setting this text.
        if (javaVersionValue.getText().length() != 0) {
            panel.add(runtimeLabel //
                    , new GridBagConstraints(//
                            0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

            panel.add(javaVersionValue //
                    , new GridBagConstraints(//
                            1, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));
        }


        i++;
        // Checked on its own, so if the runtime text was set and the VM read then threw, only the
        // runtime row appears.
        if (javaVmValue.getText().length() != 0) {
            panel.add(vmLabel //
                    , new GridBagConstraints(//
                            0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));

            panel.add(javaVmValue //
                    , new GridBagConstraints(//
                            1, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, labelInsets, 0, 0));
        }
        return panel;
    }

    /**
     * Opens the specified URL with the help of the java.awt.Desktop class, with a fall-back to the static method
     * {@link com.inet.viewer.ViewerUtils#showDocumentOldMethod(URL)}.
     * 
     * @param uri
     *            The URL to open
     */
    private void openUrl(URL uri) {
        // Starts false so that any failed or refused desktop attempt leads to the fallback.
        boolean result = false;
        try {
            // A false result, or any throwable, including a URISyntaxException from converting the
            // URL, switches to the older helper below.
            result = ViewerUtils.useDesktopMethod("browse", new URI(uri.toString()));
        } catch (Throwable t) {
            result = false;
        }
        if (!result) {
            try {
                // Errors from the fallback are only logged, so a button click never lets an
                // exception escape.
                ViewerUtils.showDocumentOldMethod(uri);
            } catch (Throwable t) {
                DesignerLog.error(t);
            }
        }
    }

    /**
     * Opens the local mail client for sending to the specified URL.
     * 
     * @param uri
     *            The URL to open
     */
    private void sendMail(URL uri, String type) {

        try {
            // getDesktop can throw on platforms without desktop support, and mail can fail when no
            // mail client is set up. Either failure lands in the catch.
            Desktop desktop = Desktop.getDesktop();
            desktop.mail(new URI(uri.toString()));
        } catch (@SuppressWarnings("unused") Exception e) {
            // Removes the first seven characters, the length of "mailto:". Only the length is
            // used, so "MailTo:" works as well; for example "MailTo:a@b" gives "a@b" as the
            // message argument. The dialog is parented on this About window.
            JOptionPane.showMessageDialog(AboutDialog.this, //
                    LanguageMessages.format("About.Contact.Error", uri.toString().substring("mailto:".length())),
                    type,
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
