package com.inet.report.filechooser.search;

import com.inet.report.filechooser.model.ChangeListener2;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Default implementation of a FolderEntry that is used to show search results.
 */
public class SearchResult2 implements FolderEntry
{

    private final List<FileEntry> files;

    /**
     * The folder the search started from. It supplies the connection and is the folder a new
     * search is restricted to.
     */
    private final FolderEntry parent;

    /**
     * Not final, because searching again inside this result replaces the criteria.
     */
    private SearchCriteria criteria;

    /**
     * Create a new SearchResult.
     * 
     * @param files all file entries in this search.
     * @param parent the parent of this search. Used to perform a new search in this result.
     * @param criteria the search criteria used for the result.
     */
    public SearchResult2( List<FileEntry> files, FolderEntry parent, SearchCriteria criteria )
    {
        // The list is kept as given. It may be null, in which case getReports returns an empty
        // list.
        this.files = files;
        this.parent = parent;
        this.criteria = criteria;
    }

    /**
     * Set the search criteria used in this search (to search in found results).
     * 
     * @param criteria the new search criteria.
     */
    public void setCriteria( SearchCriteria criteria )
    {
        this.criteria = criteria;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FileEntry> getReports()
    {
        // Each call returns a new list, so callers may modify it without changing this result.
        List<FileEntry> result = new ArrayList<FileEntry>();
        if( files != null )
        {
            result.addAll( files );
        }
        return result;
    }

    /**
     * @return the SearchCriteria of this search.
     */
    public SearchCriteria getCriteria()
    {
        return criteria;
    }

    /**
     * @return the parent {@link FolderEntry} from which this search was performed.
     */
    public FolderEntry getParent2()
    {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry getFolder( String arg0 )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRights()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileEntry createReport( String arg0, InputStream arg1 ) throws IllegalArgumentException, IOException
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry createFolder( String arg0 ) throws IllegalArgumentException, IOException
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FolderEntry> getFolders()
    {
        // This is null rather than an empty list, so callers that walk folders must check for
        // null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry getRootFolder()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getState()
    {
        // unused
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorMessage()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRootFolder()
    {
        // unused
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setState( int state )
    {
        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RootEntry getRepository()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileEntry getReport( String arg0 )
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry getParent()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon( boolean arg0, boolean arg1 )
    {
        // unused
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Repository getConnection()
    {
        // Delegates to the parent, so the parent must not be null when a connection is requested.
        return parent.getConnection();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean rename( String arg0 )
    {
        // unused
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete()
    {
        // unused
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChangeListener( ChangeListener2 arg0 )
    {
        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        // unused
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDriveFolder()
    {
        // unused
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRepositoryFolder()
    {
        // unused
        return false;
    }
}
