package com.inet.designer.lnf;

import com.inet.designer.HelpControl;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Control panel that prompts the user for a value.
 */
public class InputPanel extends ControlPanel {

    /**
     * The returned Message is passed unchanged from verify.
     */
    public interface Validator {

        /**
         * Validate the text in the text field.
         */
        public Message validate( String text );
    }

    /**
     * Show a dialog that prompts the user for a text input and validates it.
     * 
     * @param parent the parent component
     * @param title the dialog title
     * @param label the label
     * @param description the description
     * @param validator an optional validator
     * @return the entered value or null if the user canceled the dialog.
     */
    public static String showDialog( Component parent, String title, String label, String description,
            Validator validator ) {
        // The label is passed to ControlPanel as its title.
        InputPanel content = new InputPanel( label, description );

        ControlManager manager = new HelpControl( content,null );

        JDialog dialog = ControlDialog.create( manager, parent, title );
        manager.setSelected( content );

        // Set after the dialog is built. verify treats a null validator as "nothing to check".
        content.setValidator( validator );
        content.setBorder( null );

        dialog.setModal( true );
        dialog.pack();
        dialog.pack();
        dialog.setResizable( false );

        dialog.setLocationRelativeTo( parent );
        // The dialog is modal, so this blocks until it closes. value is then either the committed
        // text or null after rollback.
        dialog.setVisible( true );
        return content.value;
    }

    private JTextField textField;

    private Validator validator;

    private String value;

    private final String description;

    private InputPanel( String title, String description ) {
        super( title );

        textField = new JTextField();
        validator = null;
        value = null;

        buildLayout();
        // Assigned after buildLayout, so buildLayout must not read description.
        this.description = description;
    }

    /**
     * Set the validator.
     * 
     * @param validator the new validator.
     */
    private void setValidator( Validator validator ) {
        this.validator = validator;
    }

    /**
     * Build the layout.
     */
    private void buildLayout() {
        setLayout( new GridBagLayout() );

        add( textField, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        // Caret updates fire on every edit and caret move, so the text is re-validated on each
        // keystroke.
        textField.addCaretListener( new CaretListener() {

            @Override  
            public void caretUpdate( CaretEvent e ) {
                requestVerify();
            }

        } );
    }

    @Override  
    public Message verify( boolean onCommit ) {
        if( validator != null ) {
            return validator.validate( textField.getText() );
        }
        return null;
    }

    @Override  
    public void commit() {
        value = textField.getText();
    }

    @Override  
    public void rollback() {
        // Clearing value makes showDialog return null when the user cancels.
        value = null;
    }

    @Override  
    public int getButtons() {
        return 3;
    }

    public String getDescription() {
        return description;
    }
}
