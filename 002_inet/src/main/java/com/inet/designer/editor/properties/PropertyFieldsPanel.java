package com.inet.designer.editor.properties;

import com.inet.designer.editor.EditorSelection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A properties panel that shows one editor for each of a list of properties of the selected objects. A property is
 * read through its getter and written through its setter; the value is shown when all selected objects have the
 * same, and written on commit only when the user changed it.
 */
abstract class PropertyFieldsPanel extends PropertyEditorPanel
{

    /**
     * One property of the panel.
     */
    private static class PropertyField
    {
        private final String getter;

        private final String setter;

        private final Class<?> type;

        private final JComponent editor;

        /**
         * Also set by the listeners when loadSelection fills the editor; it is reset at the end of
         * loading and after each write, so only user changes remain.
         */
        private boolean changed;

        /**
         * Whether the spinner was loaded without a common number; its text is blank while its
         * model still holds an older value.
         */
        private boolean empty;

        /**
         * The property's units in one shown unit; other than 1 only for double fields added with a
         * scale, which are written back as int.
         */
        private int scale = 1;

        PropertyField( String getter, String setter, Class<?> type, JComponent editor )
        {
            this.getter = getter;
            this.setter = setter;
            this.type = type;
            this.editor = editor;
        }
    }

    private final ArrayList<PropertyField> fields = new ArrayList<PropertyField>();

    /**
     * Creates the panel.
     * 
     * @param title the title of the panel
     */
    PropertyFieldsPanel( String title )
    {
        super( title );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        setLayout( new GridBagLayout() );
    }

    /**
     * Adds an editor for a property.
     * 
     * @param label the label of the editor
     * @param property the name of the property, e.g. "LineWidth" for getLineWidth and setLineWidth
     * @param type int, double, boolean or String; boolean properties are read with "is"
     */
    void addField( String label, String property, Class<?> type )
    {
        // A boolean property is read with "is", e.g. isVisible; all other types use "get".
        String getter = ( type == boolean.class ? "is" : "get" ) + property;
        addField( label, getter, "set" + property, type );
    }

    /**
     * Adds an editor for an int property that is shown and taken in a larger unit, e.g. twips as points.
     * 
     * @param label the label of the editor
     * @param property the name of the property, e.g. "FontSizeTwips"
     * @param scale the number of the property's units in one shown unit, e.g. 20 twips in a point
     */
    void addField( String label, String property, int scale )
    {
        addField( label, "get" + property, "set" + property, double.class );
        // The scale belongs to the field just added, which is always the last in the list.
        fields.get( fields.size() - 1 ).scale = scale;
    }

    /**
     * Adds an editor for a property with the given getter and setter; a null setter shows the value only.
     * 
     * @param label the label of the editor
     * @param getter the name of the getter
     * @param setter the name of the setter or null
     * @param type int, double, boolean or String
     */
    void addField( String label, String getter, String setter, Class<?> type )
    {
        final PropertyField field;
        JComponent editor;
        if( type == boolean.class ) {
            JCheckBox checkBox = new JCheckBox( label );
            editor = checkBox;
            field = new PropertyField( getter, setter, type, editor );
            checkBox.addActionListener( e -> field.changed = true );
        } else if( type == int.class || type == double.class ) {
            // An int spinner spans the whole int range in steps of 1; a double spinner is
            // unbounded in steps of 0.1.
            JSpinner spinner = new JSpinner( type == int.class ? new SpinnerNumberModel( 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1 )
                            : new SpinnerNumberModel( 0.0, null, null, 0.1 ) );
            editor = spinner;
            field = new PropertyField( getter, setter, type, editor );
            spinner.addChangeListener( e -> field.changed = true );
        } else {
            JTextField textField = new JTextField();
            editor = textField;
            field = new PropertyField( getter, setter, type, editor );
            textField.getDocument().addDocumentListener( new DocumentListener()
            {
                @Override
                public void removeUpdate( DocumentEvent e )
                {
                    field.changed = true;
                }

                @Override
                public void insertUpdate( DocumentEvent e )
                {
                    field.changed = true;
                }

                @Override
                public void changedUpdate( DocumentEvent e )
                {
                    field.changed = true;
                }
            } );
        }
        int row = fields.size();
        fields.add( field );
        // A check box shows its own label, so boolean fields get no label in the first column.
        if( type != boolean.class ) {
            add( new JLabel( label ), new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                             GridBagConstraints.NONE, new Insets( 0, 0, 6, 10 ), 0, 0 ) );
        }
        add( editor, new GridBagConstraints( 1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                             new Insets( 0, 0, 6, 0 ), 0, 0 ) );
    }

    /**
     * Returns the objects whose properties the panel edits. By default these are the selected objects.
     * 
     * @param selected the selected objects
     * @return the edited objects
     */
    Object[] getTargets( Object[] selected )
    {
        return selected;
    }

    @Override
    public void loadSelection( EditorSelection selection )
    {
        super.loadSelection( selection );
        Object[] targets = getTargets( selection.getSelectedObjects() );
        for( PropertyField field : fields ) {
            // The getter result is compared against the marker strings "EXCEPTION_OBJECT" and
            // "DIFFERENT_OBJECT"; with no targets the field is unknown and is disabled below.
            Object value = targets.length == 0 ? "EXCEPTION_OBJECT" : getCommonValue( field.getter, targets );
            boolean known = !"EXCEPTION_OBJECT".equals( value );
            boolean same = known && !"DIFFERENT_OBJECT".equals( value );
            if( field.editor instanceof JCheckBox ) {
                ( (JCheckBox)field.editor ).setSelected( same && Boolean.TRUE.equals( value ) );
            } else if( field.editor instanceof JSpinner ) {
                // the panels are shared: a spinner whose objects differ shows nothing, as a text field does, not the
                // value of the last dialog, also after leaving it
                JFormattedTextField text = ( (JSpinner.DefaultEditor)( (JSpinner)field.editor ).getEditor() ).getTextField();
                field.empty = !same || !( value instanceof Number );
                // With COMMIT_OR_REVERT, leaving a blank spinner would bring back the stale model
                // value; COMMIT keeps the blank text.
                text.setFocusLostBehavior( field.empty ? JFormattedTextField.COMMIT : JFormattedTextField.COMMIT_OR_REVERT );
                if( field.empty ) {
                    text.setText( "" );
                } else {
                    ( (JSpinner)field.editor ).setValue( field.type == int.class ? (Object)Integer.valueOf( ( (Number)value ).intValue() )
                                    : (Object)Double.valueOf( ( (Number)value ).doubleValue() / field.scale ) );
                    // shown also when the spinner held the value already
                    text.setValue( ( (JSpinner)field.editor ).getValue() );
                }
            } else {
                ( (JTextField)field.editor ).setText( same && value != null ? value.toString() : "" );
            }
            // Disabled when the value could not be read or the field has no setter.
            field.editor.setEnabled( known && field.setter != null );
            // Reset after filling the editor, whose listeners have just marked it changed.
            field.changed = false;
        }
    }

    @Override
    public void commit()
    {
        Object[] targets = getTargets( getSelection().getSelectedObjects() );
        for( PropertyField field : fields ) {
            if( field.editor instanceof JSpinner ) {
                try {
                    // a number typed but not yet taken by the spinner counts through its change listener
                    ( (JSpinner)field.editor ).commitEdit();
                    // a number typed into an empty spinner counts also when it is the value that the spinner kept
                    field.changed |= field.empty;
                } catch( ParseException e ) {
                    // a text that is no number keeps the spinner's value, as on leaving the spinner
                }
            }
            // A disabled field is never written, e.g. one whose value could not be read.
            if( !field.changed || field.setter == null || !field.editor.isEnabled() ) {
                continue;
            }
            Object value;
            if( field.editor instanceof JCheckBox ) {
                value = Boolean.valueOf( ( (JCheckBox)field.editor ).isSelected() );
            } else if( field.editor instanceof JSpinner ) {
                value = ( (JSpinner)field.editor ).getValue();
            } else {
                value = ( (JTextField)field.editor ).getText();
            }
            if( field.scale != 1 ) {
                // Scaled values are rounded to the nearest unit: 12.34 points times 20 gives
                // 246.8, written as 247 twips.
                value = Integer.valueOf( (int)Math.round( ( (Number)value ).doubleValue() * field.scale ) );
            }
            // A scaled field's setter takes an int, not the double of its spinner.
            invokeSetter( field.setter, targets, new Object[] { value }, new Class<?>[] { field.scale != 1 ? int.class : field.type } );
            // Reset so that a second commit writes only later changes.
            field.changed = false;
        }
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        for( PropertyField field : fields ) {
            // A field without setter stays disabled even when the panel is enabled.
            field.editor.setEnabled( enabled && field.setter != null );
        }
    }

    @Override
    public void cleanUp()
    {
        cleanUpEditors( this );
    }
}
