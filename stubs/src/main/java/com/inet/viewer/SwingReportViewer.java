/*
 * Stand-in for the report viewer component: holds report views, one per RenderData, and shows the current one. The
 * views render nothing (see SwingReportView).
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The viewer: a panel with the report views. A single view is shown directly, several in tabs.
 */
public class SwingReportViewer extends JPanel
{
    private static volatile PrintStream logStream;

    private final List<SwingReportView> views = new ArrayList<SwingReportView>();

    private final JTabbedPane tabs = new JTabbedPane();

    private ViewerContext context;

    private ReportView current;

    /**
     * Only stored and returned here; no view shows a group tree, whereas the viewer's own views
     * show one when this is set.
     */
    private boolean hasGroupTree = true;

    /**
     * Creates a viewer with the default context.
     */
    public SwingReportViewer()
    {
        super( new BorderLayout() );
        context = new SwingViewerContext( this );
    }

    /**
     * Creates a viewer.
     * @param context the context that shows errors and messages
     */
    public SwingReportViewer( ViewerContext context )
    {
        super( new BorderLayout() );
        this.context = context != null ? context : new SwingViewerContext( this );
    }

    /**
     * Returns the version of the viewer library.
     * @return the implementation version of the package, or "" if it has none
     */
    public static String getVersion()
    {
        Package p = SwingReportViewer.class.getPackage();
        String version = p == null ? null : p.getImplementationVersion();
        return version == null ? "" : version;
    }

    /**
     * Returns the part of the version after the numbers, e.g. a build suffix.
     * @return the suffix, or ""
     */
    public static String getVersionSuffix()
    {
        String version = getVersion();
        int i = 0;
        while( i < version.length() && ( Character.isDigit( version.charAt( i ) ) || version.charAt( i ) == '.' ) )
        {
            i++;
        }
        return version.substring( i );
    }

    /**
     * Sets the stream that the viewer logs its problems to.
     * @param stream the stream, or null for no logging
     */
    public static void setLoggingStream( PrintStream stream )
    {
        logStream = stream;
    }

    /**
     * Logs a problem to the logging stream.
     * @param th the problem
     */
    static void log( Throwable th )
    {
        PrintStream stream = logStream;
        if( stream != null )
        {
            th.printStackTrace( stream );
        }
    }

    /**
     * Returns the context.
     * @return the context
     */
    public ViewerContext getViewerContext()
    {
        return context;
    }

    /**
     * Sets the context.
     * @param context the context that shows errors and messages
     */
    public void setViewerContext( ViewerContext context )
    {
        this.context = context;
    }

    /**
     * Sets whether the views show a group tree.
     * @param hasGroupTree true to show it
     */
    public void setHasGroupTree( boolean hasGroupTree )
    {
        this.hasGroupTree = hasGroupTree;
    }

    /**
     * Returns whether the views show a group tree.
     * @return true if shown
     */
    public boolean hasGroupTree()
    {
        return hasGroupTree;
    }

    /**
     * Creates a report view for a render data without adding it to the viewer; it starts loading.
     * @param data the render data
     * @return the view
     */
    public ReportView createReportView( RenderData data )
    {
        return new SwingReportView( this, data );
    }

    /**
     * Creates a report view, adds it and makes it the current one.
     * @param data the render data
     * @return the view
     */
    public ReportView addNewReportView( RenderData data )
    {
        SwingReportView view = new SwingReportView( this, data );
        views.add( view );
        setCurrentReportView( view );
        return view;
    }

    /**
     * Returns the number of report views.
     * @return the count
     */
    public int getReportViewCount()
    {
        return views.size();
    }

    /**
     * Returns a report view.
     * @param index the index
     * @return the view
     */
    public ReportView getReportView( int index )
    {
        return views.get( index );
    }

    /**
     * Returns the current report view.
     * @return the view or null
     */
    public ReportView getCurrentReportView()
    {
        return current;
    }

    /**
     * Makes a report view the current one.
     * @param view the view
     */
    public void setCurrentReportView( ReportView view )
    {
        if( !views.contains( view ) )
        {
            return;
        }
        current = view;
        updateLayout();
        if( tabs.indexOfComponent( (SwingReportView)view ) >= 0 )
        {
            tabs.setSelectedComponent( (SwingReportView)view );
        }
    }

    /**
     * Closes a report view: stops its loading and removes it.
     * @param view the view
     */
    public void closeReportView( ReportView view )
    {
        view.cancel();
        if( views.remove( view ) )
        {
            tabs.remove( (SwingReportView)view );
            if( current == view )
            {
                current = views.isEmpty() ? null : views.get( views.size() - 1 );
            }
            updateLayout();
        }
    }

    /**
     * Closes all report views.
     */
    public void closeAllReportViews()
    {
        for( SwingReportView view : new ArrayList<SwingReportView>( views ) )
        {
            closeReportView( view );
        }
    }

    private void updateLayout()
    {
        removeAll();
        if( views.size() == 1 )
        {
            add( views.get( 0 ), BorderLayout.CENTER );
        }
        else if( views.size() > 1 )
        {
            for( int i = 0; i < views.size(); i++ )
            {
                if( tabs.indexOfComponent( views.get( i ) ) < 0 )
                {
                    String title = views.get( i ).getRenderData().getReportTitle();
                    tabs.insertTab( title == null || title.isEmpty() ? "Report " + ( i + 1 ) : title, null, views.get( i ), null, i );
                }
            }
            add( tabs, BorderLayout.CENTER );
        }
        revalidate();
        repaint();
    }
}
