/*
 * Opens a report in a running designer, opens the page layout dialog with the call the Report menu
 * uses, and presses its buttons by their visible text. The tests check that OK writes the
 * properties back, that margins wider than the paper disable OK and Cancel leaves the report
 * unchanged, that the multicolumn layout gives the label width spinner its preferred width, and
 * that saved defaults come back. Every click runs on the event thread, and waitFor polls
 * conditions there, because the dialog is modal and closes after the click's task has finished.
 */
package com.inet.designer.dialog.pagelayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.ReportProperties;

/**
 * The page layout dialog, opened from the designer for the report of the active editor, writes its settings on OK and
 * refuses margins that do not fit on the paper.
 */
public class PageLayoutDialogTest
{
    @Test
    void okKeepsTheSettingsOfTheReport() throws Exception
    {
        Engine engine = openReport();
        ReportProperties props = engine.getReportProperties();
        props.setMarginLeft( 567 );
        props.setMarginTop( 1701 );
        JDialog dialog = openDialog();
        click( dialog, UIManager.getString( "OptionPane.okButtonText" ) );
        // OK hides the modal dialog through the event thread, so the properties are read only once
        // it is no longer showing.
        waitFor( () -> !dialog.isShowing() );
        // The paper format and right margin are not set by this test; their asserts check that OK
        // also writes back values the dialog left alone.
        assertEquals( 9, props.getPaperFormat() );
        assertEquals( 567, props.getMarginLeft() );
        assertEquals( 1701, props.getMarginTop() );
        assertEquals( 1134, props.getMarginRight() );
    }

    @Test
    void refusesMarginsWiderThanThePaper() throws Exception
    {
        Engine engine = openReport();
        ReportProperties props = engine.getReportProperties();
        // 6000 twips on each side is meant to exceed the paper width, so the dialog must judge the
        // margins invalid.
        props.setMarginLeft( 6000 );
        props.setMarginRight( 6000 );
        JDialog dialog = openDialog();
        // The OK button is looked up once and then polled, because the dialog disables it only
        // after it has checked the margins.
        AbstractButton ok = RunningDesigner.onEdt( () -> find( dialog, UIManager.getString( "OptionPane.okButtonText" ) ) );
        waitFor( () -> !ok.isEnabled() );
        // doClick on a disabled button fires no action, so the dialog stays showing; Cancel then
        // closes it without writing, which leaves the margin at 6000.
        click( dialog, UIManager.getString( "OptionPane.okButtonText" ) );
        assertTrue( RunningDesigner.onEdt( dialog::isShowing ) );
        click( dialog, UIManager.getString( "OptionPane.cancelButtonText" ) );
        assertFalse( RunningDesigner.onEdt( dialog::isShowing ) );
        assertEquals( 6000, props.getMarginLeft() );
    }

    /**
     * Multiple columns chosen in a dialog opened on the standard layout widens the dialog to the fields of the columns.
     */
    @Test
    void widensToTheColumnFields() throws Exception
    {
        openReport();
        JDialog dialog = openDialog();
        MeasureSpinner width = RunningDesigner.onEdt( () -> {
            // The click and validate run in one task so the layout change from the radio button is
            // laid out before the spinner is fetched.
            RunningDesigner.find( dialog, JRadioButton.class, "pagelayout_layout_multicolumn" ).doClick();
            dialog.validate();
            return RunningDesigner.find( dialog, MeasureSpinner.class, "pagelayout_label_width" );
        } );
        // The size is read in a later task, after events queued by the layout change have run; a
        // width at least the preferred width means the dialog grew to fit the column fields.
        boolean wide = RunningDesigner.onEdt( () -> width.getWidth() >= width.getPreferredSize().width );
        click( dialog, UIManager.getString( "OptionPane.cancelButtonText" ) );
        assertTrue( wide );
    }

    /**
     * The dialog's own buttons beside OK and Cancel save the settings of a report as default and put them back.
     */
    @Test
    void restoresTheSavedDefaults() throws Exception
    {
        ReportProperties props = openReport().getReportProperties();
        props.setMarginLeft( 1701 );
        JDialog dialog = openDialog();
        // Save as Default stores 1701 while the report has it; Cancel writes nothing, and the
        // margin is then set to 567 so only the restore can bring 1701 back.
        click( dialog, Messages.getMsg( "PageLayoutDialog.Button_Save_as_Default" ) );
        click( dialog, UIManager.getString( "OptionPane.cancelButtonText" ) );
        props.setMarginLeft( 567 );
        JDialog again = openDialog();
        click( again, Messages.getMsg( "PageLayoutDialog.Button_Restore_Defaults" ) );
        // OK is needed after Restore Defaults, since the restored values reach the report only
        // when the dialog writes them.
        click( again, UIManager.getString( "OptionPane.okButtonText" ) );
        waitFor( () -> !again.isShowing() );
        assertEquals( 1701, props.getMarginLeft() );
    }

    /**
     * Waits up to 5 s until a condition holds on the event thread.
     */
    private static void waitFor( Callable<Boolean> condition ) throws Exception
    {
        // The deadline is taken once, so the whole wait is capped at 5 s however long each onEdt
        // call takes.
        long end = System.currentTimeMillis() + 5000;
        while( !RunningDesigner.onEdt( condition ) )
        {
            // Checked before each sleep so a condition that never holds fails the test with a
            // message instead of looping forever.
            assertTrue( System.currentTimeMillis() < end, "the condition did not hold within 5 s" );
            Thread.sleep( 50 );
        }
    }

    private static Engine openReport() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        return engine;
    }

    /**
     * Opens the modal dialog as the Report menu does and waits until it shows.
     */
    private static JDialog openDialog() throws Exception
    {
        // Queued, because the dialog is modal and an onEdt call would not return until it closed.
        SwingUtilities.invokeLater( () -> DesignerApp.dataModel.openPageLayoutDialog() );
        // Windows are polled for up to 10 s for a showing JDialog named pagelayout_dialog, since
        // setVisible on a modal dialog returns only after it closes and gives no signal that it
        // has appeared.
        long end = System.currentTimeMillis() + 10000;
        while( System.currentTimeMillis() < end )
        {
            for( Window window : Window.getWindows() )
            {
                if( window instanceof JDialog && "pagelayout_dialog".equals( window.getName() ) && window.isShowing() )
                {
                    return (JDialog)window;
                }
            }
            Thread.sleep( 50 );
        }
        throw new AssertionError( "the page layout dialog did not show" );
    }

    private static void click( JDialog dialog, String text ) throws Exception
    {
        RunningDesigner.onEdt( () -> {
            AbstractButton button = find( dialog, text );
            // A button missing from the dialog fails here with its text as the message, instead of
            // a NullPointerException on the next line.
            assertNotNull( button, text );
            button.doClick();
            return null;
        } );
    }

    /**
     * Depth-first search of the component tree for the first AbstractButton whose text equals the
     * given one; a container's children are searched before its later siblings, and null comes
     * back if nothing matches.
     */
    private static AbstractButton find( Container container, String text )
    {
        for( Component child : container.getComponents() )
        {
            if( child instanceof AbstractButton && text.equals( ( (AbstractButton)child ).getText() ) )
            {
                return (AbstractButton)child;
            }
            // Swing components are Containers too, so the search descends into buttons and panels
            // alike until the first match.
            AbstractButton found = child instanceof Container ? find( (Container)child, text ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
