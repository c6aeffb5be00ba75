/*
 * Modal input dialog with OK and Cancel buttons. The constructor builds the window, calls the
 * overridable buildContent to add the input components, then packs, positions and optionally shows
 * the dialog. On OK, getInput turns the entry into a value, which is given to the validator
 * together with the dialog. The check runs through FileChooserIcons.runWithLock, and the validator
 * either reports an error or closes the dialog. Subclasses replace buildContent and getInput as a
 * pair and reuse getOkAction and getSelection.
 */
package com.inet.report.filechooser.manage;

import com.inet.guilib.AsyncCallback;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.filechooser.utils.NameValidator;
import com.inet.swing.SwingFunctions;
import com.inet.swing.i18n.LibConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class NameDialog {
    
    /**
     * Only the default buildContent creates this field, so a subclass that overrides buildContent
     * must also override getInput, which reads it.
     */
    private JTextField textField;

    private final String message;

    private final String initialValue;

    private AbstractAction okAction;

    private JDialog dialog;

    private FileSelection selection;

    private final boolean autoComplete;

    /**
     * Installed on textField only when autoComplete is set.
     */
    private NameValidator autoCompleter;
    /**
     * @param title
     *            the title
     * @param message
     *            the message
     * @param initialValue
     *            the initial value
     * @param parent
     *            the parent
     */
    public NameDialog( String title, String message, String initialValue, Component parent,
            final InputValidator validator, boolean autoComplete, FileSelection selection ) {
        // Shows the dialog at once; because the dialog is modal, this constructor returns only
        // after the dialog closes.
        this( title, message, initialValue, parent, validator, true, autoComplete, selection );
    }
    
    @SuppressWarnings( "unchecked" )
    public NameDialog( String title, String message, String initialValue, Component parent,
            final InputValidator validator, boolean visible, boolean autoComplete, FileSelection selection ) {
        this.message = message;
        this.initialValue = initialValue;
        this.autoComplete = autoComplete;
        this.selection = selection;
        // The owner is the window that holds parent, and the modal flag blocks the other windows
        // until dispose.
        dialog = new JDialog( SwingUtilities.getWindowAncestor( parent ), title );
        dialog.setModal( true );
        JPanel panel = (JPanel)dialog.getContentPane();
        panel.setLayout( new BorderLayout() );
        ((JPanel)dialog.getContentPane()).setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        final JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
        panel.add( buttonPanel, BorderLayout.SOUTH );

        // Created before buildContent runs, so subclasses can wire getOkAction into their own
        // fields. Without a validator, OK does nothing and the dialog stays open.
        okAction = new AbstractAction() {
            {
                putValue( Action.NAME, LibConstants.MSG.getMsg( "inet.lib.ok" ) );
                putValue( Action.ACTION_COMMAND_KEY, "COMMIT" ); //$NON-NLS-1$
            }

            public void actionPerformed( ActionEvent e ) {
                Object value = getInput();
                if( validator != null ) {
                    validator.setValue( value );
                    validator.setDialog( dialog );
                    // The wrapper passes compute, failure and result on to the validator. Its
                    // dialog field was just set, so errors appear over this dialog and a null
                    // result disposes it.
                    FileChooserIcons.runWithLock( dialog, new AsyncCallback<String, Void>() {
                        public String compute() throws Exception {
                            return validator.compute();
                        }

                        /**
                         * @see com.inet.guilib.AsyncCallback#onFailure(java.lang.Throwable)
                         */
                        @Override
                        public void onFailure( Throwable caught ) {
                                validator.onFailure( caught );
                            }

                        public void showResult( String value ) {
                            validator.showResult( value );
                           }

                        /** {@inheritDoc} */
                        @Override
                        public void onSuccess( String r ) {
                            showResult( r );
                        }

                        public String call() throws Exception {
                            return compute();
                        }
                    } );
                }
            }
        };

        AbstractAction cancelAction = new AbstractAction() {
            {
                putValue( Action.NAME, LibConstants.MSG.getMsg( "inet.lib.cancel" ) );
                putValue( Action.ACTION_COMMAND_KEY, "ROLLBACK" ); //$NON-NLS-1$
            }

            public void actionPerformed( ActionEvent e ) {
                dialog.dispose();
            }
        };

        JButton okButton = new JButton( okAction );
        okButton.setName( "inet.lib.ok" );
        JButton cancelButton = new JButton( cancelAction );
        cancelButton.setName( "inet.lib.cancel" );
        JButton[] buttons = new JButton[] { okButton, cancelButton };
        // The sort decides the order of OK and Cancel; a 10-pixel strut goes between neighbours,
        // with none before the first button.
        SwingFunctions.sortButtons( buttons );
        for( int i = 0; i < buttons.length; i++ ) {
            if( i > 0 ) {
                buttonPanel.add( Box.createHorizontalStrut( 10 ) );
            }
            buttonPanel.add( buttons[i] );
        }

        // Runs inside the constructor, so subclass overrides execute before the subclass's own
        // constructor body and must not depend on state set there.
        buildContent( panel );

        // Key actions
        panel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                "cancel" ); //$NON-NLS-1$
        panel.getActionMap().put( "cancel", cancelAction ); //$NON-NLS-1$

        dialog.pack();
        if( parent != null ) {
            // When parent is the view of a scroll pane, the dialog is centered on the scroll pane
            // rather than on the possibly much larger scrolled component.
            if( parent.getParent() instanceof JViewport && parent.getParent().getParent() instanceof JScrollPane ) {
                dialog.setLocationRelativeTo( parent.getParent().getParent() );
            } else {
                dialog.setLocationRelativeTo( parent );
            }
        }
        // With false, the dialog is only built, and showing it is left to whoever holds getDialog.
        if( visible ) {
            dialog.setVisible( visible );
        }
    }
    
    /**
     * @return the message
     */
    public String getMessage(){
        return message;
    }
    
    /**
     * Convert the user input to some value
     * 
     * @return the input
     */
    protected Object getInput() {
        String value = textField.getText();
        // Whitespace-only input yields null, but non-blank input is returned untrimmed.
        if(value.trim().length() > 0) {
            return value;
        } else {
            return null;
        }
    }
    
    /**
     * @param contentPanel the panel to add the content
     */
    @SuppressWarnings("serial")
    protected void buildContent( JPanel contentPanel ) {
        JPanel content = new JPanel( new GridBagLayout() );
        content.add(new JLabel(message), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0) );
        textField = new JTextField();
        if(initialValue != null){
            textField.setText( initialValue );
        }
        // Enter in the field runs the same OK action as the button.
        textField.addActionListener( getOkAction() );
        content.add(textField, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0) );
        contentPanel.add( content, BorderLayout.CENTER );
        textField.requestFocus();
        // Selecting the whole initial value lets typing replace it.
        textField.selectAll();
        if(autoComplete){
            autoCompleter = new NameValidator( textField, false );
            autoCompleter.install();
        }
    }

	public AbstractAction getOkAction() {
		return okAction;
	}

	public FileSelection getSelection() {
		return selection;
	}

	public JDialog getDialog() {
		return dialog;
	}
}
