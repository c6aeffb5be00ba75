/*
 * Passes errors and status messages on to SwingViewerContext unless their text begins with
 * "Rendering was stopped", so those notices never show in the editor. It also opens help pages
 * relative to a given component's window.
 */
package com.inet.designer.editor;

import com.inet.help.swing.HelpManager;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;
import com.inet.viewer.ViewerContext;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * This class is a {@link SwingViewerContext}, which does not show "Rendering was stopped" messages.
 *
 */
public class EditorViewerContext extends SwingViewerContext implements ViewerContext  {

    public EditorViewerContext( SwingReportViewer viewer ) {
        super( viewer );
    }

    @Override
    public void showError( Throwable message, Object position ) {
        // A throwable without a message yields null here, and isStoppedMessage lets it through to
        // the normal error display.
        if( isStoppedMessage( message.getMessage() ) ) {
            return;
        }
        super.showError( message, position );
    }

    @Override
    public void showStatusMessage( ReportView display, String message, boolean progress ) {
        if( isStoppedMessage( message ) ) {
            return;
        }
        super.showStatusMessage( display, message, progress );
    }

    /**
     * Matches on the prefix alone, so any text that merely starts with this phrase is also
     * suppressed.
     */
    private boolean isStoppedMessage( String message ) {
        return message != null && message.startsWith( "Rendering was stopped" );
    }

    public void showHelp( String helpPageKey, Component component ) {
        // The window that contains the component is used as the help window's parent; a component
        // outside any window gives null.
        HelpManager.showHelp( helpPageKey, SwingUtilities.getWindowAncestor( component ) );
    }
}
