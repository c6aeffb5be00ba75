/*
 * Runs a search as an async task. It sends the query to the root folder's repository connection,
 * gets back path strings, and resolves each one to an existing FileEntry by walking folders down
 * from the root. While the server search runs, progress is indeterminate. Afterwards a 0 to 100
 * model moves forward once per returned path. Cancellation is checked before each step and makes
 * the method return null instead of a list.
 */
package com.inet.report.filechooser.search;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultBoundedRangeModel;

public class SearchWorker extends AsyncCallback<List<FileEntry>, Integer>
{
    /**
     * Query string handed unchanged to the connection's search.
     */
    private String query;

    /**
     * Folder whose connection runs the search and from which every path is resolved.
     */
    private final FolderEntry root;

    /**
     * Create a worker that search all folders based on the query.
     * 
     * @param query the query to use for the search
     * @param root the root to search in.
     */
    public SearchWorker( String query, FolderEntry root )
    {
        this.query = query;
        this.root = root;
    }

    /**
     * Execute the query and created a List of all {@link FileEntry}s that are included in the search results
     * 
     * @return all {@link FileEntry}s in the search result.
     * @throws Exception when a unexpected exception occurred.
     */
    public List<FileEntry> searchFiles() throws Exception
    {
        // Folders found below the root's own folders, keyed by their slash-joined path, so a
        // shared folder is looked up once per call.
        Map<String, FolderEntry> folderMap = new HashMap<String, FolderEntry>();
        setMessage( "Generating search result on server" );
        setType( AsyncWorker.Type.INDETERMINATE );
        List<FileEntry> result = new ArrayList<FileEntry>();
        FolderEntry folder = root;
        if( folder != null )
        {
            List<String> files = folder.getConnection().search( query );
            if( isCancelled() )
            {
                // Cancellation gives null, which differs from the empty list returned when nothing
                // matches.
                return null;
            }
            DefaultBoundedRangeModel model = new DefaultBoundedRangeModel();
            // The progress model is installed only after the server search returns.
            setProgressModel( model );
            model.setMinimum( 0 );
            model.setMaximum( 100 );
            model.setValue( 0 );
            setType( AsyncWorker.Type.DETERMINATE );

            if( files.size() > 0 )
            {
                double progress = 0;
                // Each path adds an equal share, for example with 3 paths 33.33 each, which round
                // to 33, 67 and 100.
                double worked = 100.0 / files.size();

                FolderEntry currentFolder = root;
                // The root's direct folders are fetched once and reused for every path.
                List<FolderEntry> rootFolders = currentFolder.getFolders();
                for( String file : files )
                {
                    if( isCancelled() )
                    {
                        return null;
                    }
                    currentFolder = root;
                    // "a/b/r.rpt" splits into "a", "b" and "r.rpt"; the last part is the report
                    // name and the others are folders.
                    String[] parts = file.split( "/" ); //$NON-NLS-1$
                    String currentPath = ""; //$NON-NLS-1$

                    for( int i = 0; i < parts.length - 1; i++ )
                    {
                        if( isCancelled() )
                        {
                            return null;
                        }

                        String name = parts[i];
                        // Empty parts, as from a leading or doubled slash, are skipped without
                        // adding to currentPath.
                        if( name.length() == 0 )
                        {
                            continue;
                        }
                        else if( currentPath.length() > 0 )
                        {
                            currentPath += "/"; //$NON-NLS-1$
                        }
                        currentPath += name;

                        // Once a root folder has matched, the remaining parts go through the cache
                        // or getFolder branch below.
                        if( i == 0 || currentFolder.equals( root ) )
                        {
                            // root folder names are matched against the whole path so far; no match keeps the current folder
                            for( FolderEntry candidate : rootFolders )
                            {
                                if( candidate.getName().equals( currentPath ) )
                                {
                                    currentFolder = candidate;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            FolderEntry child = folderMap.get( currentPath );
                            if( child != null )
                            {
                                currentFolder = child;
                            }
                            else
                            {
                                // getFolder may give null; that value is stored and ends the walk
                                // right after.
                                currentFolder = currentFolder.getFolder( name );
                                folderMap.put( currentPath, currentFolder );
                            }
                        }
                        // A folder that cannot be found ends the walk, and this path adds no
                        // report.
                        if( currentFolder == null )
                        {
                            break;
                        }
                    }

                    if( currentFolder != null )
                    {
                        if( isCancelled() )
                        {
                            return null;
                        }

                        // If no root folder matched, the report is looked up directly in the root.
                        FileEntry report = currentFolder.getReport( parts[parts.length - 1] );
                        if( report != null && report.exists() )
                        {
                            result.add( report );
                        }
                    }

                    // Progress also advances for skipped paths, so the bar reaches 100 at the end.
                    progress += worked;
                    model.setValue( (int)Math.round( progress ) );
                }
            }
        }
        // The list is empty when the root is null or the server returned no paths.
        return result;
    }

    @Override
    public Object call() throws Exception
    {
        return searchFiles();
    }
}
