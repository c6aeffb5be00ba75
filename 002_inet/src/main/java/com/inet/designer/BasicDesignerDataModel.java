/*
 * Loads and saves report engines for the designer, both as local files through a shared Swing
 * JFileChooser and in remote repositories through a UnifiedFileChooser built from the registered
 * connections. A save first goes through saveReport, which picks one of three routes: an in-place
 * overwrite (saveWithConversionCheck, then confirmDatasourceChange, then saveWithBackup), a direct
 * upload to the repository the report came from (saveToRepository), or the Save As dialog
 * (saveReportAs). Chooser models are built inside LockPane.callAndWait tasks, and the dialogs are
 * then shown synchronously. Shared state is the static FILE_CHOOSER, which is stripped of its
 * filters on every reuse, and the "paths"/"saveLoadPath" preference, which remembers the last
 * folder and may hold either a plain path or a URL string.
 */
package com.inet.designer;

import com.inet.annotations.PublicApi;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.dialog.DataSourceDialogs;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.remote.StringHolder;
import com.inet.designer.reportwizard.ReportWizardDialog;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.error.HasErrorCode;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.util.IOFunctions;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.ReportProperties;
import com.inet.report.Section;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.database.coredata.CoreData;
import com.inet.report.filechooser.UnifiedFileChooser;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.local.LocalFile;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.state.ViewState;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.parser.RFReader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.annotation.SuppressFBWarnings;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * The designer model for a Basic Designer.
 * <p>
 * This model loads and saves reports from local files and remote repositories.
 */
@PublicApi
public class BasicDesignerDataModel extends AbstractDesignerDataModel {

    /**
     * Shared chooser for every local open and save. It is created by init or lazily by
     * resetFileChooser, and resetFileChooser removes all of its filters before each reuse, so
     * filters from an earlier dialog never carry over.
     */
    public static JFileChooser FILE_CHOOSER;

    /**
     * Default constructor
     */
    public BasicDesignerDataModel() {

        super();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReportWizardEnabled() {
        // Always true here, so createNewReportWithWizard always opens the wizard unless a subclass
        // overrides this.
        return true;
    }

    /**
     * Creates a new report, with the report wizard if it is enabled.
     *
     * @param parent the parent component
     * @return the new report
     * @throws ReportException if the report cannot be created
     */
    public Engine createNewReportWithWizard( Component parent ) throws ReportException
    {
        // The wizard branch parents its dialog to the main designer frame, not to the given
        // component, and returns whatever engine the wizard yields.
        Engine engine = null;
        if( isReportWizardEnabled() )
        {
            engine = ReportWizardDialog.openWizard(DesignerFrame.instance);
        }
        else
        {
            engine = createNewReport( parent );
        }
        return engine;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine createNewReport( Component parent ) throws ReportException
    {
        // Starts from an empty engine with the default page layout, then gives every section a
        // fixed starting height before any data source is chosen.
        Engine createdEngine = DesignerApp.createEmptyEngine();
        EmbeddedUtils.setDefaultPageLayout(createdEngine);
        List<Section> sections = createdEngine.getSections();
        for( int i = 0; i < sections.size(); i++ )
        {
            Section s = sections.get( i );
            // Sections whose type is 2 get height 400 and all others get 800. For example, a list
            // of five sections with one of type 2 ends with four sections at 800 and one at 400.
            s.setHeight( s.getType()==2 ? 400 : 800 );
        }

        // show the datasource dialog to have directly data
        if (DesignerApp.dataModel.isDatabaseChangeAllowed())
        {
            try
            {
                // The dialog edits data source 0 of the new engine in place. The data source is
                // read back afterwards so that the check below sees the configuration the user
                // picked.
                DataSourceDialogs.editDataSource( createdEngine, createdEngine.getDatabaseTables().getDatasource( 0 ), true );
                DatabaseTables db = createdEngine.getDatabaseTables();
                Datasource ds1 = db.getDatasource( 0 );
                // a data source configuration was chosen, so continue with the visual database wizard
                if (ds1.getDataSourceConfiguration() != null)
                {
                    // Deferred with invokeLater so the wizard opens after the new report has
                    // become the active editor. If no editor is active by then, neither the undo
                    // mark nor the wizard happens.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DesignerDocument dv = ActiveViews.getActiveReportEditor( false );
                            if (dv != null)
                            {
                                // The undo mark is set before the visual database wizard runs, so
                                // its changes can be undone under the "Database" entry.
                                dv.getHost().markForUndo( Messages.getMsg("Database"), true );
                                openVisualDatabaseWizardDialog();
                            }
                        }
                    } );
                }
            }
            catch( Throwable thex )
            {
                // Any failure in the dialogs, even an Error, is only logged; the engine is still
                // returned, possibly without a data source configuration.
                DesignerMessages.logException( null, thex );
            }
        }

        return createdEngine;
    }

    /**
     * File chooser accessory that shows the embedded thumbnail of the selected report. It listens
     * to the chooser's property changes to track the selection and loads the image lazily, either
     * when a change arrives while it is visible or on the next paint.
     */
    private static class ThumbnailPreview extends JComponent implements PropertyChangeListener
    {
        private String previewLabel = Messages.getMsg("ChartDialog.Preview");

        private String noPreviewLabel = Messages.getMsg("Nopreview");

        private ImageIcon thumbnail = null;

        private File selectedFile = null;

        public ThumbnailPreview( JFileChooser fc )
        {
            // A 102 by 160 preferred size keeps the preview as a narrow column beside the
            // chooser's file list.
            setPreferredSize( new Dimension( 102, 160 ) );
            fc.addPropertyChangeListener( this );
        }

        /**
         * Reads the thumbnail bytes of the selected file with RFReader. When the report has no
         * thumbnail, or reading throws, the field is left as it was (callers clear it first), so
         * painting shows the "no preview" text instead.
         */
        public void loadThumbnail()
        {
            if( selectedFile == null )
            {
                thumbnail = null;
                return;
            }
            try
            {
                RFReader rfr = new RFReader( selectedFile.toURI().toURL() );
                byte[] data = rfr.getThumbnail();
                if( data != null )
                {
                    thumbnail = new ImageIcon( data );
                }
            }
            catch( Exception e )
            {
            }
        }

        @Override
        public void propertyChange( PropertyChangeEvent e )
        {
            boolean change = false;
            String prop = e.getPropertyName();
            // A directory change drops the selection, because the previously selected file is no
            // longer in view.
            if( JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals( prop ) )
            {
                selectedFile = null;
                change = true;
            }
            else if( JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals( prop ) )
            {
                selectedFile = (File)e.getNewValue();
                // Files the report filter rejects count as no selection, so no attempt is made to
                // read them.
                if( !DesignerApp.reportFileFilter.accept( selectedFile ) )
                {
                    selectedFile = null;
                }
                change = true;
            }

            if( change )
            {
                thumbnail = null;
                // The image is loaded eagerly only when the preview is on screen; otherwise
                // paintComponent loads it when it is next painted.
                if( isShowing() )
                {
                    loadThumbnail();
                    repaint();
                }
            }
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            if( thumbnail == null )
            {
                // Lazy load. When the file has no thumbnail, this retries the read on every
                // repaint, since the field stays null.
                loadThumbnail();
            }
            FontMetrics metrics = g.getFontMetrics();
            int width = getWidth();
            int height = getHeight();
            g.setColor( Color.BLACK );
            // The heading is centred horizontally, with its baseline one font height plus one
            // pixel below the top.
            g.drawString( previewLabel, ( width - metrics.stringWidth( previewLabel ) ) / 2, metrics.getHeight() + 1 );
            if( thumbnail != null )
            {
                int tWidth = thumbnail.getIconWidth();
                int tHeight = thumbnail.getIconHeight();
                // Centres the icon but keeps at least 5 pixels on the left and none above the top.
                // For example, with width 102 and an icon 80 wide, x = 51 - 40 = 11; with an icon
                // 100 wide, x = 1, which is raised to 5.
                int x = width / 2 - tWidth / 2;
                int y = height / 2 - tHeight / 2;
                if( y < 0 )
                {
                    y = 0;
                }
                if( x < 5 )
                {
                    x = 5;
                }
                thumbnail.paintIcon( this, g, x, y );
                // The frame around the icon uses a darker panel background when the look and feel
                // defines one; otherwise it stays black from the earlier setColor.
                Color back = UIManager.getColor( "Panel.background" );
                if( back != null )
                {
                    g.setColor( back.darker() );
                }
                g.drawRect( x, y, tWidth, tHeight );
            }
            else
            {
                // With no thumbnail, the "no preview" text is centred horizontally and placed
                // about mid-height.
                g.drawString( noPreviewLabel, ( width - metrics.stringWidth( noPreviewLabel ) ) / 2,
                        ( height - metrics.getHeight() ) / 2 );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine loadReport( Component parent ) throws IOException, ReportException
    {

        // A null location makes loadReportFrom start in the remembered load/save folder.
        return loadReportFrom( parent, null );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    @Override
    public Engine loadReportFrom( Component parent, File loadFrom ) throws IOException, ReportException
    {

        // Reuses the shared chooser, with only the report filter installed and selected.
        JFileChooser fc = getOpenFileChooser();

        if( loadFrom == null )
        {
            // The remembered folder falls back to the user directory URL as a string, so the value
            // may be a URL rather than a plain path.
            String defaultDir = DesignerPrefs.getUserString( "paths", "saveLoadPath",
                                                             DesignerApp.getUserDirUrl().toString() );
            loadFrom = new File( defaultDir );
            // saveReportAs stores URL strings while this method stores absolute paths, so a value
            // that is not a directory is retried as a file URL. If that parse fails too, the
            // non-directory File is passed on unchanged.
            if( !loadFrom.isDirectory() )
            {
                // maybe it is a URL -> convert it to file
                try
                {
                    loadFrom = new File( new URL( defaultDir ).toURI() );
                }
                catch( URISyntaxException | MalformedURLException e )
                {
                    // do nothing
                }
            }
        }
        fc.setCurrentDirectory( loadFrom );
        // Each call attaches a fresh preview, which registers itself as a listener on the shared
        // chooser.
        fc.setAccessory( new ThumbnailPreview( fc ) );
        int r = fc.showOpenDialog( parent );
        if( r == JFileChooser.APPROVE_OPTION )
        {
            File curFile = fc.getSelectedFile();
            if( curFile == null )
            {
                return null;
            }
            FileFilter ff = fc.getFileFilter();
            // If the typed name does not exist, the active SuffixFilter is given the first chance
            // to locate a matching file.
            if( !curFile.exists() && ff instanceof SuffixFilter )
            {
                curFile = ( (SuffixFilter)ff ).locateFile( curFile );

            }
            FileFilter[] filters = fc.getChoosableFileFilters();
            // Then every choosable SuffixFilter is tried in order until one yields an existing
            // file. If none does, the nonexistent file is still passed to openReportFile.
            for( int i = 0; !curFile.exists() && i < filters.length; i++ )
            {
                if( filters[i] instanceof SuffixFilter )
                {
                    curFile = ( (SuffixFilter)filters[i] ).locateFile( curFile );
                }
            }

            // The parent folder is remembered both as the user directory URL and, as an absolute
            // path, in the preferences that later dialogs start from.
            DesignerApp.setUserDirUrl( curFile.getParentFile().toURI().toURL() );
            DesignerPrefs.putUserString( "paths", "saveLoadPath",
                                         curFile.getParentFile().getAbsolutePath() );
            Engine e = DesignerApp.openReportFile( parent, curFile );
            // The file enters the last-opened list only after openReportFile returned without
            // throwing.
            EmbeddedUtils.addFileToLastOpened(curFile);
            return e;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveReport( Component parent, Engine e, boolean askforFile ) throws IOException, ReportException
    {

        // Chooses between overwriting in place, uploading to the source repository, and asking for
        // a target with the Save As dialog.
        URL url = e.getReportFile();

        // save default without file chooser only if the report has its own file on file system in term of layout
        if( !askforFile && !url.toString().equals( "file:" ) && url.getProtocol().equals( "file" )
            && url.getHost().equalsIgnoreCase( new File( "." ).toURI().toURL().getHost() )
            && isReportFileLayout( IOFunctions.getFile( url ) ) )
        {

            return saveWithConversionCheck( parent, e );
        }

        // A remote report that is still marked "UnsavedRemote" always goes through Save As.
        // Otherwise it is uploaded back, and an UnsupportedOperationException (no repository known
        // for its URL) also falls back to Save As.
        if( !askforFile && RemoteReports.isRemoteEngine( e ) )
        {
            if( e.getUserProperties() != null && e.getUserProperties().containsKey( "UnsavedRemote" ) )
            {
                // try to save as for unsaved Remote reports
                return saveReportAs( parent, e );
            }
            try
            {
                return saveToRepository( e );
            }
            catch( UnsupportedOperationException ex )
            {
                // no connection for the report
                return saveReportAs( parent, e );
            }
        }

        // Explicit Save As requests, never-saved reports and non-local reports without a
        // repository all end up in the dialog.
        return saveReportAs( parent, e );
    }

    /**
     * Saves the report back to the remote location it was loaded from.
     *
     * @param engine The Engine to save
     * @return If the save was successful
     * @throws IOException if file cannot be opened for read/write
     * @throws ReportException if save fails internally
     * @throws UnsupportedOperationException if there is no connection for the report file
     */
    private boolean saveToRepository( Engine engine ) throws IOException, ReportException, UnsupportedOperationException
    {
        // Derives the path inside the repository from the report URL, serializes the engine to
        // memory, and uploads it through the connection found for that URL.
        URL url = engine.getReportFile();
        try
        {
            // determine the remote resource location (repository path)
            String urlString = DesignerUtils.urlToString( url );
            // Cuts the URL just before the path that follows the marker, keeping the leading
            // slash. For example, "…/repository/Reports/a.rpt" gives "/Reports/a.rpt". Without
            // either marker, pathStart stays 0 and the whole string is used.
            int pathStart = 0;
            int p1 = 0;
            if( ( p1 = urlString.indexOf( "/repository/" ) ) > -1 )
            {
                pathStart = p1 + "/repository".length();
            }
            else if( ( p1 = urlString.indexOf( "/drive/" ) ) > -1 )
            {
                pathStart = p1 + "/drive".length();
            }
            String repositoryPath = urlString.substring( pathStart );

            // try to save the current connection with the report
            if( engine.getReportProperties().isSaveDatasource() )
            {
                DatabaseTables databaseTables = engine.getDatabaseTables();
                for( int i1 = 0; i1 < databaseTables.getDatasourceCount(); i1++ )
                {
                    if( databaseTables.getDatasource( i1 ).getDataSourceConfiguration() == null )
                    {
                        engine = RemoteReports.getInstance().create( engine ).createEngine( true );
                        break;
                    }
                }
            }

            // The report is serialized before the connection lookup, so serialization problems
            // surface first.
            FastByteArrayOutputStream fboas = new FastByteArrayOutputStream();
            RDC.saveEngine( fboas, engine );
            // Exceptions recorded on the engine do not stop the save; they are shown as load
            // warnings in the status bar.
            if( engine.getLoadExceptions() != null )
            {
                for( Exception ex : engine.getLoadExceptions() )
                {
                    DesignerFrame.getStatusBar().addLoadWarning( ex, engine );
                }
            }

            // check for the connection with the file
            Repository connection = RemoteConnections.findRepositoryForUrl( url );
            // No matching connection means this route cannot be used, and the exception thrown
            // here is the signal saveReport relies on to open Save As.
            if( connection == null )
            {
                throw new UnsupportedOperationException();
            }
            else
            {
                // Servers that do not report at least version 26 are refused with a message; this
                // and the failed-upload exception are caught below, logged, and turned into false.
                if( !connection.isServerVersionAtLeast( 26 ) )
                {
                    throw new IllegalStateException( Messages.getMsg("SetRepositoryLocation.oldServerVersion"));
                }
                if( connection.upload( repositoryPath, fboas.toByteArray() ) )
                {
                    DesignerApp.addUrlToLastOpened( url );
                    return true;
                }
                else
                {
                    throw new IllegalStateException( "Could not save for unknown reasons!" );
                }
            }
        }
        catch( UnsupportedOperationException e )
        {
            // Only this exception escapes to the caller; every other failure is logged and the
            // method returns false.
            throw e;
        }
        catch( Exception ex )
        {
            DesignerMessages.logException( null, ex );
        }
        return false;
    }

    /**
     * Saves the report to a remote file entry.
     *
     * @param engine The Engine to save
     * @param fe the target file entry
     * @return If the save was successful
     * @throws IOException if file cannot be opened for read/write
     * @throws ReportException if save fails internally
     */
    private boolean saveToRemoteFile( Engine engine, FileEntry fe ) throws IOException, ReportException
    {
        // Uploads the engine as a new report named after the chosen entry, inside that entry's
        // parent folder. It succeeds only when the returned entry exists, and any exception is
        // logged and reported as false.
        try
        {
            FastByteArrayOutputStream fboas = new FastByteArrayOutputStream();
            RDC.saveEngine( fboas, engine );
            if( engine.getLoadExceptions() != null )
            {
                for( Exception ex : engine.getLoadExceptions() )
                {
                    DesignerFrame.getStatusBar().addLoadWarning( ex, engine );
                }
            }

            FolderEntry parent = fe.getParent();
            // The same minimum server version of 26 is enforced as for a direct repository save,
            // this time on the target folder's connection.
            if( !parent.getConnection().isServerVersionAtLeast( 26 ) )
            {
                throw new IllegalStateException( Messages.getMsg("SetRepositoryLocation.oldServerVersion") );
            }
            FileEntry file = parent.createReport( fe.getName(), new ByteArrayInputStream( fboas.toByteArray() ) );
            return file != null && file.exists();
        }
        catch( Exception ex )
        {
            DesignerMessages.logException( null, ex );
        }
        return false;
    }

    /**
     * Save the report using the save file chooser.
     *
     * @param component the parent component
     * @param engine The Engine to save
     * @return If the save was successful
     * @throws ReportException if save fails internally
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private boolean saveReportAs( final Component component, final Engine engine ) throws ReportException
    {
        // Builds a chooser model from every remote connection plus a suggested name and start
        // folder, shows the save dialog, writes locally with a backup or uploads remotely, then
        // relocates the engine and refreshes its remote provider as needed.
        Repository oldConnection = null;
        UnifiedFileChooser options = null;

        // create the options in a swing dispatch thread, to ensure validly detected Swing components
        try
        {
            // The model is built inside a LockPane task and this method waits for it. A cancelled
            // task returns false without a message; any other failure is logged first.
            options = (UnifiedFileChooser)LockPane.callAndWait( component,
                                                                     new AsyncCallback<UnifiedFileChooser, Void>()
            {

                @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
                public UnifiedFileChooser createSaveChooserModel() throws Exception
                {
                    UnifiedFileChooser saveOptions = new UnifiedFileChooser();
                    RootEntry[] fileConnections = RemoteConnections.getModels();
                    for( RootEntry fileConnection : fileConnections )
                    {
                        saveOptions.addEntry( fileConnection );
                    }

                    URL reportFile = engine.getReportFile();
                    // URL.getFile omits the fragment, so a non-empty ref is appended back with '#'
                    // before the name is decoded.
                    String reportFileString = reportFile.getFile();
                    String ref = reportFile.getRef();
                    if( ref != null && ref.length() > 0 )
                    {
                        reportFileString += '#' + ref;
                    }
                    String suggestedFileName = DesignerUtils.urlDecode( reportFileString );
                    String extension = DesignerUtils.getReportFileExtension();
                    // With no usable name, as when the file part of a never-saved report URL is
                    // empty, the report title plus the extension is used with path and reserved
                    // characters replaced. For example, the title "Sales: Q1/Q2?" becomes "Sales;
                    // Q1_Q2!" followed by the extension.
                    if( suggestedFileName == null || suggestedFileName.length() == 0 )
                    {
                        suggestedFileName = ( engine.getReportTitle() + extension ).trim().replace( '\\', '_' ).replace( '/', '_' ).replace( ':', ';' ).replace( '*',
                                                                                                                                                         'x' ).replace( '?',
                                                                                                                                                                        '!' ).replace( '"',
                                                                                                                                                                                       '\'' ).replace( '<',
                                                                                                                                                                                                       '(' ).replace( '>',
                                                                                                                                                                                                                      ')' ).replace( '|',
                                                                                                                                                                                                                                     'I' );
                    }
                    else if( !suggestedFileName.toLowerCase().endsWith( extension )
                             && !suggestedFileName.toLowerCase().endsWith( ".dataview" ) )
                    {
                        suggestedFileName += extension;
                    }
                    // Only the last path segment is suggested; "/reports/a.rpt" becomes "a.rpt". A
                    // name ending in "/" is kept whole, because there is nothing after the slash.
                    int slashIndex = suggestedFileName.lastIndexOf( '/' );
                    if( slashIndex != -1 && slashIndex + 1 < suggestedFileName.length() )
                    {
                        suggestedFileName = suggestedFileName.substring( slashIndex + 1 );
                    }
                    saveOptions.setStartPath( suggestedFileName );
                    URL defaultPath = null;

                    // 1. the parent entry (this is also true if the report is copied from server to local filesystem)
                    FileEntry entry = RemoteConnections.getFileCache( engine.getReportFile() );
                    FolderEntry folderEntry = ( entry == null ) ? null : entry.getParent();
                    if( folderEntry != null )
                    {
                        try
                        {
                            defaultPath = new URL( folderEntry.getPath() );
                        }
                        catch( MalformedURLException e )
                        {
                            try
                            {
                                defaultPath = new File( folderEntry.getPath() ).toURI().toURL();
                            }
                            catch( MalformedURLException ee )
                            {
                                defaultPath = null;
                            }
                        }
                    }

                    // 2. last local file save-location, in the recently used files.
                    // if there is a non-remote file use that location
                    if( defaultPath == null && "file:".equals( engine.getReportFile().toString() ) )
                    {
                        boolean foundDefault = false;
                        if( engine.getMetaProperties().get( "ConnectorURLString" ) instanceof StringHolder )
                        {
                            foundDefault = true;
                        }
                        if( !foundDefault )
                        {
                            // try to default to directory where most recently modified RPT exists
                            ArrayList<String> paths = DesignerApp.getLastOpened();
                            URL pathURL = null;
                            if( paths != null && paths.size() > 0 )
                            {
                                // Walks the last-opened list from its end, skipping entries that
                                // start with "http", and climbs from each file to its nearest
                                // existing ancestor. For example, file:/a/b/c.rpt with /a/b
                                // deleted yields /a.
                                for( int i = paths.size() - 1; i >= 0; i-- )
                                {
                                    String path = paths.get( i );
                                    if( path != null && !path.toLowerCase().startsWith( "http" ) )
                                    {
                                        File pathFile = null;
                                        try
                                        {
                                            pathFile = new File( new URL( path ).toURI() );
                                        }
                                        catch( MalformedURLException e1 )
                                        {
                                            pathFile = new File( path );
                                        }
                                        File parent = pathFile.getParentFile();
                                        while( parent != null && !parent.exists() )
                                        {
                                            parent = parent.getParentFile();
                                        }
                                        if( parent != null )
                                        {
                                            try
                                            {
                                                pathURL = parent.toURI().toURL();
                                                break;
                                            }
                                            catch( IOException e1 )
                                            {
                                                // do nothing
                                            }
                                        }
                                    }
                                }
                            }
                            // With no usable recent entry, the user home folder is tried, then the
                            // first file system root.
                            if( pathURL == null )
                            {
                                // first search the home directory
                                File home = null;
                                String userHome = System.getProperty( "user.home" );
                                if( userHome != null )
                                {
                                    home = new File( userHome );
                                }
                                if( home == null || !home.exists() )
                                {
                                    File[] roots = File.listRoots();
                                    if( roots.length > 0 )
                                    {
                                        home = roots[0];
                                    }
                                }

                                if( home != null && home.exists() )
                                {
                                    try
                                    {
                                        pathURL = home.toURI().toURL();
                                    }
                                    catch( IOException e1 )
                                    {
                                        pathURL = null;
                                    }
                                }
                            }
                            defaultPath = pathURL;
                        }
                    }

                    // 3. repositories where the report originated from
                    if( defaultPath == null )
                    {
                        // The origin connector URL is used only if it parses as a URL.
                        Object urlString = engine.getMetaProperties().get( "ConnectorURLString" );
                        if( urlString instanceof StringHolder )
                        {
                            String oldURLString = ( (StringHolder)urlString ).getValue();
                            try
                            {
                                defaultPath = new URL( oldURLString );
                            }
                            catch( MalformedURLException e1 )
                            {
                                defaultPath = null;
                            }
                        }
                    }

                    // 4. user's last save location selected
                    if( defaultPath == null )
                    {
                        // Last resort: the remembered load/save folder, read as a URL first and as
                        // a plain path second.
                        String saveAsPath = DesignerPrefs.getUserString( "paths",
                                                                          "saveLoadPath",
                                                                          DesignerApp.getUserDirUrl().toString() );
                        try
                        {
                            defaultPath = new URL( saveAsPath );
                        }
                        catch( MalformedURLException e )
                        {
                            try
                            {
                                defaultPath = new File( saveAsPath ).toURI().toURL();
                            }
                            catch( MalformedURLException ex )
                            {
                                defaultPath = null;
                            }
                        }
                    }
                    if( defaultPath != null )
                    {
                        // The chosen URL is resolved against the connection models into the folder
                        // entry the dialog opens in.
                        setMessage( Messages.getMsg("FileActions.OpeningLocation", defaultPath.toString() ) );
                        saveOptions.setCurrentDirectory( (FolderEntry)FileResolver.resolve( RemoteConnections.getModels(),
                                                                              defaultPath, false ) );
                    }
                    saveOptions.setOwner( DesignerFrame.instance );
                    ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
                    // The report filter is only offered while an editor is active.
                    if( editor != null )
                    {
                        saveOptions.addFilter( DesignerApp.reportFileFilter );
                    }
                    return saveOptions;
                }

                @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
                public Object call() throws Exception
                {
                    // Entry point that LockPane calls to run the model construction.
                    return createSaveChooserModel();
                }
            } );
        }
        catch( Exception e )
        {
            if( e instanceof CancellationException )
            {
                return false;
            }
            DesignerMessages.logException( null, e );
            return false;
        }

        // The button bar visibility follows the overwrite-warning dialog setting.
        options.setButtonBarVisible( DialogSettings.isWarningEnabled( DialogSettings.OVERWRITE_FILE_WARNING ) );

        // look if the engine has a connection
        try
        {
            // The connection is looked up before saving, so it can be compared with the connection
            // after saving. An IllegalStateException simply means there is none.
            oldConnection = RemoteReports.getInstance().findRepositoryForEngine( engine );
        }
        catch( IllegalStateException e )
        {
            // ignore as we save as non-remote
        }

        // synchronously check for save request
        ViewState state = options.showSaveDialog();
        if( state.getMode() == 1 )
        {
            FolderEntry parent = state.getNode();
            // update the save path
            try
            {
                // A local folder is converted from its path to a file URL and a remote folder path
                // is parsed as a URL; a malformed path leaves the user directory unchanged.
                if( parent instanceof LocalFolder )
                {
                    DesignerApp.setUserDirUrl( new File( ( (LocalFolder)parent ).getPath() ).toURI().toURL() );
                }
                else
                {
                    DesignerApp.setUserDirUrl( new URL( parent.getPath() ) );
                }
            }
            catch( MalformedURLException e1 )
            {
                // default is ok, no logging required
            }
            FileEntry[] files = state.getFiles();
            if( files != null && files.length > 0 )
            {
                // only use the first selected file
                FileEntry file = files[0];
                // Only the first selected file is saved, even if the dialog returned several.
                if( DesignerUtils.DEBUG )
                {
                    DesignerLog.logDebug( "You chose to save this file: " + file.getName() );
                }
                String filePath = file.getPath();

                String oldURLString = engine.getReportFile().toString();
                String title = engine.getSummaryInfo().getReportTitle();

                if( title == null )
                {
                    title = "";
                }
                // The title follows the new file name when it still looks generated (a never-saved
                // report titled Report plus digits) or matches the old file name. For example, old
                // ".../Sales.rpt" with title "Sales" saved as "Q1.rpt" gets the title "Q1". A name
                // with no dot after its first character keeps the old title.
                if( ( oldURLString.equals( "file:" ) && title.matches( "Report\\d+" ) )
                    || oldURLString.endsWith( "/" + title + ".rpt" ) )
                {
                    String fn = file.getName();
                    if( fn.lastIndexOf( '.' ) > 0 )
                    {
                        String title2 = fn.substring( 0, fn.lastIndexOf( '.' ) );
                        engine.getSummaryInfo().setReportTitle( title2 );
                    }
                }

                URL fileURL = null;

                if( file instanceof LocalFile )
                {
                    try
                    {
                        // A local save drops the repository origin marker, so later saves no
                        // longer point back to that repository.
                        engine.getMetaProperties().remove( "ConnectorURLString" );
                        File selectedFile = new File( ( (LocalFile)file ).getPath() );

                        saveWithBackup( selectedFile, engine );

                        fileURL = selectedFile.toURI().toURL();
                    }
                    catch( IOException e1 )
                    {
                        // I/O failures of the local save are rethrown unchecked, wrapped in
                        // IllegalStateException.
                        throw new IllegalStateException( e1 );
                    }
                }
                else
                {
                    try
                    {
                        // When the upload fails, an error has already been shown and the file is
                        // not relocated.
                        if( !saveToRemoteFile( engine, file ) )
                        {
                            return false;
                        }
                    }
                    catch( IOException ex )
                    {
                        ReportExceptionFactory.createReportExceptionWithCause( ex );
                    }
                    // The remote target URL comes from the entry path. If it cannot be turned into
                    // a URL, the engine is not relocated.
                    fileURL = IOFunctions.getURLFromString( filePath );
                }
                if( fileURL != null )
                {
                    // The engine now points at the new location, and the entry is cached under
                    // that URL so the next Save As starts in its folder.
                    engine.relocateFile( fileURL );
                    RemoteConnections.putFileCache( fileURL, file );
                    DesignerApp.addUrlToLastOpened( fileURL );
                }
                // The folder is stored in the preferences as a URL string, converting a plain path
                // when needed; if neither form parses, the preference is left alone.
                String oldPath = parent.getPath();
                URL oldPathURL = null;
                try
                {
                    oldPathURL = new URL( oldPath );
                }
                catch( MalformedURLException e1 )
                {
                    try
                    {
                        oldPathURL = new File( oldPath ).toURI().toURL();
                    }
                    catch( MalformedURLException e2 )
                    {
                        // just don't save path
                        oldPathURL = null;
                    }
                }
                if( oldPathURL != null )
                {
                    DesignerPrefs.putUserString( "paths", "saveLoadPath",
                                                 oldPathURL.toString() );
                }

                if( engine.getUserProperties() != null )
                {
                    // Clearing the marker stops later plain saves from being forced through Save
                    // As again.
                    engine.getUserProperties().remove( "UnsavedRemote" );
                }

                // has the remote connection changed (e.g. on save as), then we fire an event
                Repository newConnection = null;
                // look if the engine has a connection
                try
                {
                    newConnection = RemoteReports.getInstance().findRepositoryForEngine( engine );
                }
                catch( IllegalStateException e )
                {
                    // ignore as we save as non-remote
                }
                // The provider is reinstalled when a previous connection has gone or changed its
                // drive URL text, and when there was no connection before or after. A connection
                // that was gained, or that stayed the same, leaves the provider as it is.
                if( oldConnection != null )
                {
                    // only fire for changed connection
                    if( newConnection == null || !newConnection.getDriveUrlText().equals( oldConnection.getDriveUrlText() ) )
                    {
                        RemoteReports.installRemoteProvider( engine );
                    }
                }
                else if( newConnection == null )
                {
                    // no connection before and after, fire also
                    RemoteReports.installRemoteProvider( engine );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a plain existing file, or a directory whose subdirectories are all stub folders:
     * names starting with "." or "Sub_", or exactly META-INF, Thumbnails, Pictures or Resources.
     * Plain files inside are ignored. A directory holding "Pictures" and "Sub_1" passes; one
     * holding "images" fails; a missing path fails.
     */
    private static boolean isReportFileLayout( File file )
    {
        if( !file.exists() )
        {
            return false;
        }
        else if( !file.isDirectory() )
        {
            return true; // file is another format than CC
        }
        for( File f : file.listFiles() ) // CC layout contains only the default directories
        {
            if( f.isDirectory() )
            {
                // default stub folders
                String name = f.getName();
                if( !name.startsWith( "." ) && !name.equals( "META-INF" ) && !name.startsWith( "Sub_" )
                    && !name.equals( "Thumbnails" ) && !name.equals( "Pictures" ) && !name.equals( "Resources" ) )
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * tries to save with a backup, so a corrupt save is possible to undo saved was okay, when using CC layout each file
     * is backed up.
     *
     * @param file to save to, in zipped or CC layout
     * @param engine to save
     * @throws ReportException if could not save to report
     * @throws IOException if could not copy to report or write to report file
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private static void saveWithBackup( File file, Engine engine ) throws ReportException, IOException
    {
        // The temporary backup is created next to the target before anything else, so a copy into
        // it stays on the same file system.
        File backupFile = File.createTempFile( "temp", ".tmp.rpt", file.getParentFile() );
        boolean rollBackNeeded = false;
        // Backup and rollback happen only when the layout test passes, so a target that does not
        // exist yet is written without either.
        boolean ccLayout = isReportFileLayout( file );

        try
        {
            File f = new File( file.toURI() );
            if( ccLayout )
            {
                // For a directory target the empty temporary file is deleted first, so
                // copyDirectory can create a folder at that path.
                if( file.isDirectory() )
                {
                    backupFile.delete();
                    IOFunctions.copyDirectory( file, backupFile );
                }
                else
                {
                    IOFunctions.copy( file, backupFile );
                }
            }
            try
            {
                // The engine is written to the target. Any load exceptions are then added as
                // warnings against the active editor's engine, and are skipped when no editor is
                // active.
                RDC.saveEngine( f, engine );
                if( engine.getLoadExceptions() != null )
                {
                    for( Exception ex : engine.getLoadExceptions() )
                    {
                        ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
                        if( reportEditor != null )
                        {
                            DesignerFrame.getStatusBar().addLoadWarning( ex, reportEditor.getEngine() );
                        }
                    }
                }

                // CoreData gets the backup only when one was made, and null otherwise, along with
                // the saved target.
                CoreData.onEngineSavedInDesigner( engine, ccLayout ? backupFile : null, f );
            }
            catch( Throwable e1 )
            {
                // Any throwable marks the save for rollback. Runtime and report exceptions are
                // rethrown unchanged; everything else, including I/O errors from writing, is
                // wrapped in IllegalStateException.
                rollBackNeeded = true;
                if( e1 instanceof RuntimeException )
                {
                    throw (RuntimeException)e1;
                }
                if( e1 instanceof ReportException )
                {
                    throw (ReportException)e1;
                }
                else
                {
                    throw new IllegalStateException( e1 );
                }
            }
        }
        finally
        {
            // On failure, the target is restored from the backup before the backup is removed.
            if( ccLayout && rollBackNeeded )
            {
                // rollback backed up report on error
                if( file.isDirectory() )
                {
                    IOFunctions.deleteDir( file );
                    backupFile.renameTo( file );
                }
                IOFunctions.copy( backupFile, file );
            }
            // The backup is removed in every case, after any rollback.
            IOFunctions.deleteDir( backupFile );
        }
    }

    /**
     * Creates the shared chooser if needed and removes every choosable filter, including the
     * accept-all one. The filter array is taken first, so the loop works over a fixed snapshot
     * while removing.
     */
    private static JFileChooser resetFileChooser()
    {
        if( FILE_CHOOSER == null )
        {
            FILE_CHOOSER = new JFileChooser();
        }

        javax.swing.filechooser.FileFilter[] filters = FILE_CHOOSER.getChoosableFileFilters();
        for( int i = 0; i < filters.length; i++ )
        {
            FILE_CHOOSER.removeChoosableFileFilter( filters[i] );
        }
        return FILE_CHOOSER;
    }

    /**
     * Gets a file chooser for reports.
     *
     * @return {@link JFileChooser}
     */
    public JFileChooser getOpenFileChooser()
    {
        JFileChooser jfc = resetFileChooser();
        jfc.addChoosableFileFilter( DesignerApp.reportFileFilter );
        // The report filter is also made the active filter, so the open dialog lists only reports
        // at first.
        jfc.setFileFilter( DesignerApp.reportFileFilter );
        return jfc;
    }

    /**
     * Get save file chooser for a reports.
     *
     * @param file for the file chooser.
     * @return {@link JFileChooser}
     */
    public JFileChooser getSaveFileChooser( File file )
    {
        // Unlike the open chooser, the report filter is added but not selected, and the given file
        // is preselected as the target.
        JFileChooser jfc = resetFileChooser();
        jfc.addChoosableFileFilter( DesignerApp.reportFileFilter );
        jfc.setSelectedFile( file );
        return jfc;
    }

    /**
     * Option pane whose message text is wrapped at 60 characters per line.
     */
    static class MessagePane extends JOptionPane
    {

        MessagePane( Object message, int messageType, int optionType )
        {
            super( message, messageType, optionType );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getMaxCharactersPerLineCount()
        {
            return 60;
        }

    }

    /**
     * Overwrites the report at its own URL after two possible prompts: one for changed data source
     * connections and one for non-CC or old-version reports. It returns false when the user backs
     * out, and otherwise saves with a backup.
     */
    private static boolean saveWithConversionCheck( final Component component,
                                                    final Engine engine ) throws IOException, ReportException
    {

        if( confirmDatasourceChange( component, engine ) )
        {
            // cancel has be chosen, e.g. the user change his mind and did not want anymore change the old datasource
            return false;
        }

        URL url = engine.getReportFile();

        ReportProperties prop = engine.getReportProperties();

        // Non-CC reports count as templates. CC reports with an XML major version of 8 or less
        // need an upgrade when the engine is newer than 8; for example, file version 8 with engine
        // 9 prompts, but 9 with 9 does not.
        boolean template = !prop.isCCFormat();
        boolean versionUpgrade = prop.isCCFormat() && prop.getXMLMajorVersion() <= 8
                                 && Engine.getMajorVersion() > 8;
        if( template || versionUpgrade )
        {
            String msg = null;
            if( template )
            {
                msg = Messages.getMsg("FileActions.Template_as_RPT");
            }
            else
            {
                msg = Messages.getMsg("FileActions.Template_as_RPT_from_XML", DesignerUtils.getVersion() );
            }

            JOptionPane jp = new MessagePane( msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION );
            JDialog jd = jp.createDialog( component, Messages.getMsg("FileActions.Save_As_") );
            jd.setVisible( true );
            Integer ret = (Integer)jp.getValue();
            // Closing the dialog without a choice leaves the value null, which is treated as
            // cancel.
            int choice = JOptionPane.CANCEL_OPTION;
            if( ret != null )
            {
                choice = ret.intValue();
            }

            switch( choice )
            {
                case JOptionPane.YES_OPTION:
                {
                    // Yes re-enters saveReport with askforFile true, which always leads to the
                    // Save As dialog instead of overwriting.
                    return DesignerApp.dataModel.saveReport( component, engine,
                                                                                                             true );
                }
                case JOptionPane.NO_OPTION:
                {
                    // continue saving and overwrite old file
                    break;
                }
                case JOptionPane.CANCEL_OPTION:
                {
                    return false;
                }
                default:
                {
                    return false;
                }
            }
        }
        // Reached only when no prompt was shown or No was chosen; the original file is overwritten
        // with a backup and added to the recent list.
        File f = IOFunctions.getFile( url );
        saveWithBackup( f, engine );
        DesignerApp.addFileToLastOpened( f );
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    @Override
    public Engine[] loadReportsFrom( final Component component, final URL initialURL ) throws IOException,
                                                                                        ReportException
    {
        // Builds a chooser model over every remote connection, shows the open dialog, remembers
        // the chosen folder, then opens every selected file in a second LockPane task with
        // progress reporting.
        final UnifiedFileChooser options;
        try
        {
            // create the options in a swing dispatch thread, to ensure validly detected Swing components
            options = (UnifiedFileChooser)LockPane.callAndWait( component,
                                                                     new AsyncCallback<UnifiedFileChooser, Void>()
            {

                public UnifiedFileChooser createSaveChooserModel() throws Exception
                {
                    UnifiedFileChooser openOptions = new UnifiedFileChooser();
                    RootEntry[] fileConnections = RemoteConnections.getModels();
                    for( RootEntry fileConnection : fileConnections )
                    {
                        openOptions.addEntry( fileConnection );
                    }
                    // add the load location per default
                    URL defaultPath = initialURL;
                    // An explicit initial URL wins; otherwise the remembered folder string is
                    // converted with getURLFromString.
                    if( defaultPath == null )
                    {
                        String userDefPath = DesignerPrefs.getUserString( "paths",
                                                                          "saveLoadPath",
                                                                          DesignerApp.getUserDirUrl().toString() );
                        defaultPath = IOFunctions.getURLFromString( userDefPath );
                    }
                    if( defaultPath != null )
                    {
                        setMessage( Messages.getMsg("FileActions.OpeningLocation", defaultPath.toString() ) );
                        openOptions.setCurrentDirectory( (FolderEntry)FileResolver.resolve( RemoteConnections.getModels(),
                                                                              defaultPath, false ) );
                    }
                    openOptions.setOwner( DesignerFrame.instance );
                    // The report filter is always added here, whether or not an editor is active.
                    openOptions.addFilter( DesignerApp.reportFileFilter );
                    return openOptions;
                }

                public Object call() throws Exception
                {
                    return createSaveChooserModel();
                }
            } );
        }
        catch( Exception e )
        {
            if( e instanceof CancellationException )
            {
                return null;
            }
            DesignerMessages.logException( null, e );
            return null;
        }

        // synchronously check for open request
        ViewState state = options.showOpenDialog();
        if( state.getMode() == 1 )
        {
            FolderEntry parent = state.getNode();
            final FileEntry[] files = state.getFiles();
            // update the save path
            if( parent instanceof LocalFolder )
            {
                DesignerApp.setUserDirUrl( new File( ( (LocalFolder)parent ).getPath() ).toURI().toURL() );
                DesignerPrefs.putUserString( "paths", "saveLoadPath",
                                             parent.getPath() );
            }
            else if( parent != null )
            {
                DesignerApp.setUserDirUrl( new URL( parent.getPath() ) );
                DesignerPrefs.putUserString( "paths", "saveLoadPath",
                                             parent.getPath() );
            }
            // open the files, now asynchronously
            if( files != null && files.length > 0 )
            {
                try
                {
                    return (Engine[])LockPane.callAndWait( component, new AsyncCallback<Engine[], Integer>()
                    {

                        public Engine[] openSelectedReports()
                        {

                            DefaultBoundedRangeModel prog = null;
                            // A determinate progress bar appears only for more than one file. It
                            // runs from 0 to the file count and advances in the finally block, so
                            // failed files are counted too; three files step 1, 2, 3.
                            if( files.length > 1 )
                            {
                                setType( AsyncWorker.Type.DETERMINATE );
                                prog = new DefaultBoundedRangeModel();
                                prog.setMaximum( 0 );
                                prog.setMaximum( files.length );
                                prog.setValue( 0 );
                                setProgressModel( prog );
                            }

                            ArrayList<Engine> loaded = new ArrayList<Engine>();
                            for( FileEntry file : files )
                            {
                                try
                                {
                                    setMessage( Messages.getMsg("FileActions.OpeningFile", file.getDisplayName() ) );
                                    // A null result means nothing was opened, so the file is
                                    // neither collected nor cached.
                                    Engine rpt = DesignerApp.openFromChooser( component, file );
                                    if( rpt == null )
                                    {
                                        continue;
                                    }
                                    loaded.add( rpt );

                                    URL url = IOFunctions.getURLFromString( file.getPath() );
                                    if( url != null )
                                    {
                                        // Caching the entry under its URL lets a later Save As
                                        // find the folder the report came from.
                                        RemoteConnections.putFileCache( url, file );
                                    }
                                }
                                catch( Exception ex )
                                {
                                    if( ex instanceof HasErrorCode )
                                    {
                                        HasErrorCode hasErrorCode = (HasErrorCode)ex;
                                        // A missing report reader on a remote designer instance
                                        // only produces an informational message. Every other
                                        // failure is logged, and in all cases the loop moves on to
                                        // the next file.
                                        if( hasErrorCode.getErrorCode() == ReportErrorCode.ReportReaderNotFound.getErrorCodeNumber()
                                            && DesignerApp.isRemoteInstance() )
                                        {
                                            DesignerMessages.logInfo(Messages.getMsg("RemoteDesigner.noCRReports"));
                                            continue;
                                        }
                                        DesignerMessages.logException( null, ex );
                                    }
                                    else
                                    {
                                        DesignerMessages.logException( null, ex );
                                    }
                                }
                                finally
                                {
                                    if( prog != null )
                                    {
                                        prog.setValue( prog.getValue() + 1 );
                                    }
                                }
                            }
                            // Returns only the engines that opened, which may be an empty array.
                            // The method returns null instead when the dialog is cancelled,
                            // nothing is selected, or the whole task fails.
                            return loaded.toArray( new Engine[loaded.size()] );
                        }

                        public Object call() throws Exception
                        {
                            return openSelectedReports();
                        }
                    } );
                }
                catch( Exception e )
                {
                    DesignerMessages.logException( null, e );
                }
            }
        }

        return null;
    }

    /**
     * Gets an instance of this model.
     *
     * @return the model
     */
    public static DesignerDataModel create()
    {
        // Factory returning a fresh model with no state beyond the shared static chooser.
        return new BasicDesignerDataModel();
    }

    /**
     * Initializes the shared file chooser and the report file chooser.
     */
    static void init()
    {
        try
        {
            // Create a file chooser
            FILE_CHOOSER = new JFileChooser();
            // Call it once to initialize it
            new UnifiedFileChooser().closeDialog();
        }
        catch( Exception e )
        {
            // initialization is optional
        }
    }

    /**
     * Test if the CC connection changed, and display the appropriate confirmation dialog for old (not up to date)
     * datasources.
     *
     * @param component parent component
     * @param engine for the new settings
     * @return true if a save cancel was performed
     * @throws ReportException if looking for the old data source name fails
     */
    private static boolean confirmDatasourceChange( final Component component, Engine engine ) throws ReportException
    {
        // Gathers the changed data sources of the main report and every subreport and asks once
        // for all of them. Yes continues the save (false); No or closing the dialog cancels it
        // (true).
        ArrayList<String> dsNames = new ArrayList<String>();
        ArrayList<String> dsNewNames = new ArrayList<String>();
        boolean changed = false;
        if( collectChangedDatasources( engine, dsNames, dsNewNames ) )
        {
            changed = true;
        }
        for( int i = 0; i < engine.getSubReportCount(); i++ )
        {
            // Each report contributes at most one name pair, because collectChangedDatasources
            // stops at its first changed data source.
            if( collectChangedDatasources( engine.getSubReport( i ), dsNames, dsNewNames ) )
            {
                changed = true;
            }
        }
        if( changed )
        {
            // Old and new names are joined with commas and no spaces, e.g. "Main,Orders".
            StringBuilder namesOld = new StringBuilder();
            for( int i = 0; i < dsNames.size(); i++ )
            {
                if( i != 0 )
                {
                    namesOld.append( ',' );
                }
                namesOld.append( dsNames.get( i ) );
            }
            StringBuilder namesNew = new StringBuilder();
            for( int i = 0; i < dsNewNames.size(); i++ )
            {
                if( i != 0 )
                {
                    namesNew.append( ',' );
                }
                namesNew.append( dsNewNames.get( i ) );
            }
            JOptionPane jp = new MessagePane( Messages.getMsg("FileActions.oldDatasource.message", namesOld.toString(),
                                                                  namesNew.toString() ),
                                              JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION );
            JDialog jd = jp.createDialog( component, Messages.getMsg("FileActions.oldDatasource.title") );
            jd.setVisible( true );
            Integer ret = (Integer)jp.getValue();
            int choice = JOptionPane.CANCEL_OPTION;
            if( ret != null )
            {
                choice = ret.intValue();
            }

            // continue saving and overwrite old file
            switch( choice )
            {
                case JOptionPane.YES_OPTION:
                {
                    return false;
                }
                default:
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Look if any datasoruce configuration was changed.
     *
     * @param engine to check
     * @param dsNames to append all old names
     * @param dsNewNames to append all used new names
     * @return true if any datasource connection was changed
     * @throws ReportException if looking for the old data source name fails
     */
    private static boolean collectChangedDatasources( Engine engine, ArrayList<String> dsNames,
                                                      ArrayList<String> dsNewNames ) throws ReportException
    {
        // Returns at the first changed data source, so only that one's names are appended to the
        // lists.
        DatabaseTables tables = engine.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ )
        {
            if( collectChangedDatasource( tables.getDatasource( i ), dsNames, dsNewNames ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Look if the datasoruce configuration was changed.
     *
     * @param datasource to check
     * @param dsNames to append all old names
     * @param dsNewNames to append all used new names
     * @return true if the datasource connection was changed
     */
    private static boolean collectChangedDatasource( Datasource datasource, ArrayList<String> dsNames,
                                                     ArrayList<String> dsNewNames )
    {

        // Only data sources with a configuration are compared. A difference in URL, host (against
        // the "datasource_host" property) or user name counts as a change.
        DataSourceConfiguration dsc = datasource.getDataSourceConfiguration();
        if( dsc == null )
        {
            // not a CC datasource
            return false;
        }
        boolean changed = false;
        if( !datasource.getUrl().equals( dsc.getUrl() ) )
        {
            changed = true;
        }
        if( !datasource.getHost().equals( dsc.getProperty( "datasource_host" ) ) )
        {
            changed = true;
        }
        if( !datasource.getUsername().equals( dsc.getUser() ) )
        {
            changed = true;
        }
        if( changed )
        {
            // The suggested new name is configuration name, host, catalog and user joined with "_"
            // and cut to 80 characters. For example, "Main", "db1", "sales", "bob" gives
            // "Main_db1_sales_bob".
            String name = datasource.getDataSourceConfigurationName();
            StringBuilder newName = new StringBuilder();
            newName.append( datasource.getDataSourceConfigurationName() ).append( "_" );
            newName.append( datasource.getHost() ).append( "_" );
            newName.append( datasource.getCatalog() ).append( "_" );
            newName.append( datasource.getUsername() );
            if( newName.length() > 80 )
            {
                newName.setLength( 80 );
            }
            String newNameS = newName.toString();

            dsNames.add( name );
            dsNewNames.add( newNameS );
        }
        return changed;
    }
}
