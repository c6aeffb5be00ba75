package com.inet.report.filechooser.manage;

import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.report.filechooser.selection.FileSelection;

/**
 * The dialogs of the file chooser that ask for a name open over the window of the component that asks.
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
            assertSame( frame, dialog.getDialog().getOwner() );
            dialog.getDialog().dispose();
            frame.dispose();
        } );
    }
}
