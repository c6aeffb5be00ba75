package com.inet.designer.editor.properties.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyEditorSupport;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * A tag chosen in the combo of a property that is not a String is stored as the value that its editor makes of it.
 */
public class PropertyComboCellEditorTest
{
    @Test
    void storesTheValueOfTheChosenTag()
    {
        // A property whose values are Integers: the tag "Left" becomes 1, any other tag 0.
        PropertyEditorSupport alignment = new PropertyEditorSupport()
        {
            @Override
            public String[] getTags()
            {
                return new String[] { "Left", "Right" };
            }

            @Override
            public void setAsText( String text )
            {
                setValue( Integer.valueOf( text.equals( "Left" ) ? 1 : 0 ) );
            }
        };
        PropertyComboCellEditor editor = new PropertyComboCellEditor( alignment );
        ( (JComboBox<?>)editor.getComponent() ).setSelectedItem( "Left" );
        // Stopping the edit makes the editor turn the chosen tag into a value, so the result is
        // the Integer 1 and not the String "Left".
        editor.stopCellEditing();
        assertEquals( Integer.valueOf( 1 ), editor.getCellEditorValue() );
    }
}
