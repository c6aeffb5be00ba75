/*
 * Stand-in for the viewer's Swing report view: shows an empty page and a status line; it renders nothing. When it
 * is created or reloaded it asks its RenderData for the page count in a background thread, as the viewer does
 * before it shows the first page.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The view of one report: an empty page and a status line. The property "LoadingStatus" changes with the loading
 * status (see {@link ReportView}).
 */
public class SwingReportView extends JPanel implements ReportView
{
    private final SwingReportViewer viewer;

    private final RenderData data;

    private final JLabel status = new JLabel( " " );

    private volatile int loadingStatus = STATUS_IDLE;

    private volatile int pageCount;

    private Thread loader;

    /**
     * Creates the view and starts loading.
     * @param viewer the viewer of the view
     * @param data the source of the report
     */
    SwingReportView( SwingReportViewer viewer, RenderData data )
    {
        super( new BorderLayout() );
        this.viewer = viewer;
        this.data = data;
        JPanel page = new JPanel();
        page.setBackground( Color.WHITE );
        page.setPreferredSize( new Dimension( 595, 842 ) );
        page.setBorder( BorderFactory.createLineBorder( Color.GRAY ) );
        JPanel desk = new JPanel( new FlowLayout( FlowLayout.CENTER, 20, 20 ) );
        desk.setBackground( Color.LIGHT_GRAY );
        desk.add( page );
        add( new JScrollPane( desk ), BorderLayout.CENTER );
        status.setBorder( BorderFactory.createEmptyBorder( 2, 4, 2, 4 ) );
        add( status, BorderLayout.SOUTH );
        reload();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RenderData getRenderData()
    {
        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLoadingStatus()
    {
        return loadingStatus;
    }

    /**
     * Returns the page count that the render data reported.
     * @return the page count, 0 while not loaded
     */
    public int getPageCount()
    {
        return pageCount;
    }

    private void setLoadingStatus( final int newStatus )
    {
        final int old = loadingStatus;
        loadingStatus = newStatus;
        if( SwingUtilities.isEventDispatchThread() )
        {
            firePropertyChange( "LoadingStatus", Integer.valueOf( old ), Integer.valueOf( newStatus ) );
        }
        else
        {
            SwingUtilities.invokeLater( () -> firePropertyChange( "LoadingStatus", Integer.valueOf( old ), Integer.valueOf( newStatus ) ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void reload()
    {
        if( loadingStatus == STATUS_LOADING )
        {
            return;
        }
        pageCount = 0;
        setLoadingStatus( STATUS_LOADING );
        loader = new Thread( () -> {
            try
            {
                // Only the page count is asked; no page is fetched or drawn, unlike the viewer,
                // which then loads and shows the first page.
                int count = data.getPageCount();
                pageCount = count;
                if( loadingStatus == STATUS_LOADING )
                {
                    viewer.getViewerContext().showStatusMessage( this, count + ( count == 1 ? " page" : " pages" ), false );
                    setLoadingStatus( STATUS_FINISHED );
                }
            }
            catch( Throwable th )
            {
                if( loadingStatus == STATUS_LOADING )
                {
                    setLoadingStatus( STATUS_CANCELED );
                    SwingReportViewer.log( th );
                    viewer.getViewerContext().showError( th, this );
                }
            }
        }, "Report view loader" );
        loader.setDaemon( true );
        loader.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        if( loadingStatus == STATUS_LOADING )
        {
            setLoadingStatus( STATUS_CANCELED );
            data.stop();
        }
    }

    /**
     * Shows a message in the status line.
     * @param message the message
     * @param isError whether the message is an error
     */
    void setStatus( final String message, final boolean isError )
    {
        SwingUtilities.invokeLater( () -> {
            status.setText( message == null || message.isEmpty() ? " " : message );
            status.setForeground( isError ? Color.RED : getForeground() );
        } );
    }
}
