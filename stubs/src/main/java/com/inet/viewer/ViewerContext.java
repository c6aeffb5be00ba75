/*
 * Stand-in for the viewer's context: receives the errors and status messages of the report views.
 */
package com.inet.viewer;

/**
 * Shows what the report views report.
 */
public interface ViewerContext
{
    /**
     * Shows an error.
     * @param th the error
     * @param source the report view or component that reports it, may be null
     */
    public void showError( Throwable th, Object source );

    /**
     * Shows a status message of a report view.
     * @param view the report view
     * @param message the message
     * @param isError whether the message is an error
     */
    public void showStatusMessage( ReportView view, String message, boolean isError );
}
