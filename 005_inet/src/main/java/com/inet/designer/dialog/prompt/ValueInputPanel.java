/*
 * Shows one input component chosen by value type, and converts between its contents and typed
 * values. setValueType puts in a DateField for types 9 and 15, a time spinner for type 10, or a
 * text field for any other type, and attaches a RealtimeValidationPopup. setValue formats a value
 * into the component, and getValue parses it back into a java.sql Date, Timestamp or Time, or into
 * a ValueConverter result. A document listener added through addDocumentListener2 is moved to each
 * new date field and is detached while setValue writes date text.
 */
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
 * A panel holding either a text field, a date field or a spinner for time input.
 * 
 */
public class ValueInputPanel extends JPanel {

    /**
     * Holds the one active input component; setValueType empties it before adding a new one.
     */
    JPanel inputPanel = new JPanel();
    private JTextField textField = new JTextField();
	private DateField dateField = new DateField();
    private int valueType;
    private JSpinner timeSpinner = new JSpinner();
    /**
     * True for types 9 and 15; setValueType and getText both recompute it from the type.
     */
    private boolean usesDateField;
    private RealtimeValidationPopup validationPopup;
    /**
     * Remembered so it can be moved to the new DateField when setValueType replaces the date
     * field.
     */
    private DocumentListener documentListener;

    /**
     * Creates a new panel holding the input component for
     * the given value type
     */
    public ValueInputPanel(JDialog dialog, int valueType,boolean shortFormat) {
        // The type is set before buildPanel, so the chosen component is already inside inputPanel
        // when that panel is added. buildPanel then rebuilds the validation popup once more.
        setValueType( valueType , shortFormat);
        buildPanel(shortFormat);
    }
    
    /**
     * valueType stays 0 here, so no input component is added until setValueType is called, and the
     * validation popup is attached to the text field.
     */
    public ValueInputPanel(JDialog dialog) {
        buildPanel(false);
    }

    void buildPanel(boolean shortFormat) {
    	setLayout( new GridBagLayout() );
        textField.setName( "Dtf_Value" );
        textField.setColumns( 14 );
        inputPanel.setLayout( new GridBagLayout() );
        add( inputPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        updateValidationPopup(shortFormat);
    }
    
    private void updateValidationPopup(boolean shortFormat)
    {
        // Unregisters the previous popup first, so after a type change no component is watched by
        // two popups.
        if (validationPopup != null) {
            validationPopup.unregister();
            validationPopup = null;
        }
        // 9 = date, 10 = time, 15 = date time
        if( valueType == 9 || valueType == 15 || valueType == 10 ) {
            // Type 10 also gets its popup on dateField, not on the time spinner.
            validationPopup = new RealtimeValidationPopup( dateField, null, valueType, false );
        } else {
            int type = valueType;
            // With shortFormat, type 11 is validated as type 6.
            if (valueType == 11 && shortFormat) {
                type = 6;
            }
            validationPopup = new RealtimeValidationPopup( textField, null, type, false );
        }
    }

    /**
     * Adds the textField to the ValueInputPanel
     */
    private void addTextField() {
        inputPanel.add( textField, new GridBagConstraints( 0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Adds a spinner for time values to the ValueInputPanel
     */
    private void addTimeSpinner() {
        // The start value keeps the current time of day but moves the date to 1 January 1970, the
        // date that Time.valueOf also uses for the bounds below. For example, at 14:30:15 the
        // spinner starts at 14:30:15 with the milliseconds set to 0.
        Calendar c = Calendar.getInstance();
        c.set( Calendar.YEAR, 1970 );
        c.set( Calendar.MONTH, 0 );
        c.set( Calendar.DAY_OF_MONTH, 1 );
        c.set( Calendar.MILLISECOND, 0 );
        Time time = new Time( c.getTime().getTime() );
        Time start = Time.valueOf( "00:00:00" ); //$NON-NLS-1$
        Time end = Time.valueOf( "23:59:59" ); //$NON-NLS-1$
        // Each spinner step changes the value by one second, between 00:00:00 and 23:59:59.
        SpinnerDateModel model = new SpinnerDateModel( time, start, end,
            Calendar.SECOND );
        timeSpinner.setModel( model );
        // Uses the locale's medium time pattern; the cast gives access to toPattern for the
        // spinner's editor.
        SimpleDateFormat format = (SimpleDateFormat)DateFormat.getTimeInstance( DateFormat.MEDIUM );
        JSpinner.DateEditor spinnerEditor = new JSpinner.DateEditor( timeSpinner, format.toPattern() );
        spinnerEditor.getTextField().setColumns( 9 );
        timeSpinner.setEditor( spinnerEditor );
        this.inputPanel.add( timeSpinner, new GridBagConstraints( 0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Adds the date field to the ValueInputPanel.
     */
    private void addDateField()
    {
        this.inputPanel.add( dateField, new GridBagConstraints( 0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Returns the raw text of the active component; for type 10 this is the spinner value's
     * toString, not the editor's text.
     */
    public String getText() {
        usesDateField = (valueType == 9 || valueType == 15 );
        if(usesDateField) {
            return dateField.getText();
        }
        else if(valueType == 10) {    
            return timeSpinner.getValue().toString();
        }
        else {
            return textField.getText();
        }
    }

    /** 
     * Adds a documentListener
     * @param documentListener the listener to add
     */
    public void addDocumentListener2( DocumentListener documentListener ) {
        // Registers on both the date field and the text field, so the listener fires for whichever
        // of them is shown; the time spinner is not covered.
        this.documentListener = documentListener;            
        this.dateField.getDocument().addDocumentListener(documentListener);       
        this.textField.getDocument().addDocumentListener(documentListener);
    }

    /**
     * Sets the ValueType for this ValueInputPanel. This actually
     * toggles the appropriate entry type (textField, dateField or timeSpinner).
     * @param type the valuetype
     */
    void setValueType( int type,boolean shortFormat ) {
        inputPanel.removeAll();
        this.usesDateField=(type == 9 || type == 15 );

        // Type 11 with shortFormat is stored as type 6, so getValue and setValue later treat it as
        // type 6.
        if(type == 11 && shortFormat){
        		type = 6;
        }
        
        if( usesDateField ) {
            // Moves the listener from the old date field to the new one, so it keeps firing after
            // the field is replaced.
            if( documentListener != null && dateField != null )
            {
                dateField.getDocument().removeDocumentListener(documentListener); 
            }   
            // Passes true only for type 15, the date-time type.
            dateField = new DateField( type == 15 );
            if( documentListener != null ) {
                dateField.getDocument().addDocumentListener(documentListener);
            }            
            addDateField();
        } else if( type == 10) { 
            addTimeSpinner();
        } else {     
            addTextField();
        }
        this.valueType = type;  
        // Rebuilt after the type is stored, so the popup matches the new type and the new
        // component.
        updateValidationPopup(shortFormat);
    }

    /**
     * Converts by type. Type 10 gives a java.sql.Time from the spinner. Types 9 and 15 validate
     * the date field, which may throw, and give a java.sql.Date or a Timestamp, or null when no
     * date is entered. Other types go through ValueConverter. shortFormat matters only for those
     * other types: an empty text gives null and any other text goes to parseAppliedValue, while
     * without shortFormat parseValue receives the text as it is.
     */
    public Object getValue( boolean shortFormat ) throws Exception {
        if( valueType == 10 ) {
            Date date = (Date)timeSpinner.getValue();
            return new Time(date.getTime());
        }
        else if( valueType == 9 ) {
            dateField.validateInput();
            Date date = dateField.getDate();
            if( date == null ) {
                return null;
            } 
            return new java.sql.Date( date.getTime() );
        }
        else if( valueType == 15 ) {
        	dateField.validateInput();
        	Date date = dateField.getDate();
        	if( date == null ) {
        		return null;
        	}
        	return new Timestamp( date.getTime() );
        }
        else {
            if (shortFormat) {
                String text = textField.getText();
                if (text == null || text.equals( "" )) {
                    return null;
                }
                return ValueConverter.parseAppliedValue( text, valueType );
            }
            return ValueConverter.parseValue( textField.getText(), valueType );
        }   

    }

    void setValue(Object value)
    {
        // For type 10 a null value leaves the spinner unchanged; for the other types null clears
        // the input.
        if(valueType==10)
        {
            if( value!=null ) {
                timeSpinner.setValue(value);
            }
        }
        else if( valueType == 9 || valueType == 15 ) {
            // The listener is detached while the text is written, so this programmatic change does
            // not reach it. The finally block reattaches it even if formatting throws.
            if( dateField != null && documentListener != null )
            {
                dateField.getDocument().removeDocumentListener(documentListener); 
            }  
            try {
                if(value == null ) {
                    dateField.setText( "" );
                } else {
                    String dateString = "";
                    if( valueType == 9 ) {
                        // Type 9 uses the date format and type 15 the date-time format from
                        // PromptValue.
                        dateString = PromptValue.DATEFORMAT.format( value );
                    } else if( valueType == 15 ) {
                        dateString = PromptValue.DATETIMEFORMAT.format( value );
                    }
                    dateField.setText(dateString);
                }
            } finally {
                if( dateField != null && documentListener != null ) {
                    dateField.getDocument().addDocumentListener(documentListener);
                }  
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textField.setCaretPosition(0); 
                }          
            });
            
        }
        else {
            if( value == null ) {
                textField.setText("");
            } else {
                textField.setText( ValueConverter.formatValue( value, valueType ) );
            }
            // The caret reset is queued on the event thread, so it runs after setText, and the
            // input shows the start of a long value.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textField.setCaretPosition(0); 
                }          
            });

        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setEnabled( boolean enabled )
    {
        // The text and date fields follow the flag, but the spinner is enabled only for type 10.
        // super.setEnabled is not called, so this panel's own isEnabled does not change.
        textField.setEnabled(enabled);
        timeSpinner.setEnabled(enabled && valueType == 10);
        dateField.setEnabled(enabled);
    }
}
