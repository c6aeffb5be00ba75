/*
 * Checks that the grid options panel, given "abc" or an empty text in its grid-size field, stores
 * 45 twips as the x grid size on commit. Each text gets a fresh panel on the event thread, and the
 * stored value is read from the user preferences and converted with the field's own unit. The
 * finally block removes the four grid keys so later tests and runs see no leftover preferences.
 */
package com.inet.designer.dialog.designeroptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.designer.RunningDesigner;
import com.inet.designer.swing.NumericUnitField;
import com.inet.designer.util.DesignerPrefs;

/**
 * Designer options, grid size: a text that is not a number, or none, is stored as the grid's minimum of 45 twips.
 */
public class GridOptionsTest
{
    @Test
    void storesTheMinimumForATextThatIsNoNumber() throws Exception
    {
        try
        {
            for( String text : new String[] { "abc", "" } )
            {
                int twips = RunningDesigner.onEdt( () -> {
                    GridOptions options = new GridOptions();
                    NumericUnitField field = RunningDesigner.find( options, NumericUnitField.class, "Dtf_GridSize" );
                    field.getTextField().setText( text );
                    options.commit();
                    // The preference holds the size in the field's unit, so it is converted back
                    // to twips; the -1 default shows up if commit wrote nothing.
                    return field.getUnit().toTwips( DesignerPrefs.getUserDouble( "prefs", "gridsizex", -1 ) );
                } );
                // The text is passed as the assertion message so a failure names the input that
                // broke.
                assertEquals( 45, twips, text );
            }
        }
        finally
        {
            for( String name : new String[] { "gridsizex", "gridsizey", "gridunitx", "gridunity" } )
            {
                DesignerPrefs.removeUserKey( "prefs", name );
            }
        }
    }
}
