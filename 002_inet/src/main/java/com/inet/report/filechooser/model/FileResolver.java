package com.inet.report.filechooser.model;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.model.drive.DriveFolder;
import com.inet.report.filechooser.model.json.RemoteFolder;
import com.inet.report.filechooser.model.local.LocalFile;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalRoot;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import javax.annotation.SuppressFBWarnings;

/**
 * Resolve a URL to a FsEntry or crate a new one
 */
public class FileResolver
{

    /**
     * Static and shared by every resolver caller. Being a HashSet, a listener added twice is
     * notified once, and the order of notification is not defined.
     */
    private static HashSet<DetailListener> listeners = new HashSet<DetailListener>();

    /**
     * Add a listener to the resolver
     *
     * @param listener the listener
     */
    public static void addListener( DetailListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Remove a listener from the resolver
     * 
     * @param listener the listener to remove
     */
    public static void removeListener( DetailListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * Inform all listener that the entry was changed
     * 
     * @param entry the changed entry
     */
    public static void fireChanged( FsEntry entry )
    {
        for( DetailListener l : listeners )
        {
            l.entryChanged( entry );
        }
    }

    /**
     * Resolves the given URL to a existing repository object of the given roots
     *
     * @param roots the roots array which should contains the path of the URL
     * @param url the url to analyze
     * @param asReport flag for ambiguous paths to determine if the URL shall be resolved to an existing file or folder
     * @return the fsEntry which path matches to the given URL or null
     */
    public static FsEntry resolve( RootEntry[] roots, URL url, boolean asReport )
    {
        // Protocols are lowercased, so "HTTPS" also counts as remote.
        String protocol = url.getProtocol().toLowerCase();
        for( RootEntry m : roots )
        {
            // The XOR is false only when the kinds agree: an http or https URL with a remote root,
            // or any other protocol with a local root.
            if( !( protocol.startsWith( "http" ) ^ m.isRemote() ) )
            { // remote url should be resolved to drive. local file path should be resolved to local root
                FolderEntry subFolder = findRoot( m, url );
                // A remote root without a matching folder lets the search go on to the next root.
                // A matching local root ends the loop even when findRoot found nothing, and then
                // null comes back.
                if( subFolder == null && m.isRemote() )
                {
                    continue;
                }
                return resolveFrom( subFolder, url, asReport );
            }
        }
        return null;
    }

    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private static FsEntry resolveFrom( FolderEntry folder, URL url, boolean asReport )
    {
        if( folder == null )
        {
            return null;
        }
        String path = folder.getPath();
        String fullUrl;
        try
        {
            // Local folders compare absolute file paths, others the URL text. A non-file URI makes
            // new File(URI) throw IllegalArgumentException, which the Throwable branch catches to
            // fall back to url.getFile().
            fullUrl = folder instanceof LocalFolder ? new File( url.toURI() ).getAbsolutePath() : url.toString();
        }
        catch( URISyntaxException e )
        {
            fullUrl = url.toString();
        }
        catch( Throwable e )
        {
            // fallback to filename
            fullUrl = new File( url.getFile() ).getAbsolutePath();
        }
        RootEntry root = folder.getRepository();
        // A local UNC path is not matched against the tree. An entry is built straight from the
        // file system.
        if( fullUrl.startsWith( "\\\\" ) && root instanceof LocalRoot )
        { // local UNC path
            File file = new File( fullUrl );
            if( file.isDirectory() )
            {
                return new LocalFolder( file, folder instanceof LocalFolder ? (LocalFolder)folder : null,
                                        (LocalRoot)root );
            }
            // With asReport a LocalFile is returned even if the file does not exist. Otherwise the
            // walk climbs parents until it reaches an existing directory.
            if( asReport )
            { // create local report object
                return new LocalFile( file, folder instanceof LocalFolder ? (LocalFolder)folder : null,
                                      (LocalRoot)root );
            }
            while( file != null )
            { // find closest root
                if( file.isDirectory() )
                {
                    return new LocalFolder( file, folder instanceof LocalFolder ? (LocalFolder)folder : null,
                                            (LocalRoot)root );
                }
                file = file.getParentFile();
            }
            // nothing found. it will be more helpful to return the original folder
            return folder;
        }
        if( path.endsWith( "/" ) && !fullUrl.endsWith( "/" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        String relative = fullUrl;
        // On Windows the prefix match ignores case. If no prefix matches, the whole URL text is
        // taken as relative.
        if( fullUrl.startsWith( path )
            || ( OS.isWindows() && fullUrl.toLowerCase().startsWith( path.toLowerCase() ) ) )
        {
            relative = fullUrl.substring( path.length() );
        }
        relative = relative.replace( File.separatorChar, '/' );
        if( relative.startsWith( "/" ) )
        {
            relative = relative.substring( 1 );
        }
        int index = relative.indexOf( '/' );
        // Only one segment is left. An empty segment with asReport false means the URL names this
        // folder itself.
        if( index == -1 )
        {
            if( asReport )
            {
                return folder.getReport( relative );
            }
            else
            {
                if( relative.length() == 0 )
                {
                    return folder;
                }
                return folder.getFolder( relative );
            }
        }
        String name = relative.substring( 0, index );
        // The walk descends by the first segment and resolves the same URL again from the child,
        // whose path is the new prefix. A missing intermediate folder gives null.
        FolderEntry child = folder.getFolder( name );
        if( child != null )
        {
            return resolveFrom( child, url, asReport );
        }
        return null;
    }

    /**
     * Resolve the URL against the first of the roots that contains it
     * 
     * @param roots the roots to resolve against
     * @param url the url to resolve
     * @return the resolved entry of the first matching root, if there is no root or nothing is found null is returned
     */
    public static FsEntry resolveAny( RootEntry[] roots, URL url )
    {
        // The roots are tried in order until one resolves the URL. An empty array gives null.
        for( RootEntry r : roots )
        {
            FolderEntry rootURL = findRoot( r, url );
            FsEntry entry = resolveChild( rootURL, url );
            if( entry != null )
            {
                return entry;
            }
        }
        return null;
    }

    /**
     * Resolve the URL inside the given folder.
     * This resolver will return also report objects and not only folders
     * 
     * @param folder the folder in which the url is resolved
     * @param url the url to resolve
     * @return the matching entry or the closest folder, null if the folder is null
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private static FsEntry resolveChild( FolderEntry folder, URL url )
    {
        if( folder == null )
        {
            return null;
        }
        String path = folder.getPath();
        String fullUrl;
        try
        {
            fullUrl = folder instanceof LocalFolder ? new File( url.toURI() ).getAbsolutePath() : url.toString();
        }
        catch( URISyntaxException e )
        {
            fullUrl = url.toString();
        }
        catch( Throwable e )
        {
            // fall back to filename
            fullUrl = new File( url.getFile() ).getAbsolutePath();
        }
        RootEntry root = folder.getRepository();
        if( fullUrl.startsWith( "\\\\" ) && root instanceof LocalRoot )
        { // local UNC path
            // The LocalFile is built with a null parent folder.
            return new LocalFile( new File( fullUrl ), null, (LocalRoot)root );
        }
        if( path.endsWith( "/" ) && !fullUrl.endsWith( "/" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        // Both strings are lowercased, so on Windows the names looked up below are lowercase too.
        if( OS.isWindows() )
        {
            fullUrl = fullUrl.toLowerCase();
            path = path.toLowerCase();
        }
        String relative = fullUrl.replace( path, "" );
        relative = relative.replace( File.separatorChar, '/' );
        if( relative.startsWith( "/" ) )
        {
            relative = relative.substring( 1 );
        }
        int index = relative.indexOf( '/' );
        if( index == -1 )
        {
            // A sub folder wins over a report with the same name. Where no match is found, the
            // closest folder is returned instead of null.
            FolderEntry subFolder = folder.getFolder( relative );
            if( subFolder != null )
            {
                return subFolder; // report URL refers to a sub folder
            }
            FileEntry file = folder.getReport( relative );
            if( file != null )
            {
                return file; // report URL refers to a sub file
            }
            return folder; // report URL is in this folder
        }
        String name = relative.substring( 0, index );
        FolderEntry child = folder.getFolder( name );
        if( child != null )
        {
            return resolveChild( child, url );
        }
        return folder;
    }

    /**
     * Resolves the given URL to a existing root object of the given RootEntry
     *
     * @param m the RootEntry which root folders should contains the path of the URL
     * @param url the url to analyze
     * @return the matching root object of the given RootEntry.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    public static FolderEntry findRoot( RootEntry m, URL url )
    {
        FolderEntry result = null;
        // Length of the longest root path matched so far. It starts at 0, so a root with an empty
        // path is skipped by the equality check.
        int deep = 0;
        String fullUrl;
        try
        {
            fullUrl = m instanceof LocalRoot ? new File( url.toURI() ).getAbsolutePath() : url.toString();
        }
        catch( URISyntaxException e )
        {
            fullUrl = url.toString();
        }
        catch( Throwable e )
        {
            // fall back to filename
            fullUrl = new File( url.getFile() ).getAbsolutePath();
        }
        List<? extends FolderEntry> folders = m.getRootFolders();
        if( folders != null )
        {
            for( FolderEntry r : folders )
            {
                String path = r.getPath();
                // On Windows, a UNC URL returns at once the root whose path equals the legacy
                // file, ignoring the longest-match rule.
                if( OS.isWindows() && fullUrl.startsWith( "\\\\" ) ) // UNC path
                {
                    File localFile = LocalRoot.getLegacyFile();
                    if( localFile != null && localFile.getAbsolutePath().equalsIgnoreCase( r.getPath() ) )
                    {
                        return r;
                    }
                }
                // The length > 1 guard keeps a root path of "/" whole, so it still prefixes every
                // absolute path.
                if( path.length() > 1 && path.endsWith( "/" ) && !fullUrl.endsWith( "/" ) )
                {
                    path = path.substring( 0, path.length() - 1 );
                }
                // The longest matching root wins. Example: roots "C:\" and "C:\reports" with URL
                // "C:\reports\a.rpt" give "C:\reports". For equal lengths the first root is kept.
                if( ( fullUrl.startsWith( path ) || ( OS.isWindows() && fullUrl.toLowerCase().startsWith( path.toLowerCase() ) ) )
                    && path.length() >= deep )
                {
                    if( path.length() == deep )
                    {
                        continue;
                    }
                    deep = path.length();
                    result = r;
                }
            }
        }
        // refresh the found root
        if( result instanceof RemoteFolder )
        {
            ( (RemoteFolder)result ).refresh();
        }
        else if( result instanceof DriveFolder )
        {
            ( (DriveFolder)result ).refresh();
        }
        return result;
    }
}
