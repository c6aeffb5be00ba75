/*
 * Builds the developer menu for the designer: quick actions to create or reopen reports, open
 * diagnostic windows, recolor report sections, load prompt defaults from a properties file, try
 * the unified file chooser, and run trial exports in many formats. Every export entry funnels into
 * exportDocument, often through exportOdsLayout, which serializes the active report, reloads it as
 * a separate engine for the chosen format, writes it to a temporary file on a background thread
 * and opens the result. Several PDF, RTF, TXT and JSON entries set the JVM-wide "export.new"
 * property just before starting that thread, and the thread resets it to "false" only on some exit
 * paths. menuSelected recomputes which entries are enabled each time the menu opens, based on the
 * active editor tab and current engine.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.EmbeddedUtils;
import com.inet.designer.HelpControl;
import com.inet.designer.InsertItem;
import com.inet.designer.DesignerMessages;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.debugtools.FieldsRefreshPanel;
import com.inet.designer.editor.debugtools.MemoryMonitorFrame;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.util.ColorUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.report.Area;
import com.inet.report.DefaultValue;
import com.inet.report.Engine;
import com.inet.report.EngineRenderData;
import com.inet.report.PromptField;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.config.datasource.swing.DataSourceManagerPanel;
import com.inet.report.filechooser.UnifiedFileChooser;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.state.ViewState;
import com.inet.swing.control.ControlDialog;
import com.inet.viewer.ExportProgress;
import com.inet.viewer.JErrorDialog;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerUtils;

import de.anormalmedia.sbstutorial.gui.recorder.EventRecorder;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

/**
 * A DesignerAction whose getActions decides the menu order; all entries are static final, so their
 * enabled state is shared by every instance of this class.
 */
@SuppressWarnings("javadoc")
public class NewDocumentAction extends DesignerAction
{
    /**
     * Localized label, looked up once when the class is initialized.
     */
    public static final String DriverConfigurationLabel = Messages.getMessage( "DatabaseActions.Driver_Configuration_" );

    public static final String ClearOptionsLabel = Messages.getMessage( "FileActions.inet_Crystal_Clear_Options" );

    /**
     * Opens a fresh memory monitor window on each click; any exception while building or showing
     * it is swallowed, so a failure leaves no visible trace.
     */
    public static final NamedAction VmViewAction = new NamedAction( "VM View" )
    {

        public void actionPerformed( ActionEvent e )
        {
            try
            {
                MemoryMonitorFrame frame = new MemoryMonitorFrame();
                // The frame is laid out with validate before it is shown.
                frame.validate();
                frame.setVisible( true );
            }
            catch( Exception e2 )
            {
                // ignore
            }
        }
    };

    /**
     * Fieldsrefresh monitor.
     */
    public static final NamedAction FieldsRefreshMonitorAction = new NamedAction( "Fieldsrefreshevent Monitor" )
    {

        public void actionPerformed( ActionEvent e )
        {
            FieldsRefreshPanel.execute();
        }
    };

    /**
     * Layout(staticlayout).
     */
    public static final NamedAction LayoutStaticlayoutAction = new NamedAction( "Layout(staticlayout)",
                                                                                "Layout(staticlayout)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // Each ODS layout entry differs only in the "celldistribution" value it passes to
            // exportOdsLayout; none of them turns on graphics as images.
            exportOdsLayout( "staticlayout", false );
        }
    };

    /**
     * Layout(oneline)
     */
    public static final NamedAction LayoutOnelineAction = new NamedAction( "Layout(oneline)", "Layout(oneline)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            exportOdsLayout( "oneline", false );
        }
    };

    /**
     * Layout(linebreak)
     */
    public static final NamedAction LayoutLinebreakAction = new NamedAction( "Layout(linebreak)", "Layout(linebreak)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            exportOdsLayout( "linebreak", false );
        }
    };

    /**
     * Layout(multicells)
     */
    public static final NamedAction LayoutMulticellsAction = new NamedAction( "Layout(multicells)",
                                                                              "Layout(multicells)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            exportOdsLayout( "multicells", false );
        }
    };

    /**
     * Layout(mergecells)
     */
    public static final NamedAction LayoutMergecellsAction = new NamedAction( "Layout(mergecells)",
                                                                              "Layout(mergecells)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            exportOdsLayout( "mergecells", false );
        }
    };

    /**
     * Layout(singlecell)
     */
    public static final NamedAction LayoutSinglecellAction = new NamedAction( "Layout(singlecell)",
                                                                              "Layout(singlecell)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            exportOdsLayout( "singlecell", false );
        }
    };

    /**
     * Layout(none)
     */
    public static final NamedAction LayoutNoneAction = new NamedAction( "Layout(none)", "Layout(none)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            exportOdsLayout( "none", false );
        }
    };

    /**
     * Graphics As Images
     */
    public static final NamedAction GraphicsAsImagesAction = new NamedAction( "Graphics As Images", "Graphics As Images" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // Uses the static layout distribution and additionally sets the flag that exports
            // graphics as images.
            exportOdsLayout( "staticlayout", true );
        }
    };

    /**
     * Xlsx Export.
     */
    public static final NamedAction XlsxExportAction = new NamedAction( "XLSX Export", "XLSX Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            Properties properties = new Properties();
            // The "xlsx" flag travels both into RDC.loadEngine and into the export properties,
            // because exportDocument passes the same Properties to both.
            properties.setProperty( "xlsx", "true" );
            exportDocument( "xlsx", ".xlsx", properties );
        }
    };

    /**
     * Html4 Export.
     */
    public static final NamedAction Html4ExportAction = new NamedAction( "HTML4 Export", "HTML4 Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // With null properties, the export properties hold only "export_fmt" and "file".
            exportDocument( "htm", ".html", null );
        }
    };

    /**
     * SVG Export.
     */
    public static final NamedAction SvgExportAction = new NamedAction( "SVG Export", "SVG Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // The extension ".svg.htm" becomes the suffix of the temporary file name, e.g.
            // "TestReport.svg.htm".
            exportDocument( "svg", ".svg.htm", null );
        }
    };

    /**
     * PS Export.
     */
    public static final NamedAction PsExportAction = new NamedAction( "PS Export", "PS Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // exportDocument resets only "export.new" afterwards, so "export.new.ps" stays set for
            // the rest of the JVM's life once this entry has run.
            System.setProperty( "export.new.ps", "true" );
            exportDocument( "ps", ".ps", null );
        }
    };

    /**
     * RTF Export.
     */
    public static final NamedAction RtfExportAction = new NamedAction( "RTF Export", "RTF Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // Set on the menu thread before the export thread starts, so the export sees "false"
            // unless another export changes it meanwhile.
            System.setProperty( "export.new", "false" );
            exportDocument( "rtf", ".rtf", null );
        }
    };

    /**
     * RTF Edit Export.
     */
    public static final NamedAction RtfEditExportAction = new NamedAction( "RTF Edit Export", "RTF Edit Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            Properties properties = new Properties();
            properties.setProperty( "editable", "true" );
            exportDocument( "rtf", ".rtf", properties );
        }
    };

    /**
     * Txt Export.
     */
    public static final NamedAction TxtExportAction = new NamedAction( "TXT Export", "TXT Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            System.setProperty( "export.new", "false" );
            // An empty Properties object rather than null; exportDocument treats both the same,
            // since it copies entries only when the argument is non-null.
            exportDocument( "txt", ".txt", new Properties() );
        }
    };

    /**
     * Json Export.
     */
    public static final NamedAction JsonExportAction = new NamedAction( "JSON Export", "JSON Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            System.setProperty( "export.new", "false" );
            exportDocument( "json", ".json", new Properties() );
        }
    };

    /**
     * PDF Export.
     */
    public static final NamedAction PdfExportAction = new NamedAction( "PDF Export", "PDF Export" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // Enables the "export.new" path for this PDF export; the export thread sets it back to
            // "false" when it ends without error, but not when the desktop open succeeds.
            System.setProperty( "export.new", "true" );
            exportDocument( "pdf", ".pdf", null );
        }
    };

    /**
     * PDF Export (encrypted)
     */
    public static final NamedAction PdfEncryptedExportAction = new NamedAction( "PDF Export (encrypted)",
                                                                                "PDF Export (encrypted)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            System.setProperty( "export.new", "true" );
            // The encrypted variant differs from plain PDF export only by the "opass" and "upass"
            // entries.
            Properties properties = new Properties();
            properties.setProperty( "opass", "password" );
            properties.setProperty( "upass", "password" );
            exportDocument( "pdf", ".pdf", properties );
        }
    };

    /**
     * PDF Export (PFD/A)
     */
    public static final NamedAction PdfaExportAction = new NamedAction( "PDF Export (PFD/A)", "PDF Export (PFD/A)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            System.setProperty( "export.new", "true" );
            Properties properties = new Properties();
            // The "pdfa" flag is the only difference from the plain PDF entry.
            properties.setProperty( "pdfa", "true" );
            exportDocument( "pdf", ".pdf", properties );
        }
    };

    /**
     * PDF Export (Linear)
     */
    public static final NamedAction PdfLinearExportAction = new NamedAction( "PDF Export (Linear)",
                                                                             "PDF Export (Linear)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            System.setProperty( "export.new", "true" );
            Properties properties = new Properties();
            // The "fastwebview" flag marks the linear variant.
            properties.setProperty( "fastwebview", "true" );
            exportDocument( "pdf", ".pdf", properties );
        }
    };

    /**
     * PDF Export (Linear+encrypted)
     */
    public static final NamedAction PdfLinearEncryptedExportAction = new NamedAction( "PDF Export (Linear+encrypted)",
                                                                                      "PDF Export (Linear+encrypted)" )
    {

        public void actionPerformed( ActionEvent e )
        {
            System.setProperty( "export.new", "true" );
            // Combines the encrypted and linear settings: "opass", "upass" and "fastwebview" are
            // all set.
            Properties properties = new Properties();
            properties.setProperty( "opass", "password" );
            properties.setProperty( "upass", "password" );
            properties.setProperty( "fastwebview", "true" );
            exportDocument( "pdf", ".pdf", properties );
        }
    };

    /**
     * Bound to the menu shortcut mask from getMenuShortcutMask combined with Shift plus N.
     */
    public static final NamedAction CreateBlankReportAction = new NamedAction(
                                                                               "Create Blank Report",
                                                                               KeyStroke.getKeyStroke( KeyEvent.VK_N,
                                                                                                       getMenuShortcutMask()
                                                                                                           | InputEvent.SHIFT_DOWN_MASK ) )
    {
        public void actionPerformed( ActionEvent e )
        {
            try
            {
                // A new empty engine gets the default page layout before it is handed to the
                // editor, so the opened report already has that layout.
                Engine engine = DesignerApp.createEmptyEngine();
                EmbeddedUtils.setDefaultPageLayout( engine );
                DesignerApp.openEngine( engine, true );
            }
            catch( Throwable t )
            {
                // Any failure, including errors, is reported to the user rather than propagated
                // into the event thread.
                DesignerMessages.showError( t );
            }
        }
    };

    public static final NamedAction OpenLastReportAction = new NamedAction(
                                                                            "Open Last Report",
                                                                            KeyStroke.getKeyStroke( KeyEvent.VK_O,
                                                                                                    getMenuShortcutMask()
                                                                                                        | InputEvent.SHIFT_DOWN_MASK ) )
    {

        @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
        public void actionPerformed( ActionEvent e )
        {
            try
            {
                // The last element of the list is treated as the report to reopen; with an empty
                // list, get(-1) throws IndexOutOfBoundsException, which the catch below reports.
                ArrayList paths = DesignerApp.getLastOpened();
                String filePath = (String)paths.get( paths.size() - 1 );
                File file = new File( filePath );
                // Opening runs in the background with the root window as owner.
                DesignerApp.openReportInBackground( DesignerApp.getRootWindow(), file );
            }
            catch( Throwable t )
            {
                DesignerMessages.showError( t );
            }
        }
    };

    /**
     * ODS Export extended
     */
    public static final NamedAction OdsExportExtendedAction = new MenuAction( "ODS Export Extended" )
    {

        // Supplies the ODS submenu: graphics as images first, then the seven cell-distribution
        // layouts.
        public Action[] getActions()
        {
            return new Action[]{
                                 GraphicsAsImagesAction,
                                 LayoutNoneAction,
                                 LayoutStaticlayoutAction,
                                 LayoutOnelineAction,
                                 LayoutLinebreakAction,
                                 LayoutMulticellsAction,
                                 LayoutMergecellsAction,
                                 LayoutSinglecellAction };
        }
    };

    /**
     * Gives each report area a distinct base color, then shades its sections alternately lighter
     * and darker so neighboring sections can be told apart.
     */
    public static final NamedAction ColorizeSectionsAction = new NamedAction( "Colorize Sections" )
    {
        public void actionPerformed( ActionEvent e )
        {
            // Passing true may yield no document; a null then fails at getEngine and the error is
            // reported by the catch below.
            DesignerDocument doc = ActiveViews.getActiveReportEditor( true );
            try
            {
                Engine engine = doc.getEngine();
                // Areas 0 to 4 get fixed base colors, as indexed here.
                colorizeArea( new Color( 41, 86, 188 ), engine.getArea( 0 ) );
                colorizeArea( new Color( 41, 60, 102 ), engine.getArea( 3 ) );
                colorizeArea( new Color( 172, 142, 84 ), engine.getArea( 1 ) );
                colorizeArea( new Color( 140, 115, 63 ), engine.getArea( 4 ) );
                colorizeArea( new Color( 180, 103, 103 ), engine.getArea( 2 ) );
                // each group has two areas, starting at index 5
                for( int i = 0; i < engine.getGroupCount(); i++ )
                {
                    // Group areas come in pairs from index 5, the first of each pair getting the
                    // lighter green. For i = 0 the pair is (58,100,58) and (44,80,42); for i = 1
                    // it is (48,106,66) and (34,86,50). Green grows by 6 per group and is capped
                    // at 255; odd groups lose 10 red and gain 8 blue.
                    colorizeArea( new Color( Math.max( 58 - ( i % 2 ) * 10, 0 ), Math.min( 100 + i * 6, 255 ),
                                             Math.min( 58 + ( i % 2 ) * 8, 255 ) ),
                                  engine.getArea( 5 + 2 * i ) );
                    colorizeArea( new Color( Math.max( 44 - ( i % 2 ) * 10, 0 ), Math.min( 80 + i * 6, 255 ),
                                             Math.min( 42 + ( i % 2 ) * 8, 255 ) ),
                                  engine.getArea( 5 + 2 * i + 1 ) );
                }
                // Without a layout refresh the new back colors would not appear in the editor.
                doc.refreshLayout();
            }
            catch( Throwable t )
            {
                DesignerMessages.showError( t );
            }
        }

        // Shades the sections of one area starting from the base color; a null area, e.g. a
        // missing group area, is skipped.
        private void colorizeArea( Color color, Area area )
        {
            if( area == null )
                return;
            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();
            int delta = 2;
            int step = 20;
            for( int i = 0; i < area.getSectionCount(); i++ )
            {
                Section section = area.getSection( i );
                // Even sections brighten by step plus delta times the index, odd ones darken by
                // step. From base (41,86,188): section 0 becomes (61,106,208), 1 becomes
                // (41,86,188), 2 becomes (65,110,212) and 3 becomes (45,90,192).
                if( i % 2 == 0 )
                {
                    r += step + delta * i;
                    g += step + delta * i;
                    b += step + delta * i;
                }
                else
                {
                    r -= step;
                    g -= step;
                    b -= step;
                }
                // Each channel is capped at 255 only for the color written; the running r, g and b
                // keep their uncapped values.
                section.setBackColor( ColorUtils.toCcColor( new Color( Math.min( 255, r ), Math.min( 255, g ),
                                                                       Math.min( 255, b ) ) ) );
                // Once all three running channels pass 255, shading restarts from the base color
                // for the next section.
                if( r > 255 && g > 255 && b > 255 )
                {
                    r = color.getRed();
                    g = color.getGreen();
                    b = color.getBlue();
                }
            }
        }
    };

    public static final Action MarkForUndoAction = new NamedAction( Messages.getMessage( "DebugActions.Mark_for_Undo" ) )
    {

        public void actionPerformed( ActionEvent e )
        {
            // With no active tab there is nothing to mark, so the action does nothing.
            EditorComponent marker = ActiveViews.getActiveTab( true );
            if( marker == null )
                return;
            // Records an undo point under the localized "User_Defined" label.
            marker.markForUndo( Messages.getMessage( "User_Defined" ), true );
        }
    };

    public static final Action TutorialRecorderAction = new NamedAction( Messages.getMessage( "DebugActions.TutorialRecorder" ) )
    {

        public void actionPerformed( ActionEvent e )
        {
            // Construction alone performs the action; the instance is not kept.
            new EventRecorder();
        }
    };

    public static final NamedAction DataSourceManagerAction = new NamedAction( "only DataSourceManager",
                                                                               "Stand-Alone" )
    {

        public void actionPerformed( ActionEvent evt )
        {
            // Clears the active insert tool before the modal-style dialog opens.
            DesignerApp.setActiveTool( (InsertItem)null );
            DataSourceManagerPanel panel = new DataSourceManagerPanel( null, true );
            // The panel is wrapped with help support and hosted in a dialog over the designer's
            // desktop pane.
            JDialog dlg = ControlDialog.create( new HelpControl( panel, null ), DesignerFrame.instance.getDesktopPane(),
                                                "ConfigManager", "North" );
            // Restores bounds saved for this panel class when there are any; otherwise the dialog
            // keeps its default size and position.
            Rectangle boundings = DesignerApp.getBounds( panel.getClass() );
            if( boundings != null )
            {
                dlg.setBounds( boundings );
            }
            dlg.setVisible( true );
        }
    };

    public static final NamedAction NewFilechooserOpenAction = new NamedAction( "neuer Filechooser (OPEN)",
                                                                                DesignerIcons.getIcon( "drive_16.png" ),
                                                                                "new Filechooser (OPEN)" )
    {

        @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
        public void actionPerformed( ActionEvent evt )
        {
            // Every remote connection model is added as a root entry before the dialog is shown.
            UnifiedFileChooser fileChooser = new UnifiedFileChooser();
            RootEntry[] models = RemoteConnections.getModels();
            for( RootEntry element : models )
            {
                fileChooser.addEntry( element );
            }
            fileChooser.setOwner( DesignerFrame.instance );
            ViewState file = fileChooser.showOpenDialog();
            // Only mode 1 updates the "saveLoadPath" preference, storing the absolute path of the
            // chosen node.
            if( file.getMode() == 1 )
            {
                DesignerPrefs.putUserString( "paths", "saveLoadPath",
                                             new File( file.getNode().getPath() ).getAbsolutePath() );
                FileEntry[] fileEntries = file.getFiles();
                if( fileEntries != null && fileEntries.length > 0 )
                {
                }
            }
        }
    };

    public static final NamedAction NewFilechooserSaveAction = new NamedAction( "neuer Filechooser (SAVE)",
                                                                                DesignerIcons.getIcon( "drive_16.png" ),
                                                                                "new Filechooser (SAVE)" )
    {

        public void actionPerformed( ActionEvent evt )
        {
            UnifiedFileChooser fileChooser = new UnifiedFileChooser();
            RootEntry[] models = RemoteConnections.getModels();
            for( RootEntry element : models )
            {
                fileChooser.addEntry( element );
            }
            fileChooser.setOwner( DesignerFrame.instance );
            // The button bar appears only when the overwrite-file warning is enabled in the dialog
            // settings.
            fileChooser.setButtonBarVisible( DialogSettings.isWarningEnabled( DialogSettings.OVERWRITE_FILE_WARNING ) );
            fileChooser.showSaveDialog();
        }
    };

    public static final Action LoadPromptsAction = new NamedAction( "Load prompts" )
    {

        public void actionPerformed( ActionEvent e )
        {
            // Without a current engine there are no prompts to fill, so nothing happens.
            Engine engine = EmbeddedUtils.getCurrentEngine();
            if( engine == null )
            {
                return;
            }
            File startDir = null;
            try
            {
                URL reportFile = engine.getReportFile();
                // A start directory is derived only for report URLs whose protocol ends with
                // "file" and whose file exists; otherwise the chooser opens at its own default.
                if( reportFile != null && reportFile.getProtocol().endsWith( "file" ) )
                {
                    File file = IOFunctions.getFile( reportFile );
                    if( file.exists() )
                    {
                        startDir = file.getParentFile();
                    }
                }
            }
            catch( ReportException ex )
            {
                //ignore - don't set report directory
            }
            // Restricts the chooser to ".properties" files and to files only, not directories.
            SuffixFilter filter = new SuffixFilter( "properties", "core file properties" );
            JFileChooser chooser = new JFileChooser();
            if( startDir != null )
                chooser.setCurrentDirectory( startDir );
            chooser.setFileFilter( filter );
            chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
            if( chooser.showOpenDialog( EmbeddedUtils.getParentComponent() ) == JFileChooser.APPROVE_OPTION )
            {
                File propertyFile = chooser.getSelectedFile();
                // A typed name that does not exist on disk ends the action silently.
                if( !propertyFile.exists() )
                {
                    return;
                }
                Properties properties = new Properties();
                try
                {
                    // Load and apply share one try, so a parse error and a prompt error both reach
                    // the user and the debug log.
                    properties.load( new FileInputStream( propertyFile ) );
                    applyPromptProperties( engine, properties );
                }
                catch( Exception ex )
                {
                    DesignerMessages.showError( ex );
                    DesignerLog.logDebug( ex );
                }
            }
        }
    };

    /**
     * Builds ODS export properties from a cell-distribution name and, when asked, the
     * graphics-as-images flag, then starts the export through exportDocument.
     */
    static void exportOdsLayout( String distribution, boolean exportGraphicAsImages )
    {
        Properties properties = new Properties();
        properties.put( "celldistribution", distribution );
        if( exportGraphicAsImages )
        {
            properties.put( "exportGraphicsAsImages", "true" );
        }
        // The format is passed in upper case here, unlike the lower-case formats of the other
        // entries.
        exportDocument( "ODS", ".ods", properties );
    }

    /**
     * Sets the default values of prompt fields of an {@link Engine} from properties.
     * Keys are "prompt" followed by the prompt index or the prompt name.
     * A value prefixed with "formula:" is used as formula. For prompts that allow multiple values
     * the value is set as prompt value formula.
     * @param engine Engine to set
     * @param properties Properties to be set
     * @throws ReportException occurred exception
     */
    static void applyPromptProperties( Engine engine, Properties properties ) throws ReportException
    {
        // Iterates over a snapshot array of the keys; keys not starting with "prompt" are ignored.
        for( String key : properties.keySet().toArray( new String[properties.size()] ) )
        {
            if( key.startsWith( "prompt" ) )
            {
                // The rest of the key selects the prompt: "prompt0" yields "0" and index 0, while
                // "promptCity" yields "City" and a lookup by name; a bare "prompt" yields the
                // empty string and a name lookup.
                String firstSelector = key.substring( "prompt".length() );
                String valueList = properties.getProperty( key );
                boolean valueAsFormula = false;
                // The "formula:" prefix is stripped and remembered, e.g. "formula:Today" leaves
                // "Today" with valueAsFormula true.
                if( valueList.startsWith( "formula:" ) )
                {
                    valueList = valueList.substring( "formula:".length() );
                    valueAsFormula = true;
                }
                PromptField field;
                try
                {
                    // prompt number
                    int promptIndex = Integer.parseInt( firstSelector );
                    field = engine.getFields().getPromptField( promptIndex );
                }
                catch( NumberFormatException nfe )
                {
                    // prompt name
                    field = engine.getFields().getPromptField( firstSelector );
                }
                // A selector that matches no prompt leaves that key without effect.
                if( field != null )
                {
                    // remove current default values
                    while( field.getDefaultValueCount() > 0 )
                    {
                        // Existing defaults are always cleared first, even for multi-value prompts
                        // that then receive a prompt value formula instead.
                        field.removeDefaultValue( 0 );
                    }
                    // add new values
                    if( field.getAllowMultipleValues() )
                    {
                        // For multi-value prompts the whole string is used as the prompt value
                        // formula, with or without the "formula:" prefix.
                        field.setPromptValueAsFormula( valueList );
                    }
                    else
                    {
                        DefaultValue defaultValue;
                        if( valueAsFormula )
                        {
                            defaultValue = DefaultValue.createDefaultValueFromFormula( valueList, "", //$NON-NLS-1$
                                                                                       field.getValueType(), engine );
                        }
                        else
                        {
                            try
                            {
                                // A literal value is parsed against the prompt's value type; if
                                // that throws IllegalArgumentException, the same text is retried
                                // as a formula.
                                defaultValue = new DefaultValue( valueList, (String)null, field.getValueType() );
                            }
                            catch( IllegalArgumentException e1 )
                            {
                                // create from formula value
                                defaultValue = DefaultValue.createDefaultValueFromFormula( valueList, "", //$NON-NLS-1$
                                                                                           field.getValueType(),
                                                                                           engine );
                            }
                        }
                        // Exactly one default value is added per key.
                        field.addDefaultValue( defaultValue );
                    }
                }
            }
        }
    }

    @Override
    public Action[] getActions()
    {
        // Menu order; SEPARATOR entries split it into groups, and the last group holds all export
        // entries.
        return new Action[]{ CreateBlankReportAction, // Ctrl+Shift+N
                             OpenLastReportAction, // Ctrl+Shift+O
                             MarkForUndoAction,
                             SEPARATOR,
                             VmViewAction,
                             FieldsRefreshMonitorAction,
                             ColorizeSectionsAction,
                             SEPARATOR,
                             LoadPromptsAction,
                             SEPARATOR,
                             TutorialRecorderAction,
                             SEPARATOR,
                             NewFilechooserOpenAction,
                             NewFilechooserSaveAction,
                             SEPARATOR,
                             OdsExportExtendedAction,
                             XlsxExportAction,
                             Html4ExportAction,
                             SvgExportAction,
                             PsExportAction,
                             RtfExportAction,
                             RtfEditExportAction,
                             TxtExportAction,
                             JsonExportAction,
                             PdfExportAction,
                             PdfEncryptedExportAction,
                             PdfaExportAction,
                             PdfLinearExportAction,
                             PdfLinearEncryptedExportAction };
    }

    /**
     * Enablement is recomputed each time the menu is opened, so it reflects the tab active at that
     * moment.
     */
    public void menuSelected( MenuEvent evt )
    {
        updateMenuState();
    }

    private static void updateMenuState()
    {
        // Passing false means a missing tab just gives null here, which disables the dependent
        // entries.
        EditorComponent tab = ActiveViews.getActiveTab( false );

        // Mark for Undo needs both the DEBUG flag and an active tab.
        MarkForUndoAction.setEnabled( DesignerUtils.DEBUG && tab != null );

        // The ODS layout and export entries require an open editor tab, since exportDocument reads
        // the active report editor.
        LayoutStaticlayoutAction.setEnabled( tab != null );
        LayoutOnelineAction.setEnabled( tab != null );
        LayoutLinebreakAction.setEnabled( tab != null );
        LayoutMulticellsAction.setEnabled( tab != null );
        LayoutMergecellsAction.setEnabled( tab != null );
        LayoutSinglecellAction.setEnabled( tab != null );
        LayoutNoneAction.setEnabled( tab != null );

        XlsxExportAction.setEnabled( tab != null );
        Html4ExportAction.setEnabled( tab != null );
        RtfExportAction.setEnabled( tab != null );
        RtfEditExportAction.setEnabled( tab != null );
        TxtExportAction.setEnabled( tab != null );
        JsonExportAction.setEnabled( tab != null );
        PsExportAction.setEnabled( tab != null );
        PdfExportAction.setEnabled( tab != null );
        PdfEncryptedExportAction.setEnabled( tab != null );
        PdfaExportAction.setEnabled( tab != null );
        PdfLinearExportAction.setEnabled( tab != null );
        PdfLinearEncryptedExportAction.setEnabled( tab != null );

        // Load prompts is enabled only for a current engine that is not a subreport engine.
        final Engine engine = EmbeddedUtils.getCurrentEngine();
        try
        {
            LoadPromptsAction.setEnabled( engine != null && !engine.isSubEngine() );
        }
        catch( ReportException e )
        {
            // ignore for now
        }
    }

    /**
     * Exports the current report in a background thread into a temporary file and opens it.
     * @param fmt export format
     * @param ext file extension of the exported file
     * @param properties additional export properties, can be null
     */
    static void exportDocument( final String fmt, final String ext, final Properties properties )
    {
        // Runs on a new thread named "Test Export", so the menu returns at once while the export
        // runs; the caller gets no result.
        new Thread( new Runnable()
        {
            /**
             * {@inheritDoc}
             */
            @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
            public void run()
            {
                try
                {
                    // Passing false may yield null; the resulting exception is caught below and
                    // only written to the debug log.
                    DesignerDocument activeDocument = ActiveViews.getActiveReportEditor( false );
                    Engine engine = activeDocument.getEngine();
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // The engine is saved to bytes and reloaded below, so the export works on a
                    // separate engine and leaves the one being edited untouched.
                    RDC.saveEngine( bao, engine );
                    // Default base name, used when the report has no file URL, no path separator,
                    // or a name not ending in ".rpt".
                    String fileName = "TestReport";
                    URL fileUrl = engine.getReportFile();
                    if( fileUrl != null )
                    {
                        String path = fileUrl.getPath();
                        // Takes the later of the last slash or backslash, so "/reports/sales.rpt"
                        // gives "sales" and "/reports/data.xml" keeps "TestReport".
                        int pos = Math.max( path.lastIndexOf( "/" ), path.lastIndexOf( "\\" ) );
                        if( pos != -1 )
                        {
                            String name = path.substring( pos + 1 );
                            if( name.endsWith( ".rpt" ) )
                            {
                                fileName = name.substring( 0, name.length() - ".rpt".length() );
                            }
                        }
                    }
                    // The format and the caller's properties are applied while reloading, so
                    // format-specific flags such as "xlsx" act on the new engine as well.
                    final Engine engine2 = RDC.loadEngine( engine.getReportFile(),
                                                           new ByteArrayInputStream( bao.toByteArray() ), fmt,
                                                           properties );
                    EngineRenderData renderData = new EngineRenderData( "" )
                    {

                        {
                            // Set in the instance initializer so the render data does not start as
                            // a refresh.
                            isRefresh = false;
                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected Engine createEngine( Properties pProperties ) throws ReportException
                        {
                            // Always hands out the preloaded engine instead of building a new one
                            // from the properties.
                            return engine2;
                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public RenderData getCopy()
                        {
                            // Returns itself, so any copy the exporter asks for uses the same
                            // preloaded engine.
                            return this;
                        }
                    };
                    String tmpPath = System.getProperty( "java.io.tmpdir" );
                    // Ensures the temporary directory ends with a separator, so "/tmp" becomes
                    // "/tmp/" and the file becomes "/tmp/_tmp_export/sales.pdf".
                    if( !tmpPath.endsWith( "/" ) && !tmpPath.endsWith( "\\" ) )
                    {
                        tmpPath += "/";
                    }
                    String exportFileName = tmpPath + "_tmp_export/" + fileName + ext;
                    File file = new File( exportFileName );
                    //ensure export folder is existing
                    file.getParentFile().mkdirs();
                    // A file left by an earlier export of the same name and extension is deleted
                    // first.
                    if( file.exists() )
                    {
                        file.delete();
                    }
                    // The caller's properties are copied first, so "export_fmt" and "file" set
                    // afterwards override any same-named entries.
                    Properties exportProperties = new Properties();
                    //add additional options
                    if( properties != null )
                    {
                        exportProperties.putAll( properties );
                    }
                    //add main options
                    exportProperties.setProperty( "export_fmt", fmt );
                    exportProperties.setProperty( "file", exportFileName );
                    ExportProgress export = new ExportProgress( null, renderData, exportProperties );
                    // run is called directly, so the export happens on this background thread and
                    // finishes before the checks below.
                    export.run();
                    if( export.isErrored() )
                    {
                        JErrorDialog.showError( null, export.getErrorMessage(), "" ); //$NON-NLS-1$
                    }
                    else
                    {
                        // try to open via desktop and fallback to the old method otherwise
                        File exportFile = new File( exportFileName );
                        // If the desktop open succeeds, the return leaves run before the final
                        // reset, and "export.new" keeps its current value.
                        if( ViewerUtils.useDesktopMethod( "open", exportFile ) )
                        {
                            return;
                        }
                        // Used when the desktop method does not handle the file.
                        ViewerUtils.showDocumentOldMethod( exportFile );
                    }
                }
                catch( Throwable t1 )
                {
                    // Failures before or around the export, such as a missing editor, are only
                    // written to the debug log and never shown to the user.
                    DesignerLog.logDebug( t1 );
                }
                // Reached after an export error, after the fallback open, or after a caught
                // failure, putting the shared flag back to "false".
                System.setProperty( "export.new", "false" );
            }
        }, "Test Export" ).start();
    }
}
