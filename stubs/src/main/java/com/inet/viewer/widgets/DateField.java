/*
 * Stand-in for the viewer's date input field: a formatted text field for a date and, if wanted, its time.
 */
package com.inet.viewer.widgets;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A text field for a date. Its value is a {@link Date}; an empty field has the value null. With
 * {@link #setPrepareToNullTime(boolean)} a date typed without a time is accepted in a date time field and gets the
 * time 00:00.
 */
public class DateField extends JFormattedTextField
{
    private final DateFormat format;

    private final DateFormat dateOnly;

    private boolean prepareToNullTime;

    private boolean backgroundValidate;

    /**
     * Creates a field for a date without time.
     */
    public DateField()
    {
        this( false );
    }

    /**
     * Creates a field.
     * @param withTime whether the time is edited too
     */
    public DateField( boolean withTime )
    {
        this( withTime ? DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ) : DateFormat.getDateInstance( DateFormat.SHORT ), withTime );
    }

    /**
     * Creates a field with a format.
     * @param format the format of the text
     * @param withTime whether the format edits the time too
     */
    public DateField( DateFormat format, boolean withTime )
    {
        this.format = format;
        this.format.setLenient( false );
        this.dateOnly = withTime ? DateFormat.getDateInstance( DateFormat.SHORT ) : null;
        DateFormatter formatter = new DateFormatter( format )
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Object stringToValue( String text ) throws ParseException
            {
                if( text == null || text.trim().isEmpty() )
                {
                    return null;
                }
                try
                {
                    return super.stringToValue( text );
                }
                catch( ParseException e )
                {
                    if( prepareToNullTime && dateOnly != null )
                    {
                        return dateOnly.parse( text.trim() );
                    }
                    throw e;
                }
            }
        };
        setFormatterFactory( new DefaultFormatterFactory( formatter ) );
        setColumns( format instanceof SimpleDateFormat ? ( (SimpleDateFormat)format ).toPattern().length() + 2 : 12 );
        getDocument().addDocumentListener( new DocumentListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void insertUpdate( DocumentEvent e )
            {
                markValidity();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void removeUpdate( DocumentEvent e )
            {
                markValidity();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void changedUpdate( DocumentEvent e )
            {
                markValidity();
            }
        } );
    }

    /**
     * Sets whether a date without time is accepted and gets the time 00:00.
     * @param prepareToNullTime true to accept it
     */
    public void setPrepareToNullTime( boolean prepareToNullTime )
    {
        this.prepareToNullTime = prepareToNullTime;
    }

    /**
     * Sets whether the background turns red while the text is no valid date.
     * @param backgroundValidate true to mark invalid text
     */
    public void setBackgroundValidate( boolean backgroundValidate )
    {
        this.backgroundValidate = backgroundValidate;
        markValidity();
    }

    private void markValidity()
    {
        if( !backgroundValidate )
        {
            return;
        }
        boolean valid = true;
        try
        {
            getFormatter().stringToValue( getText() );
        }
        catch( ParseException e )
        {
            valid = false;
        }
        setBackground( valid ? UIManager.getColor( "TextField.background" ) : new Color( 0xFFD0D0 ) );
    }

    /**
     * Takes over the text as value.
     * @throws ParseException if the text is no valid date
     */
    public void validateInput() throws ParseException
    {
        commitEdit();
    }

    /**
     * Returns the date.
     * @return the date, or null if the field is empty
     */
    public Date getDate()
    {
        Object value = getValue();
        return value instanceof Date ? (Date)value : null;
    }

    /**
     * Sets the date.
     * @param date the date, or null to empty the field
     */
    public void setDate( Date date )
    {
        setValue( date );
    }
}
