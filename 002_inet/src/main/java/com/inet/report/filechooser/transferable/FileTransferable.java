package com.inet.report.filechooser.transferable;

import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.model.local.LocalFile;
import com.inet.report.filechooser.model.local.LocalFolder;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entries of the file chooser in the clipboard or in a drag. Other programs get the local files as a file list,
 * as URIs and as text; the file chooser itself gets the entries and a handle of the component where the transfer
 * started.
 */
public class FileTransferable implements Transferable
{

    /**
     * The flavor of the {@link ComponentHandle} of the component where the transfer started.
     */
    public static final DataFlavor componentFlavor = new DataFlavor( ComponentHandle.class, "Component handle" );

    /**
     * The flavor of the entries as a list of {@link FsEntry}, only inside this program.
     */
    public static final DataFlavor entryFlavor     = createLocalFlavor();

    /**
     * The flavor of the URIs of the local files, one a line.
     */
    public static final DataFlavor uriListFlavor   = createFlavor( "text/uri-list;class=java.lang.String" );

    /**
     * The array is kept as given, so later changes to it show in the transfer data.
     */
    private final FsEntry[]        entries;

    private final Component        component;

    /**
     * Create the transfer data.
     *
     * @param entries the copied files or folders
     * @param component the component where the transfer started, can be null
     */
    public FileTransferable( FsEntry[] entries, Component component )
    {
        this.entries = entries;
        this.component = component;
    }

    private static DataFlavor createLocalFlavor()
    {
        // A JVM-local flavor only passes the List within this JVM. Other programs never receive
        // the entries.
        return createFlavor( DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List" );
    }

    private static DataFlavor createFlavor( String mimeType )
    {
        try
        {
            return new DataFlavor( mimeType );
        }
        catch( ClassNotFoundException e )
        {
            // Only java.util.List and String are named, so this just wraps the checked exception.
            // Throwing here would fail the class initialization.
            throw new IllegalStateException( e );
        }
    }

    /**
     * The flavors that the file chooser can paste, the richest first.
     *
     * @return the flavors
     */
    public static DataFlavor[] getSupportedFlavors()
    {
        // Paste collects the clipboard data in this order and uses the first flavor that yields
        // something. So the entries win over the file list, and the file list over the URI or path
        // text.
        return new DataFlavor[] { entryFlavor, DataFlavor.javaFileListFlavor, uriListFlavor, DataFlavor.stringFlavor, componentFlavor };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // Without local files only the entries and the handle are offered, so other programs get
        // no empty file list or empty text.
        if( getLocalFiles().isEmpty() )
        {
            return new DataFlavor[] { entryFlavor, componentFlavor };
        }
        return getSupportedFlavors();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
        return Arrays.asList( getTransferDataFlavors() ).contains( flavor );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
    {
        if( !isDataFlavorSupported( flavor ) )
        {
            throw new UnsupportedFlavorException( flavor );
        }
        if( flavor.equals( componentFlavor ) )
        {
            // With no component, the handle is null, and paste skips it.
            return component == null ? null : new ComponentHandle( component );
        }
        if( flavor.equals( entryFlavor ) )
        {
            // A new list, so a receiver that changes it does not change the entries.
            return new ArrayList<FsEntry>( Arrays.asList( entries ) );
        }
        List<File> files = getLocalFiles();
        if( flavor.equals( DataFlavor.javaFileListFlavor ) )
        {
            return files;
        }
        StringBuilder text = new StringBuilder();
        for( File file : files )
        {
            // The URI list has one file URI a line, such as "file:/tmp/a.rpt". Plain text has the
            // absolute path instead. Every line ends with '\n'.
            text.append( flavor.equals( uriListFlavor ) ? file.toURI().toString() : file.getAbsolutePath() ).append( '\n' );
        }
        return text.toString();
    }

    /**
     * @return the files of the entries that are on the local file system
     */
    private List<File> getLocalFiles()
    {
        List<File> files = new ArrayList<File>();
        for( FsEntry entry : entries )
        {
            if( entry instanceof LocalFile || entry instanceof LocalFolder )
            {
                // Only local entries have a path that is also a file system path.
                files.add( new File( entry.getPath() ) );
            }
        }
        return files;
    }
}
