package com.inet.designer.remote;

import com.inet.designer.DesignerApp;
import com.inet.designer.i18n.Messages;
import com.inet.report.filechooser.model.Repository;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks the user for the name and password of an HTTP login, either for a repository or for any other server.
 */
public class HttpAuthPanel extends JPanel {

    private final JTextField     userField     = new JTextField( 20 );

    private final JPasswordField passwordField = new JPasswordField( 20 );

    private final JCheckBox      saveBox       = new JCheckBox( Messages.getMsg( "HttpAuthPanel.save" ) );

    /**
     * The result of the last execute. It is null before the first prompt and after a cancel.
     */
    private PasswordAuthentication authentication;

    /**
     * Creates the prompt for the login of a repository. The user can choose to save the login with the repository.
     *
     * @param connection the repository
     */
    public HttpAuthPanel( Repository connection ) {
        // Fills in the saved user of the repository. Only this prompt shows the save box.
        this( Messages.getMsg( "HttpAuthPanel.repository", connection.getUrl() ), connection.getUser(), true );
    }

    /**
     * Creates the prompt for a server that asks for a login.
     *
     * @param prompt the prompt of the server, e.g. its realm
     * @param url the requested URL
     */
    public HttpAuthPanel( String prompt, URL url ) {
        // A null URL or prompt shows as empty text in the message instead of failing.
        this( Messages.getMsg( "HttpAuthPanel.server", url == null ? "" : url.getHost(), prompt == null ? "" : prompt ), null, false );
    }

    private HttpAuthPanel( String message, String user, boolean saveable ) {
        super( new GridBagLayout() );
        // The user may be null, which leaves the field empty.
        userField.setText( user );
        Insets insets = new Insets( 2, 2, 2, 2 );
        // The message spans both columns. Labels sit in column 0 without weight, and the fields in
        // column 1 take the extra width.
        add( new JLabel( message ), new GridBagConstraints( 0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        add( new JLabel( Messages.getColonLabel( "HttpAuthPanel.user" ) ), new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        add( userField, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        add( new JLabel( Messages.getColonLabel( "HttpAuthPanel.password" ) ), new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        add( passwordField, new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        // The box is not shown otherwise, so the user can not select it and isSaved stays false.
        if( saveable ) {
            add( saveBox, new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        }
    }

    /**
     * Shows the prompt in a modal dialog and keeps the entered login. Must be called on the event dispatch thread.
     */
    public void execute() {
        // The password of an earlier prompt is never shown again, but the user name is kept.
        passwordField.setText( "" );
        int answer = JOptionPane.showConfirmDialog( DesignerApp.getRootWindow(), this, Messages.getMsg( "HttpAuthPanel.title" ),
                                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
        // Any answer but OK, including closing the window, counts as a cancel.
        if( answer == JOptionPane.OK_OPTION ) {
            authentication = new PasswordAuthentication( userField.getText(), passwordField.getPassword() );
        } else {
            authentication = null;
        }
    }

    /**
     * Returns the login that was entered the last time the prompt was shown.
     *
     * @return the login or null if the prompt was cancelled
     */
    public PasswordAuthentication getPasswordAuthentication() {
        return authentication;
    }

    /**
     * Whether the user chose to save the login.
     *
     * @return true to save the login with the repository
     */
    public boolean isSaved() {
        return saveBox.isSelected();
    }
}
