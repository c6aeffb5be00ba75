package com.inet.report.filechooser.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * The location to store reports
 */
public interface FolderEntry extends FsEntry
{

    /**
     * This comparator defines the order of displaying folders. Two folders without parent are ordered by the mark of
     * local folders and then by path. Otherwise drive folders come first, then repository folders, and folders of the
     * same kind are ordered by display name.
     */
    final Comparator<FolderEntry> FOLDER_ORDER = new Comparator<FolderEntry>()
                                        {
                                            // Roots are ordered by mark and path; other folders go
                                            // drive first, then repository, then by display name
                                            // ignoring case. For example, a drive folder named
                                            // "Zeta" sorts before a plain folder named "Alpha".
                                            private int compareEntries( FolderEntry a, FolderEntry b )
                                            {
                                                // Only when both entries lack a parent. If just one
                                                // lacks a parent, the pair falls through to the
                                                // drive and repository checks below.
                                                if( a.getParent() == null && b.getParent() == null )
                                                {
                                                    // both are root folders or mapped drvies
                                                    String pathA = a.getPath();
                                                    String pathB = b.getPath();
                                                    // The mark is only compared when both roots are
                                                    // local. A local root paired with a non-local root
                                                    // is ordered by path alone.
                                                    if( a instanceof LocalFolder && b instanceof LocalFolder )
                                                    {
                                                        // Integer.compareTo gives a lower mark first. Equal
                                                        // marks fall back to a case-insensitive path
                                                        // compare, so "c:/" and "C:/" compare as equal.
                                                        int result = Integer.valueOf( ( (LocalFolder)a ).getMark() )
                                                                            .compareTo( ( (LocalFolder)b ).getMark() );
                                                        if( result != 0 )
                                                        {
                                                            return result;
                                                        }
                                                        else
                                                        {
                                                            // marks are equal, use path to compare
                                                            return pathA.compareToIgnoreCase( pathB );
                                                        }
                                                    }
                                                    return pathA.compareToIgnoreCase( pathB );
                                                }
                                                // Drive folders come before every non-drive folder.
                                                // Two drive folders go on to the repository check
                                                // and then the name compare.
                                                if( a.isDriveFolder() )
                                                {
                                                    if( !b.isDriveFolder() )
                                                    {
                                                        return -1;
                                                    }
                                                    // compare name
                                                }
                                                else if( b.isDriveFolder() )
                                                {
                                                    if( !a.isDriveFolder() )
                                                    {
                                                        return +1;
                                                    }
                                                    // compare name
                                                }

                                                // Repository folders come next, after drive folders
                                                // and before all others. Two repository folders are
                                                // ordered by name.
                                                if( a.isRepositoryFolder() )
                                                {
                                                    if( !b.isRepositoryFolder() )
                                                    {
                                                        return -1;
                                                    }
                                                    // compare name
                                                }
                                                else if( b.isRepositoryFolder() )
                                                {
                                                    if( !a.isRepositoryFolder() )
                                                    {
                                                        return +1;
                                                    }
                                                    // compare name
                                                }
                                                // The last step for all non-root pairs. Display
                                                // names that differ only in case compare as equal.
                                                return a.getDisplayName().compareToIgnoreCase( b.getDisplayName() );
                                            }

                                            @Override
                                            public int compare( FolderEntry o1, FolderEntry o2 )
                                            {
                                                return compareEntries( o1, o2 );
                                            }
                                        };


    /**
     * The icon for a loading node
     */
    Icon loaderIcon = FileChooserIcons.loadIcon( "loader_single.png" );

    /**
     * The default icon of this node if loading is finished and an error occurs. An extra message should be display also.
     */
    Icon defaultIcon = FileChooserIcons.ERROR_ICON;

    /**
     * The icon for node that are repository roots
     */
    Icon repositoryIcon = FileChooserIcons.loadIcon( "repository_16.png" );

    /**
     * The icon for node that are driver roots
     */
    Icon driveIcon = FileChooserIcons.loadIcon( "drive_16.png" );

    /**
     * Get the children folders of the node
     *
     * @return a list with sub folders
     */
    public List<FolderEntry> getFolders();

    /**
     * Get the reports that are located in this folder
     *
     * @return a list with the reports
     */
    public List<FileEntry> getReports();

    /**
     * @return the user rights for this folder
     */
    int getRights();

    /**
     * Get the root node for this node
     *
     * @return the root node
     */
    public FolderEntry getRootFolder();

    /**
     * Refresh all children recursive
     */
    public void refresh();

    /**
     * @return true if this node is root node from remote, local, smb or mapped folder
     */
    public boolean isRootFolder();

    /**
     * Set the state of this folder, with which the directory tree loads and shows it.
     *
     * @param state the new state of this folder
     */
    public void setState( int state );

    /**
     * @return the state of this folder, as set by {@link #setState(int)}
     */
    int getState();

    /**
     * @return the message of the last error on this folder, or null
     */
    String getErrorMessage();

    /**
     * @return true if this folder exists
     */
    boolean exists();

    /**
     * Create a sub report
     *
     * @param name the name
     * @param data the data
     * @return the created report
     * @throws IllegalArgumentException if exist already a report with this name
     * @throws IOException if create failed
     */
    public FileEntry createReport( String name, InputStream data ) throws IllegalArgumentException, IOException;

    /**
     * Create a sub folder
     *
     * @param name the name
     * @return the created folder
     * @throws IllegalArgumentException if exist already a folder with this name
     * @throws IOException if create failed
     */
    public FolderEntry createFolder( String name ) throws IllegalArgumentException, IOException;

    /**
     * Get a sub folder
     *
     * @param name the name of the folder
     * @return the folder or null if such a folder is not a sub folder
     */
    public FolderEntry getFolder( String name );

    /**
     * Get a report
     *
     * @param name the name of the file
     * @return the report or null if such a folder is not a sub file
     */
    public FileEntry getReport( String name );

    /**
     * Rename this folder
     *
     * @param name the new name
     * @return true if the folder was renamed
     */
    public boolean rename( String name );

    /**
     * Delete this folder
     *
     * @return true, if the folder was deleted
     */
    public boolean delete();

    /**
     * Add a listener to a folder
     *
     * @param listener the listener
     */
    public void addChangeListener( ChangeListener2 listener );

    /**
     * Checks whether this is a mapped drive instance or not.
     * 
     * @return is drive folder
     */
    public boolean isDriveFolder();

    /**
     * Checks whether this is a repository folder instance or not.
     * 
     * @return is repository folder
     */
    public boolean isRepositoryFolder();

    /**
     * Get the connection of the folder
     * 
     * @return the connection
     */
    public Repository getConnection();

}
