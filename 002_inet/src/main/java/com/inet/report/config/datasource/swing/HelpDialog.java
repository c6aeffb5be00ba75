package com.inet.report.config.datasource.swing;

import com.inet.html.utils.Base64;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.report.BaseUtils;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * This dialog shows a help document.
 *
 */
public class HelpDialog extends JDialog implements PropertyChangeListener {
    
    private DialogTexts messages = DialogTexts.getInstance(Locale.getDefault());
    private JEditorPane helpPane = new JEditorPane();
    private JButton closeButton = new JButton(messages.getText("close"));
    
    /**
     * Modal static method to show the choosen help topic.
     * @param parent the parent dialog to set the position to.
     * @param topic the name of a help HTML resource file.
     */
    public static void showTopic(JDialog parent, String topic) {
        
        // Modal. loadPage blocks in setVisible until the help window is closed.
        URL helpUrl = findTopicUrl(topic);  // %topic%_%lang%_%country%.html, %topic%_%lang%.html, or %topic%.html
        if (helpUrl == null) {
            DialogTexts.getInstance(Locale.getDefault()).showMessage(parent, "Topic '" + topic + "' not found.");
        } else {
            new HelpDialog(parent).loadPage(helpUrl);
            // bei showTopic blockiert der Dialog
        }
    }
    
    /**
     * Method to get the help file with placeholders substituted
     * and show the choosen help topic.
     * @param parent the parent dialog to set the position to
     * @param topic the name of a help HTML resource file
     * @param name value of placeholder $$NAME$$
     * @param msg value of placeholder $$PARAMETERS$$
     */
    public static void showHelpPage(JDialog parent, String topic, String name, String msg) {
        // Loads the topic, replaces its placeholders, and shows the result from a base64 data URL.
        // The file is read as ASCII text.
        URL helpUrl = findTopicUrl(topic);
        if (helpUrl == null) {
            DialogTexts.getInstance(Locale.getDefault()).showMessage(parent, "Topic '" + topic + "' not found.");
            return;
        }
        HelpDialog dialog = null;
        try (InputStream is = helpUrl.openStream()) {
            String data = IOFunctions.readAsciiString(is);
            // String.replace swaps every occurrence. name and msg must not be null, since replace
            // throws on a null replacement.
            data = data.replace("$$NAME$$", name);
            data = data.replace("$$PARAMETERS$$", msg);
            dialog = new HelpDialog(parent);
            // The page's own title, if it has one, replaces this title once the page property
            // changes.
            dialog.setTitle(dialog.messages.getText("help") + ": " + name);
            dialog.loadPage(new URL("data:text/html;base64," + Base64.encodeBytes(data.getBytes())));
        } catch (IOException | IllegalArgumentException e) {
            DialogTexts.getInstance(Locale.getDefault()).showMessage(parent, "Topic '" + topic + "' not found.");
            LogManager.getApplicationLogger().error("Could not load HelpPage Topic File: " + helpUrl);
        } finally {
            // loadPage returns only after the modal dialog closes. This also releases a dialog
            // built before a later failure.
            if (dialog != null) dialog.dispose();
        }
    }
    
    
    /**
     * Resources resolve relative to this class's package. For topic "DriverList" and locale de_DE
     * the order is DriverList_de_DE.html, DriverList_de.html, then DriverList.html.
     */
    private static URL findTopicUrl(String topic) {
        Locale locale = Locale.getDefault();
        // Now try to load the help page from the package
        URL location = HelpDialog.class.getResource(topic + "_" + locale.getLanguage() + "_" + locale.getCountry() + ".html");
        if (location == null) {
            location = HelpDialog.class.getResource(topic + "_" + locale.getLanguage() + ".html");
        }
        if (location == null) {
            location = HelpDialog.class.getResource(topic + ".html");
        }
        return location;
    }
    
    /**
     * create a modal help dialog, sets up the GUI.
     * @param parent the parent dialog to set the position to.
     */
    public HelpDialog(JDialog parent) {
        // Modal. Callers block in loadPage until the dialog is closed.
        super(parent, true);

        setupGUI();
    }

    private void setupGUI() {
        // setup the help panel
        helpPane.setEditable(false);
        getContentPane().add(new JScrollPane(helpPane), BorderLayout.CENTER);
        // add the help panel footer
        JPanel footPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        closeButton.addActionListener(listener);
        footPanel.add(closeButton);
        getContentPane().add(footPanel, BorderLayout.SOUTH);
        // adjust some window settings
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        helpPane.setPreferredSize(new Dimension(600, 500));
        LaF.center(this);
        // Page loading may finish later, so the title is set from the loaded document's title
        // property.
        helpPane.addPropertyChangeListener("page", this);
    }

    private void loadPage(URL pageUrl) {
        try {
            helpPane.setPage(pageUrl);
        } catch (IOException ioe) {
            BaseUtils.printStackTrace(ioe);
            // The owner shows the error because this dialog never became visible.
            JOptionPane.showMessageDialog(this.getOwner(), ioe.getMessage(), String.valueOf(pageUrl), JOptionPane.ERROR_MESSAGE);
            dispose();
            return;
        }
        setVisible(true);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("page".equals(evt.getPropertyName())) {
            AbstractDocument doc = (AbstractDocument) helpPane.getDocument();
            Object object = doc.getProperty(Document.TitleProperty);
            setTitle(messages.getText("help") + ": " + object);
        }
    }
}
