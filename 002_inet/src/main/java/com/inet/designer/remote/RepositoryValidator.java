/*
 * Works through a shared map from repository to status text, checking one entry marked "U" at a
 * time until none remain or the map is empty. Each chosen entry is marked "R" during its check. It
 * is removed if the server is version 26 or later, and otherwise receives an old-version message
 * or the error text. The table model is refreshed after each status change. During each check the
 * table is set as parent of the SSL trust acceptor, and finally reset.
 */
package com.inet.designer.remote;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.StringFunctions;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.repository.ssl.SslTrustHolder;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Runs in the background and checks saved remote servers for eligibility if they are at least version 26.
 */
public class RepositoryValidator implements Runnable
{

    /**
     * Shared with the caller, so entries keep values other than "U" and "R" as results for the
     * table.
     */
    private final ConcurrentHashMap<Repository, String> pendingStatus;

    private final JTable table;

    public RepositoryValidator( ConcurrentHashMap<Repository, String> pendingServers, JTable table )
    {
        this.pendingStatus = pendingServers;
        this.table = table;
    }

    @Override
    public void run()
    {
        while( pendingStatus.size() > 0 )
        {
            Repository repChecking = null;
            Enumeration<Repository> e = pendingStatus.keys();
            while( e.hasMoreElements() )
            {
                Repository repErr = e.nextElement();
                if( "U".equals( pendingStatus.get( repErr ) ) )
                {
                    repChecking = repErr;
                    break;
                }
            }
            if( repChecking == null )
            {
                return;
            }
            // Marking the entry before the check keeps the next scan from choosing it again.
            pendingStatus.put( repChecking, "R" );
            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
            // register the table with the SSL trust handler during the check
            SslTrustHolder.getAcceptor().setParent( table );
            try
            {
                if( !repChecking.isServerVersionAtLeast( 26 ) )
                {
                    pendingStatus.put( repChecking, Messages.getMessage( "SetRepositoryLocation.oldServerVersion" ) );
                }
            }
            catch( Throwable ex )
            {
                pendingStatus.put( repChecking, StringFunctions.getUserFriendlyErrorMessage( ex ) );
                DesignerLog.logDebug( ex );
            }
            finally
            {
                // unregister the table again
                SslTrustHolder.getAcceptor().setParent( null );
            }
            // A value still equal to "R" means no problem was recorded, so the entry is dropped.
            if( "R".equals( pendingStatus.get( repChecking ) ) )
            {
                pendingStatus.remove( repChecking );
            }
            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        }
    }
}
