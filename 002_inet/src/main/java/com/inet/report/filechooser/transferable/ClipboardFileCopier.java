package com.inet.report.filechooser.transferable;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JOptionPane;

/**
 * Copies files and folders of the file chooser to the system clipboard and pastes files and folders from the
 * clipboard or from a drop into a folder. The sources can be entries of the file chooser, local files or URLs.
 */
public class ClipboardFileCopier
{

    /**
     * The system clipboard is looked up once, when the copier is created.
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * cancel() may run on another thread than the paste. Volatile makes the flag visible there.
     */
    private volatile boolean cancelled;

    /**
     * The number of files found while collecting; the maximum of the progress.
     */
    private int fileCount;

    /**
     * Copy the files to the clipboard.
     *
     * @param parent the component where the copy started
     * @param files the files, nothing happens if there are none
     */
    public void copyFilesToClipboard( Component parent, FileEntry... files )
    {
        if( files == null || files.length == 0 )
        {
            return;
        }
        // No owner is given, so nothing is notified when another program replaces the contents.
        clipboard.setContents( new FileTransferable( files, parent ), null );
    }

    /**
     * Copy a folder to the clipboard.
     *
     * @param parent the component where the copy started
     * @param folder the folder, nothing happens if it is null
     */
    public void copyEntriesToClipboard( Component parent, FolderEntry folder )
    {
        if( folder == null )
        {
            return;
        }
        clipboard.setContents( new FileTransferable( new FolderEntry[] { folder }, parent ), null );
    }

    /**
     * Paste the files and folders of the clipboard into a folder.
     *
     * @param parent the parent of the dialogs
     * @param target the folder to paste into
     * @param callback the running job, receives the progress
     * @throws IOException if the clipboard data can not be read
     */
    public void pasteFromClipboard( Component parent, FolderEntry target, AsyncCallback<FolderEntry, Integer> callback ) throws IOException
    {
        // The insertion order follows the flavor order, so pasteData tries the richest data first.
        // Equal values from two flavors share one key and keep the later flavor.
        LinkedHashMap<Object, DataFlavor> data = new LinkedHashMap<>();
        for( DataFlavor flavor : FileTransferable.getSupportedFlavors() )
        {
            try
            {
                Object value = clipboard.getData( flavor );
                // Null data, such as the handle of a transfer without a component, is skipped.
                if( value != null )
                {
                    data.put( value, flavor );
                }
            }
            catch( UnsupportedFlavorException | IllegalStateException e )
            {
                // try the next flavor
            }
        }
        pasteData( parent, target, callback, data );
    }

    /**
     * Paste transfer data into a folder. The data are tried in their order; the first that gives something to copy
     * is used.
     *
     * @param parent the parent of the dialogs
     * @param target the folder to paste into
     * @param callback the running job, receives the progress
     * @param transferData the data of the transfer with their flavors
     * @throws IOException if a stream of the data can not be read
     */
    public void pasteData( Component parent, FolderEntry target, AsyncCallback<FolderEntry, Integer> callback,
                           Map<Object, DataFlavor> transferData ) throws IOException
    {
        // Both are reset for each paste, so a cancel from an earlier paste does not stop this one
        // and the count covers only this paste.
        cancelled = false;
        fileCount = 0;
        // A null target returns before the callback is touched.
        if( target == null )
        {
            return;
        }
        callback.setMessage( "Collecting files and folders to be copied ..." );
        // Maps each top level source to the folder it goes into. The order of the map is the copy
        // order.
        LinkedHashMap<CopySource, FolderEntry> toCopy = new LinkedHashMap<>();
        for( Map.Entry<Object, DataFlavor> entry : transferData.entrySet() )
        {
            if( cancelled )
            {
                return;
            }
            Object data = entry.getKey();
            // A List comes from the entry flavor or the file list flavor. Streams and strings come
            // from the text flavors. Other data, such as a component handle, adds nothing.
            if( data instanceof List )
            {
                for( Object value : (List<?>)data )
                {
                    collectEntry( value, target, toCopy );
                }
            }
            else if( data instanceof InputStream )
            {
                collectFromText( readText( (InputStream)data, entry.getValue() ), target, toCopy );
            }
            else if( data instanceof String )
            {
                collectFromText( (String)data, target, toCopy );
            }
            // Only the first flavor that yields something is used. This keeps the same files from
            // being copied twice, once from the list and again from the URI text.
            if( !toCopy.isEmpty() )
            {
                break;
            }
        }
        if( cancelled || toCopy.isEmpty() )
        {
            return;
        }
        callback.setMessage( "Copying " + fileCount + " files ..." );
        // The range runs from 0 to fileCount with extent 0. Every file that is reached adds 1 (see
        // copyEntry); folders add nothing.
        callback.setProgressModel( new DefaultBoundedRangeModel( 0, 0, 0, fileCount ) );
        callback.setType( AsyncWorker.Type.DETERMINATE );
        CopyErrorHandler errorHandler = new CopyErrorHandler( parent );
        for( Map.Entry<CopySource, FolderEntry> entry : toCopy.entrySet() )
        {
            // A false result stops the paste, and the remaining sources are not copied.
            if( !copyEntry( parent, errorHandler, entry.getKey(), entry.getValue(), callback ) )
            {
                return;
            }
        }
    }

    /**
     * Stop the running paste after the current file.
     */
    public void cancel()
    {
        cancelled = true;
    }

    /**
     * Reads the whole stream and always closes it, also when reading fails.
     */
    private static String readText( InputStream input, DataFlavor flavor ) throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[4096];
            int len;
            while( ( len = input.read( buffer ) ) != -1 )
            {
                bout.write( buffer, 0, len );
            }
        }
        finally
        {
            input.close();
        }
        // Uses the charset parameter of the flavor, for example "text/plain;charset=UTF-8". A
        // missing or unknown charset falls back to the platform default.
        String charset = flavor == null ? null : flavor.getParameter( "charset" );
        if( charset != null )
        {
            try
            {
                return new String( bout.toByteArray(), charset );
            }
            catch( UnsupportedEncodingException e )
            {
                // use the default encoding
            }
        }
        return new String( bout.toByteArray() );
    }

    /**
     * Each line is one URI or path. The lines "cut" and "copy" that some file managers put before the URIs are
     * skipped.
     */
    private void collectFromText( String text, FolderEntry target, Map<CopySource, FolderEntry> toCopy )
    {
        // Splitting on "\n" and trimming also handles CRLF lines, because trim removes the "\r".
        for( String line : text.split( "\n" ) )
        {
            String value = line.trim();
            if( cancelled || value.isEmpty() || value.equals( "cut" ) || value.equals( "copy" ) )
            {
                continue;
            }
            try
            {
                URI uri = new URI( value );
                // new File(URI) throws IllegalArgumentException for a file URI it cannot map, for
                // example one with a query. The catch below then tries the text as a path.
                if( "file".equalsIgnoreCase( uri.getScheme() ) )
                {
                    collectEntry( new File( uri ), target, toCopy );
                }
                else if( uri.isAbsolute() )
                {
                    // toURL throws MalformedURLException, an IOException, for a scheme without a
                    // handler. That text is also tried as a path.
                    collectEntry( uri.toURL(), target, toCopy );
                }
                else
                {
                    collectEntry( new File( value ), target, toCopy );
                }
            }
            catch( URISyntaxException | IOException | IllegalArgumentException e )
            {
                // Text that is no valid URI, such as "C:\dir\a.rpt" or a path with spaces, is used
                // as a file path. A path that does not exist adds nothing.
                collectEntry( new File( value ), target, toCopy );
            }
        }
    }

    private void collectEntry( Object value, FolderEntry target, Map<CopySource, FolderEntry> toCopy )
    {
        // && binds tighter than ||, so this is an existing local directory or any FolderEntry.
        if( value instanceof File && ( (File)value ).isDirectory() || value instanceof FolderEntry )
        {
            DirectoryNode node = new DirectoryNode( value );
            toCopy.put( node, target );
            // The whole folder tree is collected before copying, so fileCount is known when the
            // progress starts.
            addChildren( value, node );
        }
        else if( value instanceof File && ( (File)value ).isFile() || value instanceof FileEntry || value instanceof URL )
        {
            toCopy.put( new FileSource( value ), target );
            fileCount++;
        }
    }

    /**
     * Fill the node with the files and sub folders of a folder, so the node tree mirrors the folder tree.
     */
    private void addChildren( Object folder, DirectoryNode node )
    {
        if( cancelled )
        {
            return;
        }
        if( folder instanceof File )
        {
            // listFiles gives null on an I/O error. The folder is then copied without content.
            File[] files = ( (File)folder ).listFiles();
            if( files != null )
            {
                for( File file : files )
                {
                    addChild( file, file.isDirectory(), node );
                }
            }
        }
        else
        {
            // Files come before sub folders, and the copy follows this order.
            for( FileEntry file : ( (FolderEntry)folder ).getReports() )
            {
                addChild( file, false, node );
            }
            for( FolderEntry subFolder : ( (FolderEntry)folder ).getFolders() )
            {
                addChild( subFolder, true, node );
            }
        }
    }

    private void addChild( Object value, boolean isFolder, DirectoryNode node )
    {
        if( isFolder )
        {
            DirectoryNode subNode = new DirectoryNode( value );
            node.addChild( subNode );
            addChildren( value, subNode );
        }
        else
        {
            node.addChild( new FileSource( value ) );
            fileCount++;
        }
    }

    /**
     * Copy a source into a folder.
     *
     * @return false if the whole paste should stop
     */
    private boolean copyEntry( Component parent, CopyErrorHandler errorHandler, CopySource source, FolderEntry target,
                               AsyncCallback<FolderEntry, Integer> callback )
    {
        // Checked before every entry, also inside folders, so a cancel stops after the current
        // file.
        if( cancelled )
        {
            return false;
        }
        Object value = source.getData();
        if( source instanceof DirectoryNode )
        {
            // The data of a directory node is either a File or a FolderEntry.
            String name = value instanceof File ? ( (File)value ).getName() : ( (FsEntry)value ).getName();
            String sourcePath = value instanceof File ? ( (File)value ).getAbsolutePath() : ( (FsEntry)value ).getPath();
            String newName = uniqueTargetName( target, sourcePath, name, false );
            // If the folder exists and the user chooses overwrite, the children are copied into
            // it. Skip leaves out the whole subtree; cancel stops the paste.
            FolderEntry folder = target.getFolder( newName );
            if( folder == null )
            {
                try
                {
                    folder = target.createFolder( newName );
                }
                catch( Throwable t )
                {
                    // The error handler's result is inverted. A true result stops the paste, and a
                    // false one skips this folder and its children.
                    return !errorHandler.askIgnoreError( t.getMessage() );
                }
            }
            else
            {
                int answer = askOverwrite( parent, "The folder '" + newName + "' already exists in '" + target.getDisplayName() + "'." );
                if( answer != 2 )
                {
                    return answer == 1;
                }
            }
            for( CopySource child : ( (DirectoryNode)source ).getChildren() )
            {
                if( !copyEntry( parent, errorHandler, child, folder, callback ) )
                {
                    return false;
                }
            }
            return true;
        }

        String name;
        String sourcePath;
        if( value instanceof File )
        {
            name = ( (File)value ).getName();
            sourcePath = ( (File)value ).getAbsolutePath();
        }
        else if( value instanceof FsEntry )
        {
            name = ( (FsEntry)value ).getName();
            sourcePath = ( (FsEntry)value ).getPath();
        }
        else
        {
            String path = ( (URL)value ).getPath();
            if( path.endsWith( "/" ) )
            {
                path = path.substring( 0, path.length() - 1 );
            }
            name = path.substring( path.lastIndexOf( '/' ) + 1 );
            // The full URL text is the source path that uniqueTargetName compares.
            sourcePath = value.toString();
            if( name.isEmpty() )
            {
                return !errorHandler.askIgnoreError( "Name could not be created from URL '" + value + "'." );
            }
        }
        String newName = uniqueTargetName( target, sourcePath, name, true );
        BoundedRangeModel progress = callback.getProgressModel();
        if( progress != null )
        {
            // The count rises before the copy, so skipped and failed files are counted too.
            progress.setValue( progress.getValue() + 1 );
        }
        callback.setMessage( "Copying '" + newName + "' ..." );
        if( target.getReport( newName ) != null )
        {
            int answer = askOverwrite( parent, "The file '" + newName + "' already exists in '" + target.getDisplayName() + "'." );
            if( answer != 2 )
            {
                return answer == 1;
            }
        }
        try
        {
            InputStream input;
            if( value instanceof File )
            {
                input = new FileInputStream( (File)value );
            }
            else if( value instanceof FileEntry )
            {
                input = ( (FileEntry)value ).getInputStream();
            }
            else
            {
                input = ( (URL)value ).openStream();
            }
            // A FileEntry can return null when its file was removed after collecting.
            if( input == null )
            {
                return !errorHandler.askIgnoreError( "The file '" + newName + "' does not exist anymore." );
            }
            target.createReport( newName, input );
        }
        catch( Throwable t )
        {
            return !errorHandler.askIgnoreError( t.getMessage() );
        }
        return true;
    }

    /**
     * Ask whether an existing file or folder is overwritten.
     *
     * @return 0 to stop the paste, 1 to skip this entry, 2 to overwrite
     */
    private static int askOverwrite( Component parent, String message )
    {
        String[] options = { "Cancel", "Skip", "Overwrite" };
        // The result is the index of the chosen option: 0 Cancel, 1 Skip, 2 Overwrite. Skip is the
        // default.
        int answer = JOptionPane.showOptionDialog( parent, message, "Paste", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                   null, options, options[1] );
        // Closing the dialog (-1) counts as Cancel.
        return answer == JOptionPane.CLOSED_OPTION ? 0 : answer;
    }

    /**
     * Create a unique name for the pasted entry. The name changes ("name (Copy).ext", "name (2. Copy).ext", ...) only
     * if the source is in the target folder itself.
     *
     * @param target the folder to paste into
     * @param sourcePath the path of the source
     * @param name the name of the source
     * @param isFile true for a file, false for a folder
     * @return the name in the target folder
     */
    private static String uniqueTargetName( FolderEntry target, String sourcePath, String name, boolean isFile )
    {
        String path = sourcePath;
        try
        {
            // Decoding lets an escaped source match. For example "/dir/a%20b.rpt" becomes "/dir/a
            // b.rpt". A bad escape such as "100%" throws, and the raw path is kept.
            path = URLDecoder.decode( path, "UTF-8" );
        }
        catch( Throwable t )
        {
            // use the raw path
        }
        // Backslashes are turned into slashes, so Windows paths compare equal to the target path.
        path = path.replace( '\\', '/' );
        String parentPath = target.getPath().replace( '\\', '/' );
        // Avoids a double slash when the target is a root such as "/".
        String targetPath = parentPath + ( parentPath.endsWith( "/" ) ? "" : "/" ) + name;
        // The raw source path is compared too, so a URL text that equals the target also counts.
        if( !sourcePath.equals( targetPath ) && !path.equals( targetPath ) )
        {
            return name;
        }
        String baseName = name;
        String extension = "";
        int dot = name.lastIndexOf( '.' );
        // dot > 0 keeps a name such as ".hidden" whole. "a.b.rpt" splits into "a.b" and ".rpt".
        if( dot > 0 )
        {
            baseName = name.substring( 0, dot );
            extension = name.substring( dot );
        }
        // For example, count 1 gives "report (Copy).rpt" and count 2 gives "report (2. Copy).rpt".
        // The loop ends at the first free name.
        for( int count = 1;; count++ )
        {
            String newName = baseName + " (" + ( count > 1 ? count + ". " : "" ) + "Copy)" + extension;
            Object existing = isFile ? target.getReport( newName ) : target.getFolder( newName );
            if( existing == null )
            {
                return newName;
            }
        }
    }
}
