package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.editor.DesignElement;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Text;

/**
 * The data model of the designer saves a report into its file, with a backup that is gone afterwards, and opens the
 * report of a file once; the designer opens a saved report into its editor.
 */
public class BasicDesignerDataModelTest
{
    @TempDir
    Path dir;

    @Test
    void savesTheReportIntoItsFile() throws Exception
    {
        DesignerFrame frame = RunningDesigner.start();
        File file = dir.resolve( "sales.rpt" ).toFile();
        // The file exists, empty, before the save. The save therefore replaces an existing file
        // and makes a backup, which must be gone afterwards.
        Files.write( file.toPath(), new byte[0] );
        Engine engine = DesignerApp.createEmptyEngine();
        // A single text in the first section of area 2, at y 200. The reloaded report must show
        // that same text.
        engine.getArea( 2 ).getSection( 0 ).addText( 100, 200, 3000, 250 );
        engine.setReportFile( file.toURI().toURL() );

        // Saving may show dialogs, so it runs on the event thread. onEdt fails after 10 s if a
        // modal dialog blocks it.
        assertTrue( RunningDesigner.onEdt( () -> DesignerApp.dataModel.saveReport( frame, engine, false ) ) );
        Element[] saved = RDC.loadEngine( file ).getArea( 2 ).getSection( 0 ).getElements();
        assertEquals( 1, saved.length );
        assertTrue( saved[0] instanceof Text );
        assertEquals( 200, saved[0].getY() );
        try( Stream<Path> files = Files.list( dir ) )
        {
            // Only the report is left in the folder: no backup or temporary file remains after a
            // successful save.
            assertEquals( List.of( "sales.rpt" ), files.map( path -> path.getFileName().toString() ).collect( Collectors.toList() ) );
        }
        // The saved file is recorded in the last opened list by its canonical path.
        assertTrue( DesignerApp.getLastOpened().contains( file.getCanonicalPath() ), DesignerApp.getLastOpened().toString() );
    }

    /**
     * A report is opened from its file; a missing file and a file open in an editor are refused.
     */
    @Test
    void opensTheReportOfAFileOnce() throws Exception
    {
        RunningDesigner.start();
        File file = dir.resolve( "once.rpt" ).toFile();
        Engine engine = DesignerApp.createEmptyEngine();
        // The file does not exist yet, so reopening it is refused.
        assertThrows( ReportException.class, () -> DesignerApp.dataModel.reopenReport( file ) );

        RDC.saveEngine( file, engine );
        assertEquals( file.toURI().toURL(), DesignerApp.dataModel.reopenReport( file ).getReportFile() );

        // Once an editor shows the engine of this file, reopening the same file is refused.
        engine.setReportFile( file.toURI().toURL() );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, false );
            return null;
        } );
        assertThrows( ReportException.class, () -> DesignerApp.dataModel.reopenReport( file ) );
    }

    /**
     * The engine that the File menu's open path makes only has the file set; the editor reads the report from it.
     */
    @Test
    void opensASavedReportIntoTheEditor() throws Exception
    {
        DesignerFrame frame = RunningDesigner.start();
        File file = dir.resolve( "saved.rpt" ).toFile();
        Engine saved = DesignerApp.createEmptyEngine();
        saved.getArea( 2 ).getSection( 0 ).addText( 100, 300, 2000, 250 );
        RDC.saveEngine( file, saved );

        RunningDesigner.onEdt( () -> {
            // openReportFile returns an engine with only the file set. openEngine must load the
            // report from that file.
            DesignerApp.openEngine( DesignerApp.openReportFile( frame, file ), false );
            return null;
        } );
        DesignElement[] shown = RunningDesigner.onEdt( () -> ActiveViews.getActiveReportEditor( false ).getPage().getEditors() );
        assertEquals( 1, shown.length );
        assertTrue( shown[0].getElement() instanceof Text );
        assertEquals( 300, shown[0].getElement().getY() );
    }

    /**
     * File > Open shows its chooser when the folder last used, kept as a plain path by Open from folder, is gone.
     */
    @Test
    void opensTheChooserWhenTheLastFolderIsGone() throws Exception
    {
        DesignerFrame frame = RunningDesigner.start();
        DesignerPrefs.putUserString( "paths", "saveLoadPath", dir.resolve( "gone" ).toString() );
        // The chooser is modal and blocks the step. This Swing timer fires on the event thread
        // every 200 ms while the modal loop runs and cancels any showing chooser, so
        // loadReportFrom returns null.
        Timer cancel = new Timer( 200, event -> {
            for( Window window : Window.getWindows() )
            {
                JFileChooser chooser = window instanceof JDialog && window.isShowing() ? RunningDesigner.find( (JDialog)window, JFileChooser.class, null ) : null;
                if( chooser != null )
                {
                    chooser.cancelSelection();
                }
            }
        } );
        cancel.start();
        try
        {
            assertNull( RunningDesigner.onEdt( () -> DesignerApp.dataModel.loadReportFrom( frame, null ) ) );
        }
        finally
        {
            // The designer is shared by every test in the process, so the timer and the preference
            // must not outlive this test.
            cancel.stop();
            DesignerPrefs.removeUserKey( "paths", "saveLoadPath" );
        }
    }
}
