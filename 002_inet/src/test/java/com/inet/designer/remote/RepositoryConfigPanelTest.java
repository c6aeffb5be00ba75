/*
 * Stores three repository locations in the user preferences and builds the locations panel on the
 * event thread. A full double click is then sent to the delete cell of the first row. The row
 * count shows that exactly one location went away. The "repository" node is cleared in finally, so
 * that the stored locations do not reach other tests.
 */
package com.inet.designer.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.RunningDesigner;
import com.inet.designer.util.DesignerPrefs;

/**
 * The repository locations page: a double click on the delete button of a location removes that location only.
 */
public class RepositoryConfigPanelTest
{
    @Test
    void doubleClickOnDeleteRemovesOneLocation() throws Exception
    {
        TestSetup.init();
        try
        {
            for( int i = 1; i <= 3; i++ )
            {
                // The locations differ only in host, host1 to host3, and all use port -1.
                DesignerPrefs.putUserString( "repository", "repository" + i, "http://host" + i + "\n-1\n/drive\n\n" );
            }
            int rows = RunningDesigner.onEdt( () -> {
                RepositoryConfigPanel panel = new RepositoryConfigPanel( true );
                JTable table = RunningDesigner.find( panel, JTable.class, null );
                // The table is never shown, so it gets a size and a layout here to let getCellRect
                // return real bounds.
                table.setSize( 600, 200 );
                table.doLayout();
                // Column 3 of row 0 holds the delete button of the first location.
                Rectangle delete = table.getCellRect( 0, 3, true );
                int x = delete.x + delete.width / 2;
                int y = delete.y + delete.height / 2;
                // Two rounds of press, release and click, with click counts 1 and 2, make up a
                // double click; the first round must not let the second one delete another row.
                for( int count = 1; count <= 2; count++ )
                {
                    for( int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED } )
                    {
                        table.dispatchEvent( new MouseEvent( table, id, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1 ) );
                    }
                }
                return table.getRowCount();
            } );
            // two locations and the row that adds one
            assertEquals( 3, rows );
        }
        finally
        {
            DesignerPrefs.clearUserNode( "repository" );
        }
    }
}
