package com.inet.designer.progress;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.swing.progress.CompositeProgress;
import com.inet.lib.swing.progress.ProgressRunner;
import com.inet.lib.swing.progress.ProgressTask;
import com.inet.report.Datasource;
import com.inet.report.ReportException;

import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

/**
 * Checks the connection to the database.
 */
public class ConnectionProgressAction
{
    private static ConnectionProgressAction instance = new ConnectionProgressAction();

    /**
     * Checks the connection to the database while showing a progress.
     * 
     * @param component used for the progress bar
     * @param datasource the data source to check
     * @throws ReportException if the connection cannot be established
     */
    public static void connect( Component component, final Datasource datasource ) throws ReportException
    {
        getInstance().openConnection( component, datasource );
    }

    /**
     * Access the singleton instance of this class
     * 
     * @return the current instance
     */
    public static ConnectionProgressAction getInstance()
    {
        return instance;
    }

    /**
     * Checks the connection to the database while showing a progress.
     * 
     * @param component used for the progress bar
     * @param datasource the data source to check
     * @throws ReportException if the connection cannot be established
     */
    public void openConnection( Component component, final Datasource datasource ) throws ReportException
    {
        // The task opens a connection only to prove it can be opened. The finally block below
        // always closes it again.
        ProgressRunner<Connection> progress = createProgress( component, new CompositeProgress()
        {
            public Connection connectToDatabase() throws Exception
            {
                onMessage( Messages.getMessage( "ProgressActionLibrary.connectingToDatabase" ) ); //$NON-NLS-1$
                onProgress( 20 );
                // System.nanoTime is used because only the elapsed time matters, not the
                // wall-clock time.
                long time = System.nanoTime();
                Connection result = datasource.getConnection();
                // 2000000000 ns is two seconds. After a slow connect the bar rests at 70 for 200
                // ms before jumping to 100.
                if( System.nanoTime() - time > 2000000000L )
                { // took longer than two seconds, show the progress a bit longer
                    onProgress( 70 );
                    Thread.sleep( 200 );
                }
                onProgress( 100 );
                // Keeps the task alive for 50 ms after reporting 100.
                Thread.sleep( 50 );
                return result;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void cancel()
            {
                // can not be canceled
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Object call() throws Exception
            {
                return connectToDatabase();
            }
        } );
        Connection con = null;
        try
        {
            // Failures inside the task arrive wrapped in ExecutionException. Only a
            // ReportException cause is rethrown. Any other cause, or an interrupt, makes this
            // method return normally.
            con = progress.call();
        }
        catch( InterruptedException ex )
        {
            // ignore
        }
        catch( ExecutionException ex )
        {
            if( ex.getCause() instanceof ReportException )
            {
                throw (ReportException)ex.getCause();
            }
        }
        finally
        {
            // The connection is closed on every path. Close failures are only logged at debug
            // level.
            if( con != null )
            {
                try
                {
                    con.close();
                }
                catch( SQLException e )
                {
                    // nothing to do here
                    DesignerLog.logDebug( e );
                }
            }
            // Checked after closing, so a cancelled run still releases the connection. Callers
            // then get IllegalStateException rather than ReportException.
            if( progress.isCanceled() )
            {
                throw new IllegalStateException( "Canceled" );
            }
        }
    }

    /**
     * Creates the progress runner. Can be overwritten.
     * 
     * @param component the parent component
     * @param task the task to run
     * @return Returns the new ProgressRunner for the task
     */
    protected ProgressRunner<Connection> createProgress( Component component, ProgressTask<Connection> task )
    {
        // Subclasses may return a different runner.
        return new ProgressRunner<Connection>( component, task );
    }

}
