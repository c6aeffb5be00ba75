/*
 * Checks that File > Exit saves every changed report when the user answers Yes. The designer runs
 * in a separate Java process because exiting ends its JVM. The test writes two reports, each with
 * one text element at x 1500 in section 0 of area 2. It starts this class's main in the child
 * process with both paths, then checks that each file's text no longer sits at 1500. In the child,
 * main opens each report and drags its text. It queues Exit on the event thread and answers Yes in
 * the question dialog. If the designer has not ended ten seconds after that, main exits with 1.
 */
package com.inet.designer.actions.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.RDC;

/**
 * File &gt; Exit with several changed reports saves each of them when the user answers Yes.
 */
public class FileActionsTest
{
    @TempDir
    Path folder;

    @Test
    void exitSavesEveryChangedReport() throws Exception
    {
        File first = folder.resolve( "first.rpt" ).toFile();
        File second = folder.resolve( "second.rpt" ).toFile();
        for( File file : new File[] { first, second } )
        {
            Engine engine = DesignerApp.createEmptyEngine();
            engine.getArea( 2 ).getSection( 0 ).addText( 1500, 0, 1500, 300 );
            RDC.saveEngine( file, engine );
        }

        JavaProcess designer = JavaProcess.run( folder, folder, List.of( "-DDEBUG_LOCAL_CLASSPATH=true" ), FileActionsTest.class, first.getPath(), second.getPath() );

        // Exit code 0 comes from the designer ending the process itself, while main's fallback
        // exits with 1. The child's output is attached to the failure message.
        assertEquals( 0, designer.exitCode, designer.out + designer.err );
        for( File file : new File[] { first, second } )
        {
            // A text still at 1500 means that report was not saved with its moved element.
            assertNotEquals( 1500, RDC.loadEngine( file ).getArea( 2 ).getSection( 0 ).getReportElement( 0 ).getX(), file.getName() );
        }
    }

    /**
     * Runs in the started process: opens the reports, moves the text of each, chooses File &gt; Exit and answers Yes.
     *
     * @param args the report files
     * @throws Exception if a step fails
     */
    public static void main( String[] args ) throws Exception
    {
        RunningDesigner.start();
        for( String path : args )
        {
            Engine engine = RDC.loadEngine( new File( path ) );
            RunningDesigner.onEdt( () -> {
                DesignerApp.openEngine( engine, false );
                RunningDesigner.dragElement( DesignerApp.findEditorFor( engine.getArea( 2 ).getSection( 0 ).getReportElement( 0 ) ), 40 );
                return null;
            } );
        }
        // Exit is queued with invokeLater rather than run through onEdt, so the test thread stays
        // free to wait for the question it brings up.
        SwingUtilities.invokeLater( () -> FileActions.EXIT_ACTION.actionPerformed( null ) );
        JDialog question = RunningDesigner.dialog( UIManager.getString( "OptionPane.titleText" ) );
        RunningDesigner.onEdt( () -> {
            // Setting the option pane's value to Yes answers the question as a click on Yes would.
            RunningDesigner.find( question, JOptionPane.class, null ).setValue( Integer.valueOf( JOptionPane.YES_OPTION ) );
            return null;
        } );
        // Saving and exiting should end the process within these ten seconds. Otherwise exit code
        // 1 reports the failure to the parent test.
        Thread.sleep( 10000 );
        System.exit( 1 );
    }
}
