/*
 * Creates, opens and saves reports for the designer, both on the local filesystem and in
 * repositories reached through remote connections. A new report comes from the wizard, or from an
 * empty engine followed by the datasource dialog. A single report is opened through a shared Swing
 * JFileChooser with a thumbnail preview, and several at once through the repository-aware
 * FileChooser model. Saving goes one of three ways: an in-place local save with a backup copy that
 * is restored on failure, a direct write back to the repository the report came from, or a
 * location dialog that handles both targets. The static FILE_CHOOSER and the persisted
 * "paths"/"saveLoadPath" value are shared by every flow: the stored path picks each dialog's
 * starting folder, and each confirmed choice overwrites it.
 */
package com.inet.designer;

import com.inet.annotations.PublicApi;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorWindow;
import com.inet.designer.editor.dataview.DataViewEditor;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.dialog.DatasourceDialog;
import com.inet.designer.dialog.DialogStrings;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.remote.RemoteManager;
import com.inet.designer.remote.RemoteValue;
import com.inet.designer.reportwizard.ReportWizardDialog;
import com.inet.designer.util.DesignerConfig;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerTools;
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
import com.inet.report.Section;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.database.coredata.CoreData;
import com.inet.report.filechooser.FileChooser;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.FileLocator;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RepositoryRoot;
import com.inet.report.filechooser.model.local.LocalFileItem;
import com.inet.report.filechooser.model.local.LocalFileSystem;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.state.ChooserResult;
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
 * This class allow create a new report, load a report from a file, save a report to a file and load several reports at
 * once from the user.
 * Additionally it allow show the report wizard if user whish.
 */
@PublicApi
public class BasicDesignerDataModel extends AbstractDesignerDataModel
{

    /**
     * Shared Swing chooser, created by init() or lazily by resetFileChooser; because it is static
     * and public, every instance and caller reuse one object whose filters are replaced on each
     * getOpenFileChooser or getSaveFileChooser call.
     */
    public static JFileChooser FILE_CHOOSER;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReportWizardEnabled()
    {
        // Always true in this class, so createNewReportWithWizard only takes its non-wizard branch
        // when a subclass overrides this.
        return true;
    }

    /**
     * Creates a new report with the report wizard if it is enabled, otherwise an empty new report.
     *
     * @param parent the parent component
     * @return the new report
     * @throws ReportException if the report could not be created
     */
    public Engine createNewReportWithWizard( Component parent ) throws ReportException
    {
        // The wizard is parented to Designer.mainFrame and not to the passed component; the parent
        // is only used by the plain createNewReport fallback.
        if( isReportWizardEnabled() )
        {
            return ReportWizardDialog.showWizard( Designer.mainFrame );
        }
        else
        {
            return createNewReport( parent );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine createNewReport( Component parent ) throws ReportException
    {
        // Builds an empty engine and applies the default page layout before any section is
        // touched, so the heights set below are not overwritten by the layout step.
        Engine engine = DesignerUtils.createEmptyReport();

        EmbeddedUtils.setDefaultPageLayout( engine );

        List<Section> sections = engine.getSections();
        // Every section of type 2 gets height 400 and every other section 800, in whatever unit
        // Section.setHeight uses.
        for( int j = 0; j < sections.size(); j++ )
        {
            Section sect = sections.get( j );
            sect.setHeight( sect.getType() == 2 ? 400 : 800 );
        }

        // When the shared data model forbids database changes, the datasource step is skipped and
        // the report is returned as built so far.
        if( DesignerUtils.dataModel.isDatabaseChangeAllowed() )
        {
            try
            {
                // Requires the empty report to carry a datasource at index 0; the dialog
                // configures that first datasource in place on the engine.
                DatasourceDialog.configureDatasource( engine, engine.getDatabaseTables().getDatasource( 0 ), true );

                // The follow-up database view is only scheduled when the dialog left a
                // configuration on datasource 0, so a cancelled dialog leaves the new report
                // without it.
                if( engine.getDatabaseTables().getDatasource( 0 ).getDataSourceConfiguration() != null )
                {
                    // Deferred to the event queue so it runs after the caller has had a chance to
                    // show the returned engine, since the Runnable looks up the active design
                    // editor rather than this engine.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EditorWindow editor = ActiveEditorManager.getActiveDesignEditor( false );
                            // If no design editor is active when the Runnable runs, both the
                            // Database tab and the visual database wizard are skipped without
                            // notice.
                            if( editor != null )
                            {
                                editor.getViewTabs().showTab( LanguageMessages.getMessage( "Database" ), true );
                                openVisualDatabaseWizardDialog();
                            }
                        }
                    } );
                }
            }
            catch( Throwable ex )
            {
                // Any failure, Errors included, is shown to the user and swallowed, so the caller
                // still receives the engine, possibly without a configured datasource.
                DesignerMessages.showError( null, ex );
            }
        }

        return engine;
    }

    /**
     * Accessory for the open dialog that shows the thumbnail stored in the selected report file,
     * or a "no preview" text when there is none; it listens to its chooser for directory and
     * selection changes and caches the decoded image between paints.
     */
    private static class PreviewAccessory extends JComponent implements PropertyChangeListener
    {
        /**
         * Localized labels read once at construction and drawn on every paint.
         */
        private String noPreviewText, previewText;

        /**
         * Cached image; null means either not yet loaded or no thumbnail available, and in both
         * cases paintComponent tries to load it again.
         */
        private ImageIcon thumbnail;

        /**
         * File currently previewed, or null after a directory change or when the selection is not
         * accepted by the report file filter.
         */
        private File selectedFile;

        /**
         * @param chooser JFileChooser
         */
        public PreviewAccessory( JFileChooser chooser )
        {
            previewText = LanguageMessages.getMessage( "ChartDialog.Preview" );
            noPreviewText = LanguageMessages.getMessage( "Nopreview" );

            thumbnail = null;
            selectedFile = null;
            setPreferredSize( new Dimension( 102, 160 ) );
            // Registers on the passed chooser, which is the shared FILE_CHOOSER when created from
            // loadReportFrom.
            chooser.addPropertyChangeListener( this );
        }

        /**
         * Load a thumbnail
         */
        public void loadThumbnail()
        {
            // With no selection the cache is cleared and nothing is read; otherwise the thumbnail
            // bytes are read from the file through RFReader using its file URL and decoded into an
            // ImageIcon.
            if( selectedFile == null )
            {
                thumbnail = null;
                return;
            }

            try
            {
                RFReader reader = new RFReader( selectedFile.toURI().toURL() );
                byte[] arr = reader.getThumbnail();
                // A report without a stored thumbnail leaves the field unchanged, which is null
                // because propertyChange clears it before calling this.
                if( arr != null )
                {
                    thumbnail = new ImageIcon( arr );
                }
            }
            catch( Exception ex )
            {
                // do nothing and there will be displayed the "no preview" label
            }
        } /* loadThumbnail */

        /**
         * Check if the property has change
         *
         * @param e {@link PropertyChangeEvent}
         */
        @Override
        public void propertyChange( PropertyChangeEvent e )
        {
            // check for update of the preview
            boolean update = false;
            // Only two chooser properties trigger an update: a directory change clears the
            // selection, and a selection change keeps the new file only if reportFileFilter
            // accepts it.
            String prop = e.getPropertyName();

            // If the directory changed, don't show an image.
            if( JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals( prop ) )
            {
                selectedFile = null;
                update = true;
            }
            else if( JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals( prop ) )
            {
                selectedFile = (File)e.getNewValue();
                if( !DesignerUtils.reportFileFilter.accept( selectedFile ) )
                {
                    selectedFile = null;
                }
                update = true;
            }

            // Both cases drop the cached image; it is reloaded at once only while the accessory is
            // on screen, otherwise the next paintComponent loads it lazily.
            if( update )
            {
                thumbnail = null;
                if( isShowing() )
                {
                    loadThumbnail();
                    repaint();
                }
            }
        } /* propertyChange */

        /**
         * paintComponent
         *
         * @param g Graphics
         */
        @Override
        protected void paintComponent( Graphics g )
        {
            // Lazy load; a file without a thumbnail keeps the field null and is therefore read
            // again on each paint.
            if( thumbnail == null )
            {
                loadThumbnail();
            }
            FontMetrics fontMetrics = g.getFontMetrics();
            int width = getWidth();
            int height = getHeight();

            g.setColor( Color.BLACK );
            // The title is centred horizontally, with its baseline one line height plus one pixel
            // below the top edge.
            g.drawString( previewText, ( width - fontMetrics.stringWidth( previewText ) ) / 2,
                          fontMetrics.getHeight() + 1 );
            if( thumbnail != null )
            {
                int w = thumbnail.getIconWidth();
                int h = thumbnail.getIconHeight();
                // The image is centred and then clamped; for example a 120 pixel wide icon in the
                // 102 pixel panel gives x = 51 - 60 = -9, raised to 5, so the left edge stays
                // visible and the right side is cut.
                int x = ( ( width / 2 ) - ( w / 2 ) );
                int y = ( ( height / 2 ) - ( h / 2 ) );
                if( y < 0 )
                {
                    y = 0;
                }
                if( x < 5 )
                {
                    x = 5;
                }
                thumbnail.paintIcon( this, g, x, y );

                // The frame uses a darker shade of the look and feel's panel background when one
                // is defined; otherwise the black set for the title remains.
                Color c = UIManager.getColor( "Panel.background" );
                if( c != null )
                {
                    g.setColor( c.darker() );
                }
                g.drawRect( x, y, w, h );
            }
            else
            {
                // The y value is the text baseline, so for a 160 pixel tall panel and a 16 pixel
                // font the baseline lands at 72, slightly above the middle.
                g.drawString( noPreviewText, ( width - fontMetrics.stringWidth( noPreviewText ) ) / 2,
                              ( height - fontMetrics.getHeight() ) / 2 );
            }
        } /* paintComponent */

    } // PreviewAccessory


    /**
     * {@inheritDoc}<br>
     * Open a file chooser so the user can select the report file that will be loaded.
     */
    @Override
    public Engine loadReport( Component parent ) throws IOException, ReportException
    {
        // Passing null makes loadReportFrom start in the folder stored under saveLoadPath.
        return loadReportFrom( parent, null );
    }

    /**
     * {@inheritDoc}<br>
     * Open a file chooser so the user can select the report file that will be loaded.
     */
    @Override
    public Engine loadReportFrom( Component parent, File currentDirectory ) throws IOException, ReportException
    {
        // Open a dialog to select report file
        JFileChooser chooser = getOpenFileChooser();

        // The stored location is written as a plain absolute path by this method but as a URL
        // string by the save dialog and by the default from getUserDirUrl, so it is first tried as
        // a path and only parsed as a URL when that path is not an existing directory.
        if( currentDirectory == null )
        {
            // open the file chooser in the last open location
            String location = DesignerConfig.getValue( "paths", "saveLoadPath", DesignerUtils.getUserDirUrl().toString() );
            currentDirectory = new File( location );
            if( !currentDirectory.isDirectory() )
            {
                try
                {
                    // If URL parsing fails, the non-directory File is kept and passed to the
                    // chooser as is.
                    currentDirectory = new File( new URL( location ).toURI() );
                }
                catch( URISyntaxException | MalformedURLException e )
                {
                    // ignore
                }
            }
        }
        // Set before the accessory is attached, so the directory-change event from this call
        // reaches only listeners registered earlier.
        chooser.setCurrentDirectory( currentDirectory );

        // A new preview accessory is created for each call and replaces the previous one in the
        // shared chooser.
        chooser.setAccessory( new PreviewAccessory( chooser ) );

        if( chooser.showOpenDialog( parent ) == JFileChooser.APPROVE_OPTION )
        {
            File selectedFile = chooser.getSelectedFile();
            if( selectedFile == null )
            {
                return null;
            }

            // A typed name that does not exist is first resolved through the active SuffixFilter's
            // locateFile, then through each choosable SuffixFilter in order until the candidate
            // exists.
            FileFilter ffilter = chooser.getFileFilter();
            if( !selectedFile.exists() && ffilter instanceof SuffixFilter )
            {
                selectedFile = ( (SuffixFilter)ffilter ).locateFile( selectedFile );
            }
            FileFilter[] filters = chooser.getChoosableFileFilters();
            // The loop stops at the first candidate that exists; if none does, the last candidate
            // returned is the one that gets opened.
            for( int i = 0; i < filters.length && !selectedFile.exists(); i++ )
            {
                if( filters[i] instanceof SuffixFilter )
                {
                    selectedFile = ( (SuffixFilter)filters[i] ).locateFile( selectedFile );
                }
            }

            // The folder is remembered in the runtime user directory and persisted as a plain path
            // before opening, so both are updated even if openReport then throws.
            DesignerUtils.setUserDirUrl( selectedFile.getParentFile().toURI().toURL() );
            DesignerConfig.setValue( "paths", "saveLoadPath", selectedFile.getParentFile().getAbsolutePath() );
            Engine doc = DesignerUtils.openReport( parent, selectedFile );
            // The file enters the recent list only after openReport returned without throwing.
            EmbeddedUtils.addFileToLastOpened( selectedFile );
            return doc;
        }

        // User cancelled the effort, just return a null value, the Designer will do nothing
        return null;
    } /* loadReportFrom */

    /**
     * Save the information of a report to a java.io.File.<br>
     * Save as: Open a file chooser so the user can select the file name or location where it will be saved.<br>
     * Save: Saves the report in the current file, if the current report came from a file in the filesystem or from a
     * repository then it will try to save in that same location, if not (e.g. for {@link Engine} generated on the fly)
     * then a file chooser is still used. If the file already exist then it will be overwritten.
     *
     * @param parent {@link Component} the parent Component for any dialog used.
     * @param document {@link Engine} the report to be saved.
     * @param saveAs boolean if true then the report will ALWAYS be saved as a new file and in the location chosen by
     *            the user. If true and the user cancel the dialog no file will be modified.
     * @return boolean true if the save report was performed or false if the user cancel the save as dialog.
     * @throws IOException If an errors occurred while creating or truncating the file. From a loss of permissions to a
     *             unhandled exception while saving the document.
     * @throws ReportException if the report could not be saved
     * @see #loadReportFrom(Component, File)
     * @see com.inet.report.RDC#saveEngine(java.io.File, Engine)
     */
    @Override
    public boolean saveReport( Component parent, Engine document, boolean saveAs ) throws IOException, ReportException
    {
        // Chooses one of three routes: in-place local save, write-back to the source repository,
        // or the location dialog; the saveAs flag always forces the dialog.
        URL currentFile = document.getReportFile();

        // In-place save needs all of these: not save-as, a URL other than the bare "file:" used
        // for unsaved reports, the file protocol, the same host as a local file URL, and a target
        // that isReportFile accepts, so a deleted original also falls through to the dialog.
        if( !saveAs && !currentFile.toString().equals( "file:" ) && currentFile.getProtocol().equals( "file" )
            && currentFile.getHost().equalsIgnoreCase( new File( "." ).toURI().toURL().getHost() )
            && isReportFile( IOFunctions.getFile( currentFile ) ) )
        {
            return saveWithFormatCheck( parent, document );
        }
        else if( !saveAs && RemoteManager.isRepositoryReport( document ) )
        {

            // The "UnsavedRemote" user property marks a repository report that has never been
            // stored there, so it gets the location dialog instead of a direct write-back.
            if( document.getUserProperties() != null && document.getUserProperties().containsKey( "UnsavedRemote" ) )
            {
                return showRepositorySaveDialog( parent, document );
            }

            try
            {
                return saveToRepository( document );
            }
            catch( UnsupportedOperationException e )
            {
                // saveToRepository throws this only when no repository matches the report URL, so
                // the user picks a location instead.
                return showRepositorySaveDialog( parent, document );
            }
        }
        else
        {
            // Every save-as request, and every URL matching neither case above, goes through the
            // dialog, which handles both local and repository targets.
            return showRepositorySaveDialog( parent, document );
        }

    }

    /**
     * Saves the report back to the repository location it was loaded from.
     *
     * @param engine {@link Engine}
     * @return boolean return true if the document was successfully saved
     * @throws ReportException thrown when server cannot read the datasource
     * @throws IOException thrown when file cannot be written
     * @throws UnsupportedOperationException thrown when no repository can be resolved for the report. The calling
     *             method will handle this by prompting the user for a save location using showRepositorySaveDialog.
     */
    private boolean saveToRepository( Engine engine ) throws IOException, ReportException,
        UnsupportedOperationException
    {
        URL currentFile = engine.getReportFile();

        try
        {

            String fullUri = DesignerTools.decodeUrl( currentFile );
            // remove everything up to and including repository (the connector domain)
            fullUri = fullUri.substring( fullUri.indexOf( "/repository" ) + "/repository".length() );

            // When datasources are saved with the report, one datasource lacking a configuration
            // makes RemoteManager supply a copy of the whole engine, which is then serialised
            // instead; the break ensures only one copy is made.
            if( engine.getReportProperties().isSaveDatasource() )
            {
                // use a copy from the remote manager if a datasource has no configuration
                DatabaseTables tables = engine.getDatabaseTables();
                for( int i = 0; i < tables.getDatasourceCount(); i++ )
                {
                    if( tables.getDatasource( i ).getDataSourceConfiguration() == null )
                    {
                        // The reassigned local engine is what gets serialised and reported on,
                        // while the caller's document object stays unchanged.
                        engine = RemoteManager.getInstance().create( engine ).getEngine( true );
                        break;
                    }
                }
            }
            // Serialised fully into memory first, so the repository receives the complete bytes in
            // a single save call.
            FastByteArrayOutputStream fbaos = new FastByteArrayOutputStream();
            RDC.saveEngine( fbaos, engine );

            // Load exceptions are passed to the error reporter one by one but do not stop the
            // save.
            if( engine.getLoadExceptions() != null )
            {
                for( Exception e : engine.getLoadExceptions() )
                {
                    Designer.getErrorReporter().reportError( e, engine );
                }

            }
            // resolve the repository from the current document and save it
            Repository repository = RemoteConnections.findRepository( currentFile );
            // This exception is rethrown by the catch below so saveReport can fall back to the
            // location dialog; every other failure is shown here and turns into false.
            if( repository == null )
            {
                throw new UnsupportedOperationException();
            }
            // the repository must support version 20
            if( !repository.supportsVersion( 20 ) )
            {
                // An older server fails here with a localized message, which the general catch
                // shows before returning false.
                throw new IllegalStateException( LanguageMessages.getMessage( "SetRepositoryLocation.oldServerVersion" ) );
            }

            // A false result from the repository is also turned into an exception, so the user
            // sees a message instead of a silent failure.
            if( !repository.save( fullUri, fbaos.toByteArray() ) )
            {
                throw new IllegalStateException( "Could not save for unknown reasons!" );
            }

            // add report to last opened files again
            DesignerUtils.addUrlToLastOpened( currentFile );
            return true;
        }
        catch( UnsupportedOperationException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            DesignerMessages.showError( null, e );
        }
        return false;

    }

    /**
     * Saves the report into the given repository file item without prompting for a location.
     *
     * @param engine {@link Engine}
     * @param fileItem {@link FileItem}
     * @return boolean return true if the document was successfully saved
     * @throws ReportException thrown when server cannot read the datasource
     * @throws IOException thrown when file cannot be written
     */
    private boolean saveToRepositoryFile(Engine engine, FileItem fileItem) throws IOException, ReportException {

            // Writes the report by creating a file with the item's name inside its parent folder,
            // and counts as successful only if the returned item is non-null and exists; all
            // failures are shown and give false, so the declared exceptions do not escape from
            // inside the try.
            try {
                FastByteArrayOutputStream fbaos = new FastByteArrayOutputStream();
                RDC.saveEngine(fbaos, engine);

                if(engine.getLoadExceptions() != null) {
                    for (Exception e : engine.getLoadExceptions()) {
                        Designer.getErrorReporter().reportError(e, engine);
                    }
                }

                // The target is addressed through its parent folder, so the item itself need not
                // exist yet.
                Folder folder = fileItem.getParent();

                if(folder.getRepository().supportsVersion(20)) {
                   // The serialised bytes are handed over as a stream; the name is taken unchanged
                   // from the chosen item.
                   FileItem fi = folder.createFile(fileItem.getName(), new ByteArrayInputStream(fbaos.toByteArray()));
                   return fi != null && fi.exists();
                }
                else {
                    throw new IllegalStateException(LanguageMessages.getMessage("SetRepositoryLocation.oldServerVersion"));

                }
            }
            catch (Exception e) {
                DesignerMessages.showError(null, e);
            }

            return false;
    }

    /**
     * Show the save dialog for selecting the save location of a repository file.
     *
     * @param component {@link Component}
     * @param reportEngine {@link Engine}
     * @return true if the file was saved, otherwise false.
     * @throws ReportException if the report could not be saved
     */
    private boolean showRepositorySaveDialog( Component component, final Engine reportEngine ) throws ReportException
    {
        // display the file chooser, allow choosing an existing file or a new folder.
        FileChooser fileChooserModel = null;
        try
        {
            // The chooser model is prepared inside LockPane.callAndWait, which lets the callback
            // post progress messages; cancelling surfaces as CancellationException and returns
            // false without a message.
            fileChooserModel = (FileChooser)LockPane.callAndWait( component, new AsyncCallback<FileChooser, Void>()
            {
                @Override
                public FileChooser call() throws Exception
                {

                    FileChooser model = new FileChooser();
                    RepositoryRoot[] repos = RemoteConnections.getRepositoryRoots();
                    for( RepositoryRoot repo : repos )
                    {
                        model.addRepositoryRoot( repo );
                    }

                    // The suggested name is the URL's file part plus any fragment, URL-decoded,
                    // with the report extension ensured and reduced to the last path segment; for
                    // example "file:/home/u/a%20b" becomes "a b" plus the extension.
                    URL url = reportEngine.getReportFile();

                    String filename = url.getFile();
                    String ref = url.getRef();
                    if( ref != null && ref.length() > 0 )
                    {
                        filename += '#' + ref;
                    }
                    // clear suffix
                    filename = DesignerTools.urlDecode( filename );
                    String ext = DesignerTools.getReportFileExtension();
                    // An empty file part, as for the bare "file:" URL, uses the report title plus
                    // extension with characters unusable in file names swapped; for example the
                    // title Q1/Q2: "Sales" becomes Q1_Q2; 'Sales' before the extension.
                    if( filename == null || filename.length() == 0 )
                    {
                        filename = ( reportEngine.getReportTitle() + ext ).trim().replace( '\\', '_' ).replace( '/',
                                                                                                                '_' )
                            .replace( ':', ';' ).replace( '*', 'x' ).replace( '?', '!' ).replace( '\"', '\'' )
                            .replace( '<', '(' ).replace( '>', ')' ).replace( '|', 'I' );
                    }
                    else
                    {
                        // Names already ending in the report extension or ".dataview" keep their
                        // suffix; the name is lower-cased for the test but the extension is
                        // compared as returned.
                        if( !filename.toLowerCase().endsWith( ext ) && !filename.toLowerCase().endsWith( ".dataview" ) )
                        {
                            // force to use this filter for the title
                            filename += ext;
                        }
                    }
                    int separatorIndex = filename.lastIndexOf( '/' );
                    // The cut only happens when something follows the last slash, so a name ending
                    // in a slash is kept whole.
                    if( separatorIndex != -1 && ( separatorIndex + 1 ) < filename.length() )
                    {
                        filename = filename.substring( separatorIndex + 1 );
                    }

                    model.setFileName( filename );
                    URL url2 = null;

                    // resolve the folder the document was opened from
                    FileItem fileItem = RemoteConnections.findFileItem( reportEngine.getReportFile() );

                    // Starting folder priority: the parent of the item the report was opened from,
                    // then local fallbacks for unsaved local reports, then the connector URL, and
                    // last the stored saveLoadPath.
                    if( fileItem != null )
                    {
                        Folder folder = fileItem.getParent();
                        if( folder != null )
                        {
                            try
                            {
                                // A folder's full path may be a URL or a plain filesystem path, so
                                // URL parsing is tried first and a File conversion second.
                                url2 = new URL( folder.getFullPath() );
                            }
                            catch( MalformedURLException e )
                            {
                                try
                                {
                                    url2 = new File( folder.getFullPath() ).toURI().toURL();
                                }
                                catch( MalformedURLException e1 )
                                {
                                    // ignore
                                }
                            }
                        }
                    }

                    if( url2 == null )
                    {
                        if( "file:".equals( reportEngine.getReportFile().toString() ) )
                        {
                            // new report
                            boolean isReportNew = false;
                            // A RemoteValue under "ConnectorURLString" means the report belongs to
                            // a remote connection, so the local fallbacks are skipped and the
                            // connector URL is used further down.
                            isReportNew = reportEngine.getMetaProperties()
                                .get( "ConnectorURLString" ) instanceof RemoteValue;
                            if( !isReportNew )
                            {
                                ArrayList<String> list = DesignerUtils.getLastOpened();

                                File lastFile = null;
                                if( list != null && list.size() > 0 )
                                {
                                    // The recent list is walked from its last entry backwards,
                                    // skipping entries that start with "http", and the first one
                                    // with an existing ancestor folder wins.
                                    lastLoop: for( int x = list.size() - 1; x >= 0; x-- )
                                    {
                                        String lastPath = list.get( x );
                                        if( lastPath != null && !lastPath.toLowerCase().startsWith( "http" ) )
                                        {
                                            try
                                            {
                                                lastFile = new File( new URL( lastPath ).toURI() );
                                            }
                                            catch( MalformedURLException ex )
                                            {
                                                lastFile = new File( lastPath );
                                            }
                                            lastFile = lastFile.getParentFile();
                                            // Climbs until a folder exists; for example
                                            // "/home/u/old/x.rpt" with "old" deleted ends at
                                            // "/home/u".
                                            while( lastFile != null && !lastFile.exists() )
                                            {
                                                lastFile = lastFile.getParentFile();
                                            }
                                            if( lastFile != null )
                                            {
                                                try
                                                {
                                                    url2 = lastFile.toURI().toURL();
                                                    break lastLoop;
                                                }
                                                catch( IOException e2 )
                                                {
                                                    // try the next entry
                                                }
                                            }
                                        }
                                    }
                                }

                                if( url2 == null )
                                {
                                    List<File> roots = new ArrayList<>();
                                    File fxprofile = LocalFileSystem.getDefaultFolder();
                                    if( fxprofile != null && fxprofile.exists() )
                                    {
                                        roots.add( fxprofile );
                                    }
                                    String userhome = System.getProperty( "user.home" );
                                    if( userhome != null )
                                    {
                                        roots.add( new File( userhome ) );
                                    }
                                    File[] filesystemRoots = File.listRoots();
                                    if( filesystemRoots.length > 0 )
                                    {
                                        roots.add( filesystemRoots[0] );
                                    }

                                    // The first existing root wins, in the order default folder,
                                    // user home, first filesystem root; the break also applies
                                    // when URL conversion failed, leaving the last fallback to
                                    // saveLoadPath.
                                    for( int i = 0; i < roots.size(); i++ )
                                    {
                                        File root = roots.get( i );
                                        if( root.exists() )
                                        {
                                            try
                                            {
                                                url2 = root.toURI().toURL();
                                            }
                                            catch( IOException e )
                                            {
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if( url2 == null )
                    {
                        Object value = reportEngine.getMetaProperties().get( "ConnectorURLString" );
                        if( value instanceof RemoteValue )
                        {
                            String urlString = ( (RemoteValue)value ).getUrlString();
                            try
                            {
                                url2 = new URL( urlString );
                            }
                            catch( MalformedURLException e )
                            {
                                // ignore
                            }
                        }
                    }
                    // Final fallback, parsed the same two ways as in loadReportsFrom so both path
                    // and URL forms of the stored value work.
                    if( url2 == null )
                    {
                        // set to the last path
                        String location = DesignerConfig.getValue( "paths", "saveLoadPath",
                                                                              DesignerUtils.getUserDirUrl().toString() );
                        try
                        {
                            url2 = new URL( location );
                        }
                        catch( MalformedURLException e )
                        {
                            try
                            {
                                url2 = new File( location ).toURI().toURL();
                            }
                            catch( MalformedURLException e1 )
                            {
                                // ignore
                            }
                        }
                    }

                    if( url2 != null )
                    {
                        // The progress message shows the location while FileLocator resolves the
                        // URL against all repository roots; the result must be a Folder for the
                        // cast to hold.
                        setMessage( LanguageMessages.format( "FileActions.OpeningLocation", url2.toString() ) );
                        model.setCurrentFolder( (Folder)FileLocator.resolve( RemoteConnections
                            .getRepositoryRoots(), url2, false ) );
                    }

                    model.setParentComponent( Designer.mainFrame );

                    DesignerEditor activeEditor = Designer.mainFrame.getEditorPane().getActiveEditor();

                    // With an active data view editor the data view filter is added first,
                    // otherwise the report filter; with no active editor no filters are added at
                    // all.
                    if( activeEditor != null )
                    {
                        if( activeEditor instanceof DataViewEditor )
                        {
                            model.addFileFilter( DesignerUtils.dataViewFileFilter );
                            model.addFileFilter( DesignerUtils.reportFileFilter );
                        }
                        else
                        {
                            model.addFileFilter( DesignerUtils.reportFileFilter );
                            model.addFileFilter( DesignerUtils.dataViewFileFilter );
                        }
                    }
                    return model;
                }
            } );
        }
        catch( Exception e )
        {
            // A user cancel returns false quietly; any other failure while preparing the model is
            // shown before returning false.
            if( e instanceof CancellationException )
            {
                // ignore
                return false;
            }
            DesignerMessages.showError( null, e );
            return false;
        }

        // The chooser model is reused for saving, so only the approve button text changes.
        fileChooserModel.setApproveButtonText( DialogStrings.getString( DialogStrings.SAVE ) );

        // check to see if the document previously was saved to a repository
        Repository previousRepository = null;
        try
        {
            // The repository is captured before the dialog so it can be compared with the one in
            // effect after the save; IllegalStateException means none.
            previousRepository = RemoteManager.getInstance().getRepository( reportEngine );
        }
        catch( IllegalStateException ex )
        {
            // The report was never saved to a Repository
        }

        // Only a result state of 1 continues to the save; any other state returns false without
        // touching the report.
        ChooserResult model = fileChooserModel.showSaveDialog();

        // store the location user chose. save a new property
        // to get the user to the directory the chose last

        if( model.getState() == 1 )
        {
            // The chosen folder becomes the runtime user directory, local folders as file paths
            // and others parsed as URLs.
            final Folder folderSelected = model.getSelectedFolder();

            try
            {
                if( folderSelected instanceof LocalFolder )
                {
                    LocalFolder fileSystemFolder = (LocalFolder)folderSelected;

                    DesignerUtils.setUserDirUrl( new File( fileSystemFolder.getFullPath() ).toURI().toURL() );
                }
                else
                {
                    DesignerUtils.setUserDirUrl( new URL( folderSelected.getFullPath() ) );
                }
            }
            catch( MalformedURLException e )
            {
                // ignore
            }

            FileItem[] selectedFiles = model.getSelectedFiles();
            if( selectedFiles != null && selectedFiles.length > 0 )
            {

                // Only the first selected item is saved; further selections are ignored.
                FileItem fi = selectedFiles[0];

                if( DesignerTools.debugMode )
                {
                    DesignerLog.debug( "You chose to save this file: " + fi.getName() );
                }

                String strUrl = fi.getFullPath();

                String urlFromOpened = reportEngine.getReportFile().toString();
                String urlTitle = reportEngine.getSummaryInfo().getReportTitle();

                if( urlTitle == null )
                {
                    urlTitle = "";
                }

                // Renames the title only for placeholder names: an unsaved report titled like
                // "Report12", or a URL ending in "/" + title + ".rpt"; for example title "Report3"
                // saved as "Sales.rpt" becomes "Sales", while a name without a dot after the first
                // character keeps the title.
                if( ( urlFromOpened.equals( "file:" ) && urlTitle.matches( "Report\\d+" ) )
                    || urlFromOpened.endsWith( '/' + urlTitle + ".rpt" ) )
                { // Some new Reports have a random report file name based on filesystem location and or time.
                  // Change report title when converting random files to real save files.
                    String title = fi.getName();
                    int pos = title.lastIndexOf( '.' );
                    if( pos > 0 )
                    {
                        String newTitle = title.substring( 0, pos );
                        reportEngine.getSummaryInfo().setReportTitle( newTitle );
                    }
                }

                URL newUrl = null;

                // A local target drops the connector link first, is written through
                // saveEngineToFile with its backup and restore, and wraps any IOException in
                // IllegalStateException, which then leaves this method.
                if( fi instanceof LocalFileItem )
                {
                    LocalFileItem localfileitem = (LocalFileItem)fi;
                    try
                    {
                        reportEngine.getMetaProperties().remove( "ConnectorURLString" );
                        File file = new File( localfileitem.getFullPath() );
                        saveEngineToFile( file, reportEngine );
                        newUrl = file.toURI().toURL();
                    }
                    catch( IOException e )
                    {
                        throw new IllegalStateException( e );
                    }

                }
                else
                {
                    // Repository targets are written with saveToRepositoryFile; a false result has
                    // already shown its error and returns before the report is relocated.
                    try
                    {
                        // When saving fails, an error has already been shown and the report is
                        // not relocated.
                        if( !saveToRepositoryFile( reportEngine, fi ) )
                        {
                            return false;
                        }
                    }
                    catch( IOException e )
                    {
                        ReportExceptionFactory.createReportExceptionWithCause( e );
                    }

                    // The full path is normalised into a URL first and, if that fails, treated as
                    // a local file path.
                    try
                    {
                        newUrl = new URL( DesignerTools.toNormalizedUri( strUrl ) );
                    }
                    catch( Exception e )
                    {
                        try
                        {
                            newUrl = new File( strUrl ).toURI().toURL();
                        }
                        catch( MalformedURLException e1 )
                        {
                            // ignore
                        }
                    }
                }

                // Relocation, file-item registration and the recent-list entry all happen only
                // when a URL could be built, keeping the three consistent.
                if( newUrl != null )
                {
                    reportEngine.relocateFile( newUrl );
                    RemoteConnections.registerFileItem( newUrl, fi );
                    DesignerUtils.addUrlToLastOpened( newUrl );

                }

                // The chosen folder is persisted as a URL string, which loadReportFrom and
                // loadReportsFrom both know how to parse back.
                String nfileStr = folderSelected.getFullPath();
                URL nfileUrl = null;
                try
                {
                    nfileUrl = new URL( nfileStr );
                }
                catch( MalformedURLException e )
                {
                    try
                    {
                        nfileUrl = new File( nfileStr ).toURI().toURL();
                    }
                    catch( MalformedURLException e1 )
                    {
                        // ignore
                    }
                }
                if( nfileUrl != null )
                {
                    DesignerConfig.setValue( "paths", "saveLoadPath", nfileUrl.toString() );
                }

                // Clearing the marker makes the next plain save of a repository report use
                // saveToRepository instead of this dialog.
                if( reportEngine.getUserProperties() != null )
                {
                    reportEngine.getUserProperties().remove( "UnsavedRemote" );
                }
                //
                // Since the File->Save or File->SaveAs still functions off the same model, see if we changed the
                // repository
                Repository currentRepository = null;
                try
                {
                    currentRepository = RemoteManager.getInstance().getRepository( reportEngine );
                }
                catch( IllegalStateException ex )
                {
                    // The report was never saved to a Repository
                }

                // onRepositoryChanged runs when a previous repository is replaced by none or by
                // one with another id, and when there was none before and there is still none;
                // moving from no repository to one does not trigger it.
                if( previousRepository != null )
                {
                    // the user has now chosen a folder that is not from the same repository

                    if( currentRepository == null || !currentRepository.getId().equals( previousRepository.getId() ) )
                    {
                        RemoteManager.onRepositoryChanged( reportEngine );
                    }
                }
                else
                {
                    if( currentRepository == null )
                    {
                        // the local doc didn't come from a repository as there was none previously
                        RemoteManager.onRepositoryChanged( reportEngine );
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Check if the file contains a report.
     *
     * @param currentFile file to check
     * @return <code>true</code> if the file contains a report, <code>false</code> otherwise
     */
    private static boolean isReportFile( File currentFile )
    {
        // A missing path is never a report and any existing plain file always is; a directory
        // counts only if every subdirectory is hidden (leading dot), META-INF, Thumbnails,
        // Pictures, Resources or starts with "Sub_".
        if( !currentFile.exists() )
        {
            return false;
        }

        if( !currentFile.isDirectory() )
        {
            return true;
        }
        // all files must be saved directly under the cr report folder
        File[] listFiles = currentFile.listFiles();
        // Plain files inside the folder are not checked; for example a folder holding "Sub_1" and
        // ".git" passes, while one holding "images" does not.
        for( File file : listFiles )
        {
            if( file.isDirectory() )
            {
                String name = file.getName();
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
     * Saves with a backup: an existing report at the target is first copied to a temp entry in the
     * same folder, the engine is then written over the target, and on failure the backup is copied
     * back; the temp entry is removed in every case.
     */
    private static void saveEngineToFile( File file, Engine engine ) throws ReportException, IOException
    {
        // Created in the target's own folder, so the backup stays on the same filesystem as the
        // original.
        File tempFile = File.createTempFile( "temp", ".tmp.rpt", file.getParentFile() );
        boolean saveFailed = false;

        boolean deleteBackup = isReportFile( file );
        try
        {
            // Rebuilt from its URI, giving an absolute File for the same target.
            File reportFile = new File( file.toURI() );
            if( deleteBackup )
            {
                // For folder reports the empty temp file is deleted first so copyDirectory can
                // create a directory under the same name.
                if( file.isDirectory() )
                {
                    tempFile.delete();
                    IOFunctions.copyDirectory( file, tempFile );
                }
                else
                {
                    IOFunctions.copy( file, tempFile );
                }
            }
            try
            {
                RDC.saveEngine( reportFile, engine );

                if( engine.getLoadExceptions() != null )
                {
                    for( Exception e : engine.getLoadExceptions() )
                    {
                        // Load exceptions are reported against the active editor's engine, and not
                        // reported at all when no editor is active.
                        DesignerEditor activeEditor = Designer.mainFrame.getEditorPane().getActiveEditor();
                        if( activeEditor != null )
                        {
                            Designer.getErrorReporter().reportError( e, activeEditor.getEngine() );
                        }
                    }
                }
                // The backup is only passed on when one was made; otherwise null tells the callee
                // there was no previous report.
                CoreData.onEngineSavedInDesigner( engine, deleteBackup ? tempFile : null, reportFile );
            }
            catch( Throwable t )
            {// save original report on unexpected errors
                // Marks the failure so the finally block restores the backup, then rethrows
                // runtime and report exceptions unchanged and wraps every other Throwable in
                // IllegalStateException.
                saveFailed = true;
                if( t instanceof RuntimeException )
                {
                    throw (RuntimeException)t;
                }
                else if( t instanceof ReportException )
                {
                    throw (ReportException)t;
                }
                else
                {
                    throw new IllegalStateException( t );
                }
            }
        }
        finally
        {
            // The original is only restored when a backup existed and the save threw; a successful
            // save just discards the backup.
            if( deleteBackup && saveFailed )
            {
                // restore original report
                if( file.isDirectory() )
                {
                    IOFunctions.deleteDir( file );
                    tempFile.renameTo( file );
                }
                IOFunctions.copy( tempFile, file );
            }
            IOFunctions.deleteDir( tempFile );
        }
    }

    /**
     * Creates the shared chooser on first use and removes every choosable filter, the look and
     * feel's accept-all filter included, so callers start from an empty filter list.
     */
    private static JFileChooser resetFileChooser()
    {
        if( FILE_CHOOSER == null )
        {
            FILE_CHOOSER = new JFileChooser();
        }
        // The filters are read into an array first, so removing them one by one inside the loop
        // does not skip any.
        FileFilter[] filters = FILE_CHOOSER.getChoosableFileFilters();
        for( int i = 0; i < filters.length; i++ )
        {
            FILE_CHOOSER.removeChoosableFileFilter( filters[i] );
        }
        return FILE_CHOOSER;
    }

    /**
     * Returns the shared file chooser prepared for opening reports.
     *
     * @return the file chooser
     */
    public JFileChooser getOpenFileChooser()
    {
        // Open mode offers exactly the report and data view filters, with the report filter
        // active.
        JFileChooser chooser = resetFileChooser();
        chooser.addChoosableFileFilter( DesignerUtils.reportFileFilter );
        chooser.addChoosableFileFilter( DesignerUtils.dataViewFileFilter );
        chooser.setFileFilter( DesignerUtils.reportFileFilter );
        return chooser;
    }

    /**
     * Returns the shared file chooser prepared for saving reports.
     *
     * @param selectedFile the preselected file
     * @return the file chooser
     */
    public JFileChooser getSaveFileChooser( File selectedFile )
    {
        // Save mode offers the same two filters and preselects the given file but sets no active
        // filter explicitly.
        JFileChooser chooser = resetFileChooser();
        chooser.addChoosableFileFilter( DesignerUtils.reportFileFilter );
        chooser.addChoosableFileFilter( DesignerUtils.dataViewFileFilter );
        chooser.setSelectedFile( selectedFile );
        return chooser;
    }

    /**
     * JOptionPane wraps long message strings at the count returned by
     * getMaxCharactersPerLineCount; both confirmation dialogs here use 60 characters per line.
     */
    static class WrappingOptionPane extends JOptionPane
    {
        WrappingOptionPane( Object message, int messageType, int optionType )
        {
            super( message, messageType, optionType );
        }

        @Override
        public int getMaxCharactersPerLineCount()
        {
            return 60;
        }

    }

    /**
     * Saves the report into its current file after asking the user about an old format or changed datasources.
     *
     * @param parent the parent component for dialogs
     * @param document the report to save
     * @return true if the report was saved
     * @throws IOException if the file could not be written
     * @throws ReportException if the report could not be saved
     */
    private static boolean saveWithFormatCheck( Component parent, Engine document ) throws IOException, ReportException
    {
        // A true answer from confirmOldDatasources means the user declined the datasource notice,
        // so nothing is written.
        if( confirmOldDatasources( parent, document ) )
        {
            return false;
        }
        URL currentFile = document.getReportFile();
        // A report not in CC format, or in CC format with XML major version at most 8, triggers
        // the question; for example CC format with major version 9 is saved without any prompt.
        boolean hasTemplate = !document.getReportProperties().isCCFormat();
        boolean isRpt12 = document.getReportProperties().isCCFormat()
            && document.getReportProperties().getXMLMajorVersion() <= 8;

        if( hasTemplate || isRpt12 )
        {
            String msg;
            if( hasTemplate )
            {
                msg = LanguageMessages.getMessage( "FileActions.Template_as_RPT" );
            }
            else
            {
                msg = LanguageMessages.format( "FileActions.Template_as_RPT_from_XML",
                                                                 DesignerTools.getVersionString() );
            }

            JOptionPane pane = new WrappingOptionPane( msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION );
            JDialog dialog = pane.createDialog( parent, LanguageMessages.getMessage( "FileActions.Save_As_" ) );
            dialog.setVisible( true );

            Integer v = (Integer)pane.getValue();
            // Closing the dialog leaves a null value, which is treated the same as Cancel.
            int result = v != null ? v.intValue() : JOptionPane.CANCEL_OPTION;

            switch( result )
            {
                // Yes goes back through the shared data model with saveAs true, which always
                // reaches the location dialog, so this does not loop back here.
                case JOptionPane.YES_OPTION:
                    // then save report as a new .rpt file :
                    return DesignerUtils.dataModel.saveReport( parent, document, true );

                // No breaks out of the switch and overwrites the current file below.
                case JOptionPane.NO_OPTION:
                    // save over the same template file
                    break;

                case JOptionPane.CANCEL_OPTION:
                    return false;

                case JOptionPane.CLOSED_OPTION: // closed the frame
                default:
                    return false;
            }
        }
        // The report URL is turned back into a File and saved with backup; only then is the file
        // added to the recent list.
        File file = IOFunctions.getFile( currentFile );
        saveEngineToFile( file, document );
        DesignerUtils.addFileToLastOpened( file );
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine[] loadReportsFrom( Component parent, final URL initialURL ) throws IOException, ReportException
    {
        // The chooser model is prepared inside LockPane.callAndWait, as in the save dialog; a
        // cancel returns null quietly and other errors are shown before returning null.
        FileChooser model;
        try
        {
            model = (FileChooser)LockPane.callAndWait( parent, new AsyncCallback<FileChooser, Void>()
            {
                @Override
                public FileChooser call() throws Exception
                {
                    FileChooser model = new FileChooser();
                    RepositoryRoot[] repos = RemoteConnections.getRepositoryRoots();
                    for( RepositoryRoot repo : repos )
                    {
                        model.addRepositoryRoot( repo );
                    }
                    URL url = initialURL;
                    // Without an initial URL, the stored saveLoadPath is tried as a URL first and
                    // then as a file path.
                    if( url == null )
                    {
                        // set to the last path
                        String location = DesignerConfig.getValue( "paths", "saveLoadPath",
                                                                              DesignerUtils.getUserDirUrl().toString() );
                        try
                        {
                            url = new URL( location );
                        }
                        catch( MalformedURLException e )
                        {
                            try
                            {
                                url = new File( location ).toURI().toURL();
                            }
                            catch( MalformedURLException e1 )
                            {
                                // ignore
                            }
                        }
                    }

                    if( url != null )
                    {
                        // preselect the saved path
                        setMessage( LanguageMessages.format( "FileActions.OpeningLocation", url.toString() ) );
                        model.setCurrentFolder( (Folder)FileLocator.resolve( RemoteConnections
                            .getRepositoryRoots(), url, false ) );
                    }

                    model.setParentComponent( Designer.mainFrame );

                    model.addFileFilter( DesignerUtils.reportFileFilter );
                    model.addFileFilter( DesignerUtils.dataViewFileFilter );

                    return model;
                }
            } );
        }
        catch( Exception e )
        {
            if( e instanceof CancellationException )
            {
                // ignore
                return null;
            }
            DesignerMessages.showError( null, e );
            return null;
        }

        ChooserResult nmodel = model.showOpenDialog();
        // Only a result state of 1 proceeds; otherwise the method ends with null.
        if( nmodel.getState() == 1 )
        {
            Folder folderSelected = nmodel.getSelectedFolder();
            FileItem[] selectedFiles = nmodel.getSelectedFiles();

            // The selected folder is stored both as the runtime user directory and persistently,
            // as a plain path for local folders and as the folder's full path for others.
            if( folderSelected instanceof LocalFolder )
            {
                LocalFolder fileSystemFolder = (LocalFolder)folderSelected;

                DesignerUtils.setUserDirUrl( new File( fileSystemFolder.getFullPath() ).toURI().toURL() );
                DesignerConfig.setValue( "paths", "saveLoadPath", folderSelected.getFullPath() );
            }
            else if( folderSelected != null )
            {
                DesignerUtils.setUserDirUrl( new URL( folderSelected.getFullPath() ) );
                DesignerConfig.setValue( "paths", "saveLoadPath", folderSelected.getFullPath() );
            }

            if( selectedFiles != null && selectedFiles.length > 0 )
            {
                // A final copy is needed because the anonymous callback below reads the selection.
                final FileItem[] selectedFinalFiles = selectedFiles;
                try
                {
                    Engine[] engines = (Engine[])LockPane.callAndWait( parent,
                                                                       new AsyncCallback<Engine[], Integer>()
                    {
                        @Override
                        public Engine[] call() throws Exception
                        {
                            DefaultBoundedRangeModel progressSupport = null;
                            // A determinate progress bar only appears for more than one file; its
                            // maximum is the file count and the finally block advances it once per
                            // file, whether the file opened, was skipped or failed.
                            if( selectedFinalFiles.length > 1 )
                            {
                                setType( AsyncWorker.Type.DETERMINATE );
                                progressSupport = new DefaultBoundedRangeModel();
                                progressSupport.setMaximum(0);
                                progressSupport.setMaximum(selectedFinalFiles.length);
                                progressSupport.setValue(0);
                                setProgressModel( progressSupport );
                            }
                            List<Engine> engines = new ArrayList<>();
                            for( FileItem fi : selectedFinalFiles )
                            {
                                try
                                {
                                    setMessage( LanguageMessages.format(
                                                                                          "FileActions.OpeningFile",
                                                                                          fi.getDisplayName() ) );
                                    // A null result skips the file: no engine is added and no file
                                    // item is registered, but progress still advances.
                                    Engine doc = DesignerUtils.openChosenFile( parent, fi );
                                    if( doc == null )
                                    {
                                        continue;
                                    }
                                    engines.add( doc );
                                    String strUrl = fi.getFullPath();
                                    URL newUrl = null;
                                    try
                                    {
                                        // The item's full path is registered under its URL, or
                                        // under a file URL if it is a plain path, so later saves
                                        // can map the report back to this item.
                                        newUrl = new URL( strUrl );
                                    }
                                    catch( MalformedURLException e )
                                    {
                                        try
                                        {
                                            newUrl = new File( strUrl ).toURI().toURL();
                                        }
                                        catch( MalformedURLException e1 )
                                        {
                                            // ignore
                                        }
                                    }
                                    if( newUrl != null )
                                    {
                                        RemoteConnections.registerFileItem( newUrl, fi );
                                    }
                                }
                                catch( Exception e )
                                {
                                    // A missing report reader on a remote instance is only logged
                                    // and the file skipped; every other error is shown, and in all
                                    // cases the loop goes on with the next file.
                                    if( e instanceof HasErrorCode )
                                    {
                                        if( ( (HasErrorCode)e )
                                            .getErrorCode() == ReportErrorCode.ReportReaderNotFound.getErrorCodeNumber() )
                                        {
                                            if( DesignerUtils.isRemoteInstance() )
                                            {
                                                DesignerMessages.logError(
                                                                                        LanguageMessages
                                                                                            .getMessage( "RemoteDesigner.noCRReports" ) );
                                                continue;
                                            }
                                        }
                                        DesignerMessages.showError( null, e );
                                    }
                                    else
                                    {
                                        DesignerMessages.showError( null, e );
                                    }
                                }
                                finally
                                {
                                    if( progressSupport != null )
                                    {
                                        progressSupport.setValue(progressSupport.getValue() + 1);
                                    }
                                }
                            }
                            // Holds only the files that opened; it may be empty, while null is
                            // returned only on cancel, no selection or a failure of the whole
                            // callback.
                            return engines.toArray( new Engine[engines.size()] );
                        }
                    } );
                    return engines;
                }
                catch( Exception e )
                {
                    // A failure of the loading callback as a whole is shown and the method falls
                    // through to null.
                    DesignerMessages.showError( null, e );
                }
            }
        }
        return null;
    }

    /**
     * Create a new file data model for the designer.
     *
     * @return DesignerDataModel new file model for the designer.
     */
    public static DesignerDataModel create()
    {
        // Returns a fresh instance; all instances still share the static FILE_CHOOSER.
        return new BasicDesignerDataModel();
    }

    /**
     * Init the static filechooser.
     */
    static void init()
    {
        // Pre-creates the shared chooser and initializes a FileChooser model ahead of first use;
        // any failure is ignored and resetFileChooser then creates the chooser lazily.
        try
        {
            FILE_CHOOSER = new JFileChooser();
            // initialize the file chooser model in advance
            new FileChooser().initialize();
        }
        catch( Exception e )
        {
            // ignore
        }
    }

    /**
     * Returns true when the save should be cancelled: the main report and each subreport are
     * checked, and if any datasource changed, a yes/no dialog lists the old and new names
     * comma-separated; only Yes lets the save go on.
     */
    private static boolean confirmOldDatasources( Component parent, Engine document ) throws ReportException
    {
        ArrayList<String> namesOld = new ArrayList<>();
        ArrayList<String> namesNew = new ArrayList<>();
        boolean changed = false;

        // Both name lists are shared across the main report and all subreports, so the dialog
        // shows every collected pair at once.
        if( collectOldDatasources( document, namesOld, namesNew ) )
        {
            changed = true;
        }
        for( int i = 0; i < document.getSubReportCount(); i++ )
        {
            if( collectOldDatasources( document.getSubReport( i ), namesOld, namesNew ) )
            {
                changed = true;
            }
        }

        if( changed )
        {
            StringBuilder oldNames = new StringBuilder();
            for( int i = 0; i < namesOld.size(); i++ )
            {
                if( i != 0 )
                {
                    oldNames.append( ',' );
                }
                oldNames.append( namesOld.get( i ) );
            }
            StringBuilder newNames = new StringBuilder();
            for( int i = 0; i < namesNew.size(); i++ )
            {
                if( i != 0 )
                {
                    newNames.append( ',' );
                }
                newNames.append( namesNew.get( i ) );
            }

            String msg = LanguageMessages.format( "FileActions.oldDatasource.message", oldNames.toString(),
                                                                   newNames.toString() );

            JOptionPane pane = new WrappingOptionPane( msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION );
            JDialog dialog = pane.createDialog( parent, LanguageMessages
                .getMessage( "FileActions.oldDatasource.title" ) );
            dialog.setVisible( true );

            Integer v = (Integer)pane.getValue();
            int result = v != null ? v.intValue() : JOptionPane.CANCEL_OPTION;

            switch( result )
            {
                case JOptionPane.YES_OPTION:
                    return false;
                default:
                    return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first changed datasource of a report, so each report adds at most one name
     * pair; for example two changed datasources in the main report plus one in a subreport give
     * two pairs.
     */
    private static boolean collectOldDatasources( Engine doc, ArrayList<String> namesOld, ArrayList<String> namesNew )
            throws ReportException
    {
        DatabaseTables tables = doc.getDatabaseTables();
        for( int i = 0; i < tables.getDatasourceCount(); i++ )
        {
            if( collectChangedDatasource( tables.getDatasource( i ), namesOld, namesNew ) )
            {
                return true;
            }
        }
        return false;
    }

    private static boolean collectChangedDatasource( Datasource oldConnection, ArrayList<String> namesOld,
                                                     ArrayList<String> namesNew )
    {
        // A datasource without a configuration is never counted as changed.
        DataSourceConfiguration config = oldConnection.getDataSourceConfiguration();
        if( config == null )
        {
            return false;
        }

        boolean issue = false;
        // The report's stored URL, host and user name are compared with the configuration's URL,
        // "datasource_host" property and user; any single mismatch marks it as changed.
        if( !oldConnection.getUrl().equals( config.getUrl() ) )
        {
            issue = true;
        }
        if( !oldConnection.getHost().equals( config.getProperty( "datasource_host" ) ) )
        {
            issue = true;
        }
        if( !oldConnection.getUsername().equals( config.getUser() ) )
        {
            issue = true;
        }

        if( issue )
        {
            String oldName = oldConnection.getDataSourceConfigurationName();
            StringBuilder newName = new StringBuilder();
            // The proposed name joins configuration name, host, catalog and user with underscores,
            // for example "Sales_db1_shop_admin", and is cut to 80 characters; only the names are
            // collected here, nothing is renamed.
            newName.append( oldConnection.getDataSourceConfigurationName() ).append( "_" );
            newName.append( oldConnection.getHost() ).append( "_" );
            newName.append( oldConnection.getCatalog() ).append( "_" );
            newName.append( oldConnection.getUsername() );
            if( newName.length() > 80 )
            {
                newName.setLength( 80 );
            }
            String newNameString = newName.toString();
            namesOld.add( oldName );
            namesNew.add( newNameString );
        }

        return issue;
    }
}
