/*
 * Asks the user for a password in a modal dialog and hands it back to the caller. requestPassword
 * builds the dialog on the parent's frame and shows it. Because the dialog is modal, setVisible
 * blocks until the dialog is disposed, and only then is enteredPassword read. ButtonListener sets
 * enteredPassword from the field on OK, or to null on Cancel, and then disposes the dialog. Enter
 * anywhere in the window clicks OK, and closing the window disposes the dialog with the password
 * still null.
 */
package com.inet.report.config.datasource.swing;

import com.inet.lib.swing.SwingUtils;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A modal dialog with a text field that requests the password from the user.
 */
public class PasswordPrompt extends JDialog {

    /**
     * This field must stay above okButton and cancelButton, because field initializers run in
     * source order and the button labels are read from it.
     */
    private DialogTexts strings = DialogTexts.getInstance( Locale.getDefault() );

    /**
     * Stays null unless OK is pressed, so both Cancel and closing the window give null.
     */
    private String enteredPassword;
    private String description;
    /**
     * Holds the JPasswordField that buildUi creates.
     */
    private JTextField passwordField;

    private JButton okButton = new JButton( strings.getText( "ok" ) );
    private JButton cancelButton = new JButton( strings.getText( "cancel" ) );

    private ButtonListener buttonListener;

    private PasswordPrompt( Frame parent, String kind ) {
        // The dialog is modal, so setVisible in requestPassword blocks until dispose is called.
        super( parent, true );
        // Must be set before buildUi, which inserts it into the description label.
        this.description = kind;
        this.buttonListener = new ButtonListener();
        buildUi();
    }

    private void buildUi() {
        // dialog title
        setTitle( strings.getText( "pd.title" ) );

        Container pane = this.getContentPane();
        pane.setLayout( new BorderLayout() );
        // dialog description
        final JPanel labelPanel = new JPanel();
        String labelText = strings.getText( "pd.description", description );
        // Wrapping the text in html tags makes JLabel render it as HTML.
        labelPanel.add( new JLabel( "<html>" + labelText + "</html>" ) );
        pane.add( labelPanel, BorderLayout.NORTH );
        // password field
        final JPanel passwordPanel = new JPanel();
        passwordPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );
        passwordPanel.setBorder( LaF.getBorder( 1 ) );
        pane.add( passwordPanel, BorderLayout.CENTER );
        final JLabel passLabel = new JLabel( strings.getText( "password" ) );
        passwordField = new JPasswordField( 20 );
        passwordPanel.add( passLabel );
        passwordPanel.add( passwordField );
        // Ok and cancel buttons
        {
            final JPanel panel = new JPanel();
            panel.setLayout( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
            panel.setBorder( LaF.getBorder( 1 ) );
            pane.add( panel, BorderLayout.SOUTH );
            panel.add( okButton );
            panel.add( cancelButton );
            getRootPane().setDefaultButton( okButton );

            // register an Enter keystroke listener
            final KeyStroke enterKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
            // WHEN_IN_FOCUSED_WINDOW makes Enter work from any focused component in the dialog,
            // not only when the panel has focus. The action clicks OK, so it takes the same
            // ButtonListener path as a mouse click.
            passwordPanel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( enterKeyStroke, "enter" );
            passwordPanel.getActionMap().put( "enter", new AbstractAction() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    okButton.doClick();
                }
            } );
            okButton.addActionListener( buttonListener );
            cancelButton.addActionListener( buttonListener );
        }

        LaF.center( this );
        pack();
        this.setResizable( false );
        // Closing through the window frame disposes the dialog without reaching ButtonListener, so
        // getPassword returns null.
        this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    }

    private String getPassword() {
        return enteredPassword;
    }

    /**
     * Asks the password from the user.
     *
     * @param parent      the parent window
     * @param kindOfToken inserted into the "pd.description" text
     * @return the String containing the password, or {@code null} if the user cancelled the dialog
     */
    static public String requestPassword( Component parent, String kindOfToken ) {
        PasswordPrompt dialog = new PasswordPrompt( SwingUtils.getParentFrame( parent ), kindOfToken );
        dialog.setVisible( true );
        // Runs only after the modal dialog is disposed. Null means the user pressed Cancel or
        // closed the window.
        return dialog.getPassword();
    }

    private class ButtonListener implements ActionListener {
        @Override
        public void actionPerformed( ActionEvent ev ) {
            Object src = ev.getSource();

            // The source is compared by identity with the two buttons, and any other source is
            // ignored.
            if ( src == okButton ) {
                enteredPassword = passwordField.getText();
                dispose();
            } else if ( src == cancelButton ) {
                enteredPassword = null;
                dispose();
            }
        }
    }
}
