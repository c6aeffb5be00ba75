/*
 * Stand-in for the viewer's error dialog: shows an error message with its details.
 */
package com.inet.viewer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows errors. The details (e.g. a stack trace) are shown in a scrollable text below the message. Called outside
 * of the event dispatch thread, the dialog is shown later on it.
 */
public class JErrorDialog
{
    /**
     * Shows an error.
     * @param parent the parent component, or null
     * @param th the error
     */
    public static void showError( Component parent, Throwable th )
    {
        showError( parent, null, th );
    }

    /**
     * Shows an error with a title.
     * @param parent the parent component, or null
     * @param title the title, or null
     * @param th the error
     */
    public static void showError( Component parent, String title, Throwable th )
    {
        StringWriter trace = new StringWriter();
        th.printStackTrace( new PrintWriter( trace ) );
        String message = th.getLocalizedMessage();
        showError( parent, title, message != null ? message : th.getClass().getName(), trace.toString() );
    }

    /**
     * Shows an error message with details.
     * @param parent the parent component, or null
     * @param message the message
     * @param details the details, may be empty
     */
    public static void showError( Component parent, String message, String details )
    {
        showError( parent, null, message, details );
    }

    /**
     * Shows an error message with a title and details.
     * @param parent the parent component, or null
     * @param title the title, or null
     * @param message the message
     * @param details the details, may be empty
     */
    public static void showError( final Component parent, final String title, final String message, final String details )
    {
        if( GraphicsEnvironment.isHeadless() )
        {
            System.err.println( ( title != null ? title + ": " : "" ) + message );
            if( details != null && !details.isEmpty() )
            {
                System.err.println( details );
            }
            return;
        }
        Runnable show = () -> {
            Object content = message;
            if( details != null && !details.isEmpty() )
            {
                JTextArea area = new JTextArea( details, 12, 60 );
                area.setEditable( false );
                content = new Object[] { message, new JScrollPane( area ) };
            }
            JOptionPane.showMessageDialog( parent, content, title != null ? title : "Error", JOptionPane.ERROR_MESSAGE );
        };
        if( SwingUtilities.isEventDispatchThread() )
        {
            show.run();
        }
        else
        {
            SwingUtilities.invokeLater( show );
        }
    }
}
