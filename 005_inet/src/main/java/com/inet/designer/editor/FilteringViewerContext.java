package com.inet.designer.editor;

import com.inet.help.swing.HelpManager;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;
import com.inet.viewer.ViewerContext;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Implementation of the interface {@link ViewerContext} for the report designer.
 * <p>
 * This class is an extension of {@link SwingViewerContext} and adds the possibility to filter the error messages.
 */
public class FilteringViewerContext extends SwingViewerContext implements ViewerContext {

    /**
     * Calls the constructor of {@link SwingViewerContext#SwingViewerContext(SwingReportViewer)} with the given
     * parameter.
     * 
     * @param context the parent viewer
     */
    public FilteringViewerContext( SwingReportViewer context ) {
        super( context );
    }

    /**
     * Filters the error message. If {@link #isStopMessage(String)} returns {@code true}, this method does nothing.
     * Otherwise the call is delegated to {@link SwingViewerContext#showError(Throwable, Object)}.
     * 
     * @param exc the exception to show
     * @param obj the source object
     */
    @Override
    public void showError( Throwable exc, Object obj ) {
        Throwable t = exc;
        // exc must not be null. A null message is never treated as a stop message, so it is shown.
        String message = t.getMessage();
        // Matching messages are dropped entirely, not shown anywhere else.
        if( isStopMessage( message ) ) {
            return;
        }

        super.showError( exc, obj );
    }

    /**
     * Filters the status message. If {@link #isStopMessage(String)} returns {@code true}, this method does nothing.
     * Otherwise the call is delegated to {@link SwingViewerContext#showStatusMessage(ReportView, String, boolean)}.
     * 
     * @param view the source viewer
     * @param message the message to show
     * @param isError whether this is an error message
     */
    @Override
    public void showStatusMessage( ReportView view, String message, boolean isError ) {
        // The same prefix filter as showError, so a stopped render produces neither a dialog nor a
        // status line.
        if( isStopMessage( message ) ) {
            return;
        }
        super.showStatusMessage( view, message, isError );
    }

    /**
     * Checks whether the given message denotes a stopped rendering.
     * <p>
     * This method compares only the beginning of the message.
     * 
     * @param errorText the message text to test
     * @return true, if the given message denotes a stopped rendering
     */
    private boolean isStopMessage( String errorText ) {
        // Case-sensitive prefix match. If the wording of the stop message changes, these messages
        // are no longer suppressed.
        return errorText != null
            && errorText.startsWith( "Rendering was stopped" );
    }

    /**
     * Display help page to a key.
     * 
     * @param key the help key
     * @param parent the parent
     */
    public void showHelp( String key, Component parent ) {
        HelpManager.showHelp( key, SwingUtilities.getWindowAncestor( parent ) );
    }
}
