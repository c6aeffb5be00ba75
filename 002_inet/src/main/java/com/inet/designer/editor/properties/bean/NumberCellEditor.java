/*
 * Turns the text typed into a cell into a value of the class given at construction: one of the
 * number classes, Character or BigDecimal. If conversion fails, it logs a message, cancels editing
 * and returns null instead of a value.
 */
package com.inet.designer.editor.properties.bean;

import com.inet.designer.DesignerMessages;

import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * User Interface for editing a number or a character.
 */
public class NumberCellEditor extends DefaultCellEditor
{
    private Class valueType;

    /**
     * Constructor.
     * 
     * @param valueType the class of the edited value
     */
    public NumberCellEditor( Class valueType )
    {
        super( new JTextField() );
        this.valueType = valueType;
    }

    public Object getCellEditorValue()
    {
        Object result = super.getCellEditorValue();

        String text = String.valueOf( result );

        try
        {
            if( valueType == Byte.class )
            {
                return new Byte( text );
            }
            else if( valueType == Short.class )
            {
                return new Short( text );
            }
            else if( valueType == Integer.class )
            {
                return new Integer( text );
            }
            else if( valueType == Long.class )
            {
                return new Long( text );
            }
            else if( valueType == Float.class )
            {
                return new Float( text );
            }
            else if( valueType == Double.class )
            {
                return new Double( text );
            }
            else if( valueType == Character.class )
            {
                // Only text of exactly one character is accepted; "ab" or "" go to the general
                // handler below.
                if( text.length() == 0 || text.length() != 1 )
                {
                    throw new Exception( "Please enter a single character" );
                }
                return new Character( text.charAt( 0 ) );
            }
            else if( valueType == BigDecimal.class )
            {
                return new BigDecimal( text );
            }
            // Classes not listed above get the raw editor value back.
            return result;
        }
        catch( NumberFormatException e )
        {
            // Parse failures of the number constructors land here, for example "1.5" for Integer
            // or "300" for Byte.
            DesignerMessages.logWithDetail( "Invalid value for number", "Please enter a valid number" );
            fireEditingCanceled();
        }
        catch( Exception e )
        {
            // Reached from the single-character check; the exception is logged and the edit is
            // canceled.
            DesignerMessages.logException( null, e );
            fireEditingCanceled();
        }
        // Only reached after a failed conversion, once editing has been canceled.
        return null;
    }

}
