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
 * Panel with a single text field, shown in a modal dialog to ask the user for a text.
 */
public class TextInputPanel extends ControlPanel
{
    /**
     * Checks the text entered in the panel.
     */
    public interface Validator
    {
        /**
         * Check the text and return a error message or null, when the text is allowed
         * 
         * @param text the text to check
         * @return a error message or null
         */
        public Message check( String text );

    }

    /**
     * The single field; its text becomes the dialog result only after commit().
     */
    private JTextField textField = new JTextField();

    private Validator validator = null;

    /**
     * Stays null unless the dialog commits, which is how showDialog reports cancellation.
     */
    private String committedText = null;

    private final String description;

    /**
     * @param name the name of the panel
     * @param description the description of the panel
     */
    private TextInputPanel( String name, String description )
    {
        // The description is assigned after buildLayout, so the layout code must not read it.
        super( name );
        buildLayout();
        this.description = description;
    }

    /**
     * @param validator the validator for the entered text, can be null
     */
    private void setValidator( Validator validator )
    {
        this.validator = validator;
    }

    private void buildLayout()
    {
        setLayout( new GridBagLayout() );
        add( textField, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        // Every caret move, including each typed character, triggers verification so the
        // validator's message follows the text live.
        textField.addCaretListener( new CaretListener()
        {
            @Override
            public void caretUpdate( CaretEvent e )
            {
                requestVerify();
            }
        } );

    }

    @Override
    public Message verify( boolean commit )
    {
        if( validator != null )
        {
            // The panel is checked in the same way whether or not the call is a commit.
            return validator.check( textField.getText() );
        }
        return null;
    }

    @Override
    public void commit()
    {
        committedText = textField.getText();
    }

    @Override
    public void rollback()
    {
        // Clears any earlier committed value so a rolled back dialog returns null.
        committedText = null;
    }

    @Override
    public int getButtons()
    {
        return 3;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Shows a modal dialog with a text field.
     * 
     * @param parent the parent component
     * @param title the title of the dialog
     * @param name the name of the panel
     * @param description the description of the panel
     * @param validator the validator for the entered text, can be null
     * @return the committed text or null if nothing was committed
     */
    public static String showDialog( Component parent, String title, String name, String description, Validator validator )
    {
        // The panel is created before the validator is set; caret events before setValidator
        // simply pass verification.
        TextInputPanel panel = new TextInputPanel( name, description );
        ControlManager manager = new HelpControl( panel, null );
        JDialog dialog = ControlDialog.create( manager, parent, title );

        // The validator is set after the panel is selected, so any verification triggered by
        // selection runs without a validator.
        manager.setSelected( panel );
        panel.setValidator( validator );
        panel.setBorder( null );

        dialog.setModal( true );
        // pack is called twice in a row before the size is fixed.
        dialog.pack();
        dialog.pack();
        dialog.setResizable( false );
        dialog.setLocationRelativeTo( parent );
        // The dialog is modal, so this blocks until it closes and committedText is final when read
        // below.
        dialog.setVisible( true );

        return panel.committedText;
    }

}
