package com.inet.designer.remote;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.StringFunctions;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.repository.ssl.TrustManagerHolder;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * This class validates entries's repository entry states of the given map and
 * reports them to the given table.
 */
public class RepositoryValidator implements Runnable
{

    /**
     * Entries with "U" wait for validation and "R" marks the one being checked. Any other value is
     * a message shown for that entry. Successful entries are removed.
     */
    private final ConcurrentHashMap<Repository, String> statusByLocation;

    private final JTable table;

    /**
     * Creates a new instance. The given maps contains the repositories that
     * needs to be validated.
     *
     * @param statusByLocation the statusByLocation for the progress status of
     *            each repository
     * @param table the table to report the repository table
     */
    public RepositoryValidator( ConcurrentHashMap<Repository, String> statusByLocation, JTable table )
    {
        this.statusByLocation = statusByLocation;
        this.table = table;

    }

    @Override
    public void run()
    {
        // Entries holding a message stay in the map, so the loop normally ends through the return
        // below.
        while( statusByLocation.size() > 0 )
        {
            Repository repository = null;

            for( Enumeration<Repository> keys = statusByLocation.keys(); keys.hasMoreElements(); )
            {
                Repository entry = keys.nextElement();
                String val = statusByLocation.get( entry );

                if( "U".equals( val ) )
                {
                    repository = entry;
                    break;
                }
            }
            if( repository == null )
            {
                // no entry left that still needs to be validated
                return;
            }

            // Marked before checking, so the table shows it and the same entry is not picked
            // again.
            statusByLocation.put( repository, "R" );

            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
            // Trust dialogs raised during the check open over the table; the finally block always
            // resets the parent.
            TrustManagerHolder.getDialog().setParentComponent( table );
            try
            {
                try
                {
                    if( !repository.isServerVersionAtLeast( 20 ) )
                    {
                        statusByLocation.put( repository, LanguageMessages.getMessage( "SetRepositoryLocation.oldServerVersion" ) );
                    }
                }
                catch( Throwable e )
                {
                    // Throwable is caught so one failing repository does not stop validation of
                    // the rest.
                    statusByLocation.put( repository, StringFunctions.getUserFriendlyErrorMessage( e ) );
                    DesignerLog.error( e );
                }
            }
            finally
            {
                TrustManagerHolder.getDialog().setParentComponent( null );
            }
            // Still "R" means the check passed without a message; the entry is removed.
            if( "R".equals( statusByLocation.get( repository ) ) )
            {
                statusByLocation.remove( repository );
            }

            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        }

    }
}
