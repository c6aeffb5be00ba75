/*
 * Creates a NameDialog and a SearchDialog on the event dispatch thread, each for a panel placed
 * inside a window that is never shown, and disposes both windows afterwards. One test checks the
 * owner of the dialog. The other types a full stop into the search dialog's first text field and
 * reads it back through getInput as a SearchCriteria expression.
 */
package com.inet.report.filechooser.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.report.filechooser.search.SearchCriteria;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.selection.FileSelection;

/**
 * The dialogs of the file chooser that ask for a name open over the window of the component that asks, and the search
 * dialog takes any text to search for.
 */
public class NameDialogTest
{
    @Test
    void opensOverAFrame() throws Exception
    {
        TestSetup.init();
        SwingUtilities.invokeAndWait( () -> {
            JFrame frame = new JFrame();
            JPanel panel = new JPanel();
            frame.add( panel );
            NameDialog dialog = new NameDialog( "Rename", "New name:", "a.rpt", panel, null, false, false, new FileSelection() );
            // The panel is only the asking component; the dialog's owner must be the frame that
            // contains it.
            assertSame( frame, dialog.getDialog().getOwner() );
            dialog.getDialog().dispose();
            frame.dispose();
        } );
    }

    @Test
    void searchesForAFullStop() throws Exception
    {
        TestSetup.init();
        SwingUtilities.invokeAndWait( () -> {
            JDialog owner = new JDialog();
            JPanel panel = new JPanel();
            owner.add( panel );
            SearchDialog dialog = new SearchDialog( "Search", "Search for:", panel, null, new FileSelection(), new SearchModel() );
            textField( dialog.getDialog() ).setText( "." );
            assertEquals( ".", ( (SearchCriteria)dialog.getInput() ).getExpression() );
            dialog.getDialog().dispose();
            owner.dispose();
        } );
    }

    /**
     * Depth-first search in component order that returns the first JTextField found, or null when
     * none is under the container; the JTextField check comes first, so a field is returned rather
     * than searched into.
     */
    private static JTextField textField( Container container )
    {
        for( Component component : container.getComponents() )
        {
            if( component instanceof JTextField )
            {
                return (JTextField)component;
            }
            if( component instanceof Container )
            {
                JTextField field = textField( (Container)component );
                if( field != null )
                {
                    return field;
                }
            }
        }
        return null;
    }
}
