/*
 * Starts the designer, shows a warning on the event thread, finds its dialog by title, clears the
 * dialog's show-again check box and closes it, then expects the warning to be disabled. The
 * preference is turned back on in a finally block.
 */
package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerPrefs;

/**
 * The designer's warnings, which the user can turn off in the warning dialog.
 */
public class DesignerMessagesTest
{
    @Test
    void aWarningTurnedOffInItsDialogShowsNoMore() throws Exception
    {
        RunningDesigner.start();
        int warning = DialogSettings.NOT_CONNECTABLE_DS_WARNING;
        assertTrue( DialogSettings.isWarningEnabled( warning ) );
        // A FutureTask posted with invokeLater keeps the test thread free to find and close the
        // dialog, and shown.get then waits up to ten seconds for showWarning to finish.
        FutureTask<Void> shown = new FutureTask<>( () -> DesignerMessages.showWarning( "Problems", "a data source was not found", warning ), null );
        SwingUtilities.invokeLater( shown );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "DesignerUtils.Warning_Dialog_Title" ) );
        RunningDesigner.onEdt( () -> {
            JCheckBox showAgain = RunningDesigner.find( dialog.getContentPane(), JCheckBox.class, null );
            // The check box starts selected while the warning is enabled, and one click clears it.
            assertTrue( showAgain.isSelected() );
            showAgain.doClick();
            dialog.dispose();
            return null;
        } );
        shown.get( 10, TimeUnit.SECONDS );
        try
        {
            // The disabled state is checked only after showWarning has returned, so the dialog has
            // been closed by then.
            assertFalse( DialogSettings.isWarningEnabled( warning ) );
        }
        finally
        {
            // other tests of the process see the warning
            DesignerPrefs.putUserBoolean( "warn", Integer.toString( warning ), true );
        }
    }
}
