package com.inet.designer.editor.properties.preview;

import com.inet.designer.DesignerRenderData;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

/**
 * Allows the export of a report to text.
 */
@SuppressWarnings("javadoc")
public class ReportTextExporter
{
    /**
     * The engine to export.
     */
    private Engine engine;

    /**
     * The exported text.
     */
    private String text;

    /**
     * Create a new exporter.
     */
    public ReportTextExporter()
    {
        // Creation failures are only logged, so `engine` stays null and every later method call
        // would then throw a NullPointerException.
        try
        {
            // The engine is created for the "txt" export format, so each page's data is plain text
            // bytes.
            this.engine = RDC.createEmptyEngine( "txt" ); //$NON-NLS-1$
            Engine.setLogLevel( 0 );
            Engine.setLogStream( null );

            Properties properties = new Properties();
            // This encoding must match the charset used to decode the joined page bytes in
            // loadText.
            properties.setProperty( "encoding", "utf-8" ); //$NON-NLS-1$ //$NON-NLS-2$
            engine.setUserProperties( properties );
        }
        catch( Exception e )
        {
            DesignerLog.logError( e );
        }
    }

    /**
     * Get the text.
     *
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * Render the text.
     *
     * @throws ReportException if rendering fails
     */
    public void loadText() throws ReportException
    {
        try
        {
            // Returns only once `engine.execute()` has finished. An interruption is only logged,
            // and the pages are still read afterwards.
            executeInViewer( engine );
        }
        catch( InterruptedException e )
        {
            DesignerLog.logError( e );
        }

        // Page numbers are 1-based. With zero pages, `data` stays empty and the text becomes "".
        int pageCount = engine.getPageCount();
        byte[] data = new byte[0];

        for( int i = 1; i <= pageCount; i++ )
        {
            byte[] pageData = engine.getPageData( i );

            // Each page is appended after all earlier pages. For example, pages of 10 and 5 bytes
            // give a 15-byte array in page order.
            byte[] newData = new byte[data.length + pageData.length];
            System.arraycopy( data, 0, newData, 0, data.length );
            System.arraycopy( pageData, 0, newData, data.length, pageData.length );
            data = newData;
        }

        try
        {
            // Decoding once after joining keeps a multi-byte character intact even if its bytes
            // span two pages.
            text = new String( data, "utf-8" ); //$NON-NLS-1$
        }
        catch( UnsupportedEncodingException e )
        {
            /* Should not happen */
            DesignerLog.logError( e );
        }
    }

    /**
     * Render the passed engine.
     *
     * @param engine the engine to render
     * @throws InterruptedException if interrupted while waiting
     */
    private void executeInViewer( final Engine engine ) throws InterruptedException
    {
        // Overriding showError keeps render errors from opening dialogs. They are silently dropped
        // here.
        SwingViewerContext context = new SwingViewerContext( null )
        {

            @Override
            public void showError( Throwable problem, Object param )
            {
                // we do not want a GUI for this viewer
            }
        };
        // A one-element array serves as a mutable flag the anonymous class can set, and also as
        // the monitor for wait/notify.
        final boolean[] done = new boolean[1];
        SwingReportViewer rv = new SwingReportViewer( context );
        ReportView view = null;
        try
        {
            view = rv.addNewReportView( new DesignerRenderData( engine, "", null )
            {
                @Override
                protected Engine checkEngine( Properties settings ) throws ReportException
                {
                    // The viewer may call checkEngine more than once. Only the first call executes
                    // the engine; later calls return the already executed engine.
                    if( !done[0] )
                    {
                        try
                        {
                            engine.execute();
                        }
                        finally
                        {
                            // The flag is set in finally so the waiting loop ends even when
                            // execute throws.
                            synchronized( done )
                            {
                                done[0] = true;
                                done.notifyAll();
                            }
                        }
                    }
                    return engine;
                }
            } );

            synchronized( done )
            {
                while( !done[0] )
                {
                    // The timed wait re-checks the flag, so a notify sent before waiting cannot
                    // block forever. The loop has no exit other than the flag or an interruption.
                    done.wait( 10 );
                }
            }
        }
        finally
        {
            // Only the view opened here is closed. If addNewReportView threw before assigning it,
            // all views are closed instead.
            if( view != null )
            {
                rv.closeReportView( view );
            }
            else
            {
                DesignerLog.logDebug( "Closed all report-views" );
                rv.closeAllReportViews();
            }
        }
    }

    /**
     * Add a formula element to the report.
     *
     * @param name the name of the formula field
     * @param formula the formula to add
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     * @return the added {@link FieldElement}
     * @throws ReportException if the element can't be added
     */
    public FieldElement addFormulaElement( String name, String formula, int x, int y, int width, int height )
                                                                                                             throws ReportException
    {
        // The field goes into section 0 of area 0. The report locale is reset to the JVM default
        // on every call.
        FormulaField field = engine.getFields().addFormulaField( name, formula, 0 );
        engine.getReportProperties().setReportLocale( Locale.getDefault() );
        return engine.getArea( 0 ).getSection( 0 ).addFieldElement( field, x, y, width, height );
    }

    /**
     * Normalize the text. Text will be trimmed and empty lines removed.
     *
     * @param text the text to normalize
     * @return the normalized text
     */
    public static String normalizeLines( String text )
    {
        // Null and empty input both give "". For example, " a \r\n\r\n b " becomes "a\nb". A lone
        // "\r" is not treated as a line break.
        if( text == null || text.length() <= 0 )
        {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        String[] lines = text.replaceAll( "\r\n", "\n" ).split( "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        for( String line : lines )
        {
            line = line.trim();
            if( line.length() > 0 )
            {
                ret.append( line );
                ret.append( "\n" ); //$NON-NLS-1$
            }
        }
        if( ret.length() > 0 )
        {
            // Drops the final "\n", so the result never ends with a line break.
            return ret.substring( 0, ret.length() - 1 );
        }
        return "";
    }

}
