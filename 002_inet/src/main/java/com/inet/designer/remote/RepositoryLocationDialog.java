package com.inet.designer.remote;

import com.inet.designer.i18n.Messages;
import com.inet.report.filechooser.model.Repository;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog to enter or change the location of a repository: its URL, the user name and the password.
 */
public class RepositoryLocationDialog extends JDialog {

    private final JTextField     urlField      = new JTextField( 40 );

    private final JTextField     userField     = new JTextField( 20 );

    private final JPasswordField passwordField = new JPasswordField( 20 );

    private final List<Repository> locations;

    /**
     * The location being changed, or null for a new one. The duplicate check skips it by identity,
     * so it may keep its own URL.
     */
    private final Repository     original;

    /**
     * Stays null unless commit succeeds, so cancel and closing the window leave it null.
     */
    private Repository           created;

    /**
     * Creates the dialog.
     *
     * @param owner the owner
     * @param locations the configured locations, a new location must not have the URL of another one
     * @param original the location to change or null to enter a new one
     */
    public RepositoryLocationDialog( Dialog owner, List<Repository> locations, Repository original ) {
        // The dialog is modal, so setVisible blocks until it is closed and the caller can read
        // getCreatedRepository right after.
        super( owner, Messages.getMsg( "SetRepositoryLocation.title" ), true );
        this.locations = locations;
        this.original = original;
        init();
    }

    /**
     * Creates the dialog.
     *
     * @param owner the owner
     * @param locations the configured locations, a new location must not have the URL of another one
     * @param original the location to change or null to enter a new one
     */
    public RepositoryLocationDialog( Frame owner, List<Repository> locations, Repository original ) {
        super( owner, Messages.getMsg( "SetRepositoryLocation.title" ), true );
        this.locations = locations;
        this.original = original;
        init();
    }

    private void init() {
        if( original != null ) {
            // A location without a URL shows an empty field.
            urlField.setText( original.getUrl() == null ? "" : original.getUrl().toString() );
            userField.setText( original.getUser() );
            passwordField.setText( original.getPassword() );
        }
        JPanel fields = new JPanel( new GridBagLayout() );
        fields.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        addRow( fields, 0, Messages.getColonLabel( "SetRepositoryLocation.location" ), urlField );
        addRow( fields, 1, Messages.getColonLabel( "SetRepositoryLocation.username" ), userField );
        addRow( fields, 2, Messages.getColonLabel( "SetRepositoryLocation.password" ), passwordField );

        JButton ok = new JButton( Messages.getMsg( "OK" ) );
        // OK closes only through commit, so invalid input keeps the dialog open. Cancel closes
        // without a result.
        ok.addActionListener( e -> commit() );
        JButton cancel = new JButton( Messages.getMsg( "Cancel" ) );
        cancel.addActionListener( e -> dispose() );
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        buttons.add( ok );
        buttons.add( cancel );

        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( fields, BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );
        // Enter in any field triggers OK.
        getRootPane().setDefaultButton( ok );
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        pack();
        setLocationRelativeTo( getOwner() );
    }

    /**
     * The label sits in column 0 without weight. The field in column 1 has weight 1 and takes the
     * extra width.
     */
    private static void addRow( JPanel panel, int row, String label, JTextField field ) {
        Insets insets = new Insets( 2, 2, 2, 2 );
        panel.add( new JLabel( label ), new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        panel.add( field, new GridBagConstraints( 1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
    }

    /**
     * Checks the input and creates the location. The dialog stays open if the URL is not valid or another location has
     * the same URL.
     */
    private void commit() {
        // Surrounding blanks are removed before both the URL check and the duplicate check.
        String text = urlField.getText().trim();
        URL url;
        try {
            url = new URL( text );
        } catch( MalformedURLException e ) {
            JOptionPane.showMessageDialog( this, Messages.getMsg( "SetRepositoryLocation.invalidUrl", text ), getTitle(), JOptionPane.ERROR_MESSAGE );
            return;
        }
        for( Repository location : locations ) {
            if( location != original && location.getUrl() != null && location.getUrl().toString().equals( url.toString() ) ) {
                JOptionPane.showMessageDialog( this, Messages.getMsg( "SetRepositoryLocation.duplicate", text ), getTitle(), JOptionPane.ERROR_MESSAGE );
                return;
            }
        }
        // An empty user or password is passed as null. The password is not trimmed, so its blanks
        // stay part of it.
        String user = userField.getText().trim();
        String password = new String( passwordField.getPassword() );
        try {
            created = RemoteConnections.createRepository( null, url, user.isEmpty() ? null : user, password.isEmpty() ? null : password );
        } catch( MalformedURLException e ) {
            JOptionPane.showMessageDialog( this, Messages.getMsg( "SetRepositoryLocation.invalidUrl", text ), getTitle(), JOptionPane.ERROR_MESSAGE );
            return;
        }
        // Only a successfully created location closes the dialog.
        dispose();
    }

    /**
     * Returns the location that the user entered.
     *
     * @return the location or null if the dialog was cancelled
     */
    public Repository getCreatedRepository() {
        return created;
    }
}
