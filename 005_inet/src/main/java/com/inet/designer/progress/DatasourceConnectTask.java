package com.inet.designer.progress;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.swing.progress.AbstractProgressTask;
import com.inet.lib.swing.progress.ProgressRunner;
import com.inet.lib.swing.progress.ProgressTask;
import com.inet.report.Datasource;
import com.inet.report.ReportException;

import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

/**
 * This class provide services to test connections of datasource and show a progress dialog if the connecting needs longer.
 */
public class DatasourceConnectTask
{
    /** Singleton */
    private static DatasourceConnectTask instance = new DatasourceConnectTask();

    /**
     * Try to connect to the datasource. If it needs longer a progress dialog will be shown.
     * 
     * @param parent the parent component of the progress dialog
     * @param datasource datasource to connect
     * @throws ReportException if the connecting throws a ReportException.
     */
    public static void connect( Component parent, final Datasource datasource ) throws ReportException
    {
        getInstance().connectWithProgress( parent, datasource );
    }

    /**
     * The singleton instance
     * 
     * @return the instance
     */
    public static DatasourceConnectTask getInstance()
    {
        return instance;
    }

    /**
     * The implementation of the connecting test.
     * 
     * @param parent the parent component of the progress dialog
     * @param datasource datasource to connect
     * @throws ReportException if the connecting throws a ReportException.
     */
    public void connectWithProgress( Component parent, final Datasource datasource ) throws ReportException
    {
        ProgressRunner<Connection> progressRunner = createProgress( parent, new AbstractProgressTask()
        {
            public Connection openConnection() throws Exception
            {
                onMessage( LanguageMessages.getMessage( "ProgressActionLibrary.connectingToDatabase" ) );
                // Progress goes to 20 before connecting, to 70 only if connecting took over 2 s,
                // then to 100.
                onProgress( 20 );

                long startTime = System.nanoTime();
                Connection conn = datasource.getConnection();
                // 2000000000 ns is 2 s; nanoTime is used because the difference is monotonic.
                if( System.nanoTime() - startTime > 2000000000L )
                {
                    // the connecting took longer than 2 seconds
                    onProgress( 70 );
                    // Waits another 200 ms after a slow connect, and always 50 ms before
                    // returning.
                    Thread.sleep( 200 );
                }
                onProgress( 100 );

                Thread.sleep( 50 );
                return conn;
            }

            @Override
            public Object call() throws Exception
            {
                return openConnection();
            }

            // Does nothing, so a getConnection call already running is not interrupted.
            @Override
            public void cancel()
            {
            }
        } );
        // The connection is only a test; the finally block closes it whenever one was obtained.
        Connection conn = null;
        try
        {
            conn = progressRunner.call();
        }
        catch( InterruptedException e )
        {
            // Interruption ends the test silently; the caller gets no exception.
            return;
        }
        catch( ExecutionException e )
        {
            // Only a ReportException cause reaches the caller; any other failure returns normally.
            if( e.getCause() instanceof ReportException )
            {
                // report exceptions are passed on to the caller
                throw (ReportException)e.getCause();
            }
            return;
        }
        finally
        {
            if( conn != null )
            {
                try
                {
                    conn.close();
                }
                catch( SQLException e )
                {
                    DesignerLog.logError( e );
                }
            }
            // Cancellation is thrown from the finally block, so it replaces a ReportException
            // already being thrown.
            if( progressRunner.isCanceled() )
            {
                throw new IllegalStateException( "Canceled" );
            }
        }
    }

    /**
     * create a progress dialog runner.
     * 
     * @param parent wrapping component
     * @param provider the provider that build the runnables
     * @return new progress
     */
    protected ProgressRunner<Connection> createProgress( Component parent, ProgressTask<Connection> provider )
    {
        return new ProgressRunner<Connection>( parent, provider );
    }

}
