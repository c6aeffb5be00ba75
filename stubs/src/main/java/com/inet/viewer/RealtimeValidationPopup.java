/*
 * Stand-in for the viewer's input validation popup: checks the text of a field while it is typed and shows a popup
 * when it is not a value of the expected type.
 */
package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Validates the text of a field against a value type while it changes. An invalid text colors the field and shows
 * a popup below it.
 */
public class RealtimeValidationPopup implements DocumentListener
{
    /** The background of a field with a valid text. */
    public static final Color POPUP_BGCOLOR_NORMAL = Color.WHITE;

    /** The background of a field with an invalid text. */
    public static final Color POPUP_BGCOLOR_ERROR  = new Color( 0xFFD0D0 );

    private final JTextField field;

    private final Component popupParent;

    private final int valueType;

    private final boolean validateEmpty;

    private Popup popup;

    private boolean error;

    /**
     * Starts the validation of a field.
     * @param field the field
     * @param popupParent the component below which the popup is shown, null for the field
     * @param valueType 6 number, 7 currency, 8 boolean, 9 date, 10 time, 15 date time, other types accept any text
     * @param validateEmpty whether an empty text is an error
     */
    public RealtimeValidationPopup( JTextField field, Component popupParent, int valueType, boolean validateEmpty )
    {
        this.field = field;
        this.popupParent = popupParent != null ? popupParent : field;
        this.valueType = valueType;
        this.validateEmpty = validateEmpty;
        field.getDocument().addDocumentListener( this );
    }

    /**
     * Returns whether the text is invalid.
     * @return true if the popup shows an error
     */
    public boolean isPopupError()
    {
        return error;
    }

    /**
     * Hides the popup.
     */
    public void hidePopup()
    {
        if( popup != null )
        {
            popup.hide();
            popup = null;
        }
    }

    /**
     * Stops the validation and restores the field.
     */
    public void unregister()
    {
        field.getDocument().removeDocumentListener( this );
        hidePopup();
        field.setBackground( POPUP_BGCOLOR_NORMAL );
        error = false;
    }

    private void validate()
    {
        String text = field.getText();
        String message = null;
        if( text.trim().isEmpty() )
        {
            if( validateEmpty )
            {
                message = "A value is required.";
            }
        }
        else
        {
            try
            {
                PromptValue.parse( text, valueType );
            }
            catch( ParseException e )
            {
                message = "\"" + text + "\" is not a valid value.";
            }
        }
        error = message != null;
        field.setBackground( error ? POPUP_BGCOLOR_ERROR : POPUP_BGCOLOR_NORMAL );
        hidePopup();
        if( error && popupParent.isShowing() )
        {
            JToolTip tip = new JToolTip();
            tip.setTipText( message );
            Point p = new Point( 0, popupParent.getHeight() );
            SwingUtilities.convertPointToScreen( p, popupParent );
            popup = PopupFactory.getSharedInstance().getPopup( popupParent, tip, p.x, p.y );
            popup.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertUpdate( DocumentEvent e )
    {
        validate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeUpdate( DocumentEvent e )
    {
        validate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changedUpdate( DocumentEvent e )
    {
        validate();
    }
}
