package com.inet.designer.dialog.prompt;

import com.inet.viewer.PromptValue;
import com.inet.viewer.RealtimeValidationPopup;
import com.inet.viewer.widgets.DateField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

/**
 * The ValueEditPanel is responsible for the user input of a single value.
 * This means it is responsible to adapt to the current valueType and to translate the users input to the right object
 * type. Value type 9 is a date, 10 a time and 15 a date time.
 */
public class ValueEditPanel extends JPanel
{

    JPanel container = new JPanel();

    private JTextField textField = new JTextField();

    private DateField dateField = new DateField();

    private int valueType;

    private JSpinner timeSpinner = new JSpinner();

    /**
     * Default constructor
     * 
     * @param owner the parent JDialog
     * @param valueType the value type.
     * @param withTextLimit whether value type 11 is handled as value type 6
     */
    public ValueEditPanel( JDialog owner, int valueType, boolean withTextLimit )
    {
        // Builds the editor before initLayout, which runs updateValidation again and replaces the
        // popup registered here.
        setValueType( valueType, withTextLimit );
        initLayout( withTextLimit );
    }

    /**
     * Constructor
     * 
     * @param owner the parent JDialog
     */
    public ValueEditPanel( JDialog owner )
    {
        // Leaves valueType at 0 and the container empty until setValueType is called.
        initLayout( false );
    }

    /**
     * initializes the layout and constitutes the basis to the spiced up functionality such as validation etc.
     */
    void initLayout( boolean withTextLimit )
    {
        setLayout( new GridBagLayout() );

        textField.setName( "Dtf_Value" );
        textField.setColumns( 14 );

        container.setLayout( new GridBagLayout() );
        add( container, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        updateValidation( withTextLimit );
    }

    /**
     * @param withTextLimit whether value type 11 is validated as value type 6
     */
    private void updateValidation( boolean withTextLimit )
    {
        if( validationPopup != null )
        {
            validationPopup.unregister();
            validationPopup = null;
        }

        if( valueType == 9 || valueType == 10
            || valueType == 15 )
        {
            // date, time or date time
            validationPopup = new RealtimeValidationPopup( dateField, null, valueType, false );
        }
        else
        {
            int validationType = valueType;
            if( valueType == 11 && withTextLimit )
            {
                validationType = 6;
            }
            validationPopup = new RealtimeValidationPopup( textField, null, validationType, false );
        }
    }

    private void addTextField()
    {
        container.add( textField, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Sets the date to 1970-01-01 but keeps the current local time of day with milliseconds
     * zeroed. This keeps the start value inside the 00:00:00 to 23:59:59 bounds, which
     * Time.valueOf also places on that day.
     */
    private void addTimeSpinner()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set( Calendar.YEAR, 1970 );
        calendar.set( Calendar.MONTH, 0 );
        calendar.set( Calendar.DATE, 1 );
        calendar.set( Calendar.MILLISECOND, 0 );

        Time time = new Time( calendar.getTime().getTime() );

        Time start = Time.valueOf( "00:00:00" );
        Time end = Time.valueOf( "23:59:59" );
        // The spinner steps by seconds. Each call installs a new model, so switching back to type
        // 10 resets the shown time.
        SpinnerDateModel timeModel = new SpinnerDateModel( time, start, end, Calendar.SECOND );
        timeSpinner.setModel( timeModel );

        // Hide the date part
        String timePattern = ( (SimpleDateFormat)DateFormat.getTimeInstance( DateFormat.MEDIUM ) ).toPattern();
        // Replace unicode narrow no break space (U+202F)
        timePattern = timePattern.replace( '\u202F', ' ' );
        JSpinner.DateEditor timeEditor = new JSpinner.DateEditor( timeSpinner, timePattern );
        // Sized for a time string rather than the default column count.
        timeEditor.getTextField().setColumns( 9 );
        timeSpinner.setEditor( timeEditor );
        container.add( timeSpinner, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                                                            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0,
                                                            0 ) );
    }

    private void addDateField()
    {
        container.add( dateField, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Get the Text from the {@link #textField} / {@link #dateField} / {@link #timeSpinner}
     * 
     * @return the text
     */
    public String getText()
    {
        dateBased = valueType == 9 || valueType == 15;
        if( dateBased )
        {
            return dateField.getText();
        }
        else if( valueType == 10 )
        {
            // Returns Date.toString() of the spinner value, not text in the editor's pattern.
            return timeSpinner.getValue().toString();
        }
        return textField.getText();
    }

    private DocumentListener documentListener;

    /**
     * @param documentListener the listener for changes of the entered text
     */
    public void addDocumentListener( DocumentListener documentListener )
    {
        this.documentListener = documentListener;
        dateField.getDocument().addDocumentListener( documentListener );
        textField.getDocument().addDocumentListener( documentListener );
    }

    /**
     * sets up all components as to deal with <code>valueType</code>
     * 
     * @param valueType the value type
     * @param withTextLimit whether value type 11 is handled as value type 6
     */
    void setValueType( int valueType, boolean withTextLimit )
    {
        container.removeAll();

        dateBased = valueType == 9 || valueType == 15;
        if( valueType == 11 && withTextLimit )
        {
            valueType = 6;
        }
        if( dateBased )
        {

            if( documentListener != null && dateField != null )
            {
                dateField.getDocument().removeDocumentListener( documentListener );
            }
            // Each date type change creates a new DateField. The DateField is given the flag
            // valueType == 15, and the listener is moved off the old field and onto the new one.
            dateField = new DateField( valueType == 15 );
            if( documentListener != null )
            {
                dateField.getDocument().addDocumentListener( documentListener );
            }

            addDateField();
        }
        else if( valueType == 10 )
        {
            addTimeSpinner();
        }
        else
        {
            addTextField();
        }
        this.valueType = valueType;
        updateValidation( withTextLimit );
    }

    /**
     * @param applyValue whether an empty text results in null
     * @return the entered value converted to the value type
     * @throws java.lang.Exception if the entered value is not valid
     */
    public Object getValue( boolean applyValue ) throws Exception
    {
        if( valueType == 10 )
        {
            // JSpinner returns java.util.Date with date 01.01.1970 regardless of selected date
            Date value = (Date)timeSpinner.getValue();
            // Keeps only the time-of-day millis from the spinner as a java.sql.Time.
            return new java.sql.Time( value.getTime() );
        }
        else if( valueType == 9 )
        {
            // Runs validateInput before getDate so an invalid entry surfaces through this method's
            // exception instead of as a value.
            dateField.validateInput();
            Date date = dateField.getDate();
            if( date == null )
                return null;
            return new java.sql.Date( date.getTime() );
        }
        else if( valueType == 15 )
        {
            dateField.validateInput();
            Date date = dateField.getDate();
            if( date == null )
                return null;
            return new Timestamp( date.getTime() );
        }
        if( applyValue )
        {
            String text = textField.getText();
            if( text == null || text.equals( "" ) )
                return null;
            return ValueConverter.parseAppliedValue( text, valueType );
        }
        return ValueConverter.parseValue( textField.getText(), valueType );
    }

    /**
     * @param value the value to show, can be null
     */
    void setValue( Object value )
    {
        if( valueType == 10 )
        {
            if( value != null )
                timeSpinner.setValue( value );
        }
        else if( valueType == 9 || valueType == 15 )
        {
            // The listener is detached while the text is set in code, so listeners are not
            // notified of it. The finally block reattaches it even when formatting throws.
            if( dateField != null && documentListener != null )
            {
                dateField.getDocument().removeDocumentListener( documentListener );
            }
            try
            {
                if( value == null )
                {
                    dateField.setText( "" );
                }
                else
                {
                    String dateTime = "";
                    if( valueType == 9 )
                    {
                        dateTime = PromptValue.DATEFORMAT.format( value );
                    }
                    else if( valueType == 15 )
                    {
                        dateTime = PromptValue.DATETIMEFORMAT.format( value );
                    }

                    dateField.setText( dateTime );
                }
            }
            finally
            {
                if( dateField != null && documentListener != null )
                {
                    dateField.getDocument().addDocumentListener( documentListener );
                }
            }

            // Deferred so the caret moves only after the text update has been processed, showing
            // the start of a long value.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    textField.setCaretPosition( 0 );
                }
            } );
        }
        else
        {
            if( value == null )
            {
                textField.setText( "" );
            }
            else
            {
                textField.setText( ValueConverter.formatValue( value, valueType ) );
            }

            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    textField.setCaretPosition( 0 );
                }
            } );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        textField.setEnabled( enabled );
        // The spinner is enabled only while the panel edits a time. The other editors follow the
        // flag directly.
        timeSpinner.setEnabled( enabled && valueType == 10 );
        dateField.setEnabled( enabled );
    }

    private RealtimeValidationPopup validationPopup;

    private boolean dateBased;
}
