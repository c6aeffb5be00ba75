package com.inet.designer.editor.properties;

import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.NumericUnitField;
import com.inet.designer.swing.NumericUnitField.Placement;
import com.inet.designer.util.DesignerUtils;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The properties page for the position and the size of the selected elements, in the measure unit of the designer. A
 * value that differs among the selected elements is shown empty; a value is written on commit only if the user changed
 * its text, so that neither the rounding of the unit nor a value shown empty moves an element.
 */
public class PositionPropertiesPage extends PropertyEditorPanel
{

    /**
     * The property of each field, e.g. "X" for getX and setX, and the key of its label.
     */
    private static final String[][] PROPERTIES = { { "X", "Left" }, { "Y", "Top" }, { "Width", "Width" }, { "Height", "Height" } };

    /**
     * Even indexes, X and Width, are horizontal lengths and odd ones vertical, as the placement
     * below assumes; the order of PROPERTIES must keep that.
     */
    private final NumericUnitField[] fields = new NumericUnitField[PROPERTIES.length];

    /**
     * The texts of the fields as loaded from the selection.
     */
    private final String[] loaded = new String[PROPERTIES.length];

    /**
     * Whether a key was typed in a field since the selection was loaded; a change of the unit alone writes nothing.
     */
    private final boolean[] typed = new boolean[PROPERTIES.length];

    /**
     * Creates the page.
     */
    public PositionPropertiesPage()
    {
        super( Messages.getMsg( "DPropertiesPosition.Position" ) );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        setLayout( new GridBagLayout() );
        for( int i = 0; i < fields.length; i++ ) {
            fields[i] = new NumericUnitField( 10, i % 2 == 0 ? Placement.HORIZONTAL : Placement.VERTICAL, true );
            fields[i].setName( "DPropertiesPosition_" + PROPERTIES[i][0] );
            final int index = i;
            // Only a typed key marks a field, not the text that loadSelection or a unit change
            // sets.
            fields[i].getTextField().addKeyListener( new KeyAdapter()
            {
                @Override
                public void keyReleased( KeyEvent e )
                {
                    typed[index] = true;
                    requestVerify();
                }
            } );
            add( new JLabel( Messages.getColonLabel( PROPERTIES[i][1] ) ), new GridBagConstraints( 0, i, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                             GridBagConstraints.NONE, new Insets( 0, 0, 6, 10 ), 0, 0 ) );
            add( fields[i], new GridBagConstraints( 1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                    new Insets( 0, 0, 6, 0 ), 0, 0 ) );
        }
    }

    @Override
    public void loadSelection( EditorSelection selection )
    {
        super.loadSelection( selection );
        for( int i = 0; i < fields.length; i++ ) {
            Object value = getCommonValue( "get" + PROPERTIES[i][0], selection.getSelectedObjects() );
            // The unit is set before the value, so that the text is in the current unit when it is
            // taken as loaded.
            fields[i].setUnit( DesignerUtils.getMeasurementUnit() );
            // Tristate, shown empty, when the elements differ or no int value was read.
            fields[i].setTristate( !( value instanceof Integer ) );
            if( value instanceof Integer ) {
                fields[i].setTwips( ( (Integer)value ).intValue() );
            }
            // Taken after the unit and the value are set, so a field left alone compares equal and
            // is never written.
            loaded[i] = fields[i].getTextField().getText();
            typed[i] = false;
        }
    }

    @Override
    public Message verify( boolean onCommit )
    {
        for( int i = 0; i < fields.length; i++ ) {
            try {
                // Only changed fields are parsed, so an empty field the user did not touch passes.
                if( isChanged( i ) ) {
                    fields[i].getTextField().getDoubleValue();
                }
            } catch( ParseException e ) {
                return new Message( 1, Messages.getMsg( "Maximum_Number_of.Enter_valid_number" ) );
            }
        }
        return null;
    }

    @Override
    public void commit()
    {
        for( int i = 0; i < fields.length; i++ ) {
            if( isChanged( i ) ) {
                // The value is converted to twips and written through setX(int) and so on to every
                // selected element, also to those that had it already.
                invokeSetter( "set" + PROPERTIES[i][0], getSelection().getSelectedObjects(), new Object[] { Integer.valueOf( fields[i].parseTwips() ) },
                              new Class<?>[] { int.class } );
            }
        }
    }

    /**
     * Whether the user changed the text of a field.
     * 
     * @param i the index of the field
     * @return true if a key was typed in the field and its text differs from the loaded one
     */
    private boolean isChanged( int i )
    {
        // Typing and then restoring the loaded text counts as unchanged, and so does a change of
        // unit without typing.
        return typed[i] && !fields[i].getTextField().getText().equals( loaded[i] );
    }
}
