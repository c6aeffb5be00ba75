/*
 * Implements the EditorHost callbacks by routing error reports onto the Swing event dispatch
 * thread, logging them as a bracketed block, and showing an error dialog only when the application
 * is interactive. The remaining callbacks hand back application default attributes or read one
 * value from a component cast to a fixed Swing type. setProperty and reportError block the caller
 * until the dialog logic has run, and failures of that hand-off are logged rather than rethrown.
 */
package com.inet.designer;

import com.inet.designer.swing.SizeInputPanel;
import com.inet.designer.swing.fontbox.FontComboBox;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.StringFunctions;
import com.inet.viewer.JErrorDialog;

import java.lang.reflect.InvocationTargetException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDesktopPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;

/**
 * ErrorHandler Object
 *
 */
public class DesignerErrorHandler implements EditorHost {

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setProperty( final String headline, final String message ) {
        try {
            // On the event dispatch thread the dialog runs directly, because invokeAndWait called
            // from that thread throws an Error.
            if( SwingUtilities.isEventDispatchThread() ) {
                showErrorDialog( headline, message );
            } else {
                // invokeAndWait returns only after the dialog code has finished, and an exception
                // thrown inside it arrives wrapped in an InvocationTargetException.
                SwingUtilities.invokeAndWait( new Runnable() {

                    @Override
                    public void run() {
                        showErrorDialog( headline, message );
                    }
                } );
            }
        } catch( InvocationTargetException ite ) {
            DesignerMessages.logException( null, ite );
        } catch( InterruptedException ie ) {
            DesignerMessages.logException( null, ie );
        }
    }

    @Override
    public void reportError( final String headline, final Throwable throwable ) {
        try {
            if( SwingUtilities.isEventDispatchThread() ) {
                showExceptionDialog( headline, throwable );
            } else {
                SwingUtilities.invokeAndWait( new Runnable() {

                    @Override
                    public void run() {
                        showExceptionDialog( headline, throwable );
                    }
                } );
            }
        } catch( InvocationTargetException ite ) {
            DesignerMessages.logException( null, ite );
        } catch( InterruptedException ie ) {
            DesignerMessages.logException( null, ie );
        }
    }

    private void showExceptionDialog( String headline, Throwable t ) {
        String msg = headline;
        // With no headline, the log text falls back to the throwable's message, or to its class
        // name when that is null. For example, a bare NullPointerException logs
        // "java.lang.NullPointerException".
        if( msg == null ) {
            msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
        }
        logError( msg, StringFunctions.traceToString( t ) );
        // Logging comes before this check, so non-interactive runs still record the error.
        if( !DesignerApp.isInteractive() ) {
            return;
        }
        JErrorDialog.showError( getDesktopPane(), t );
    }

    private void showErrorDialog( String headline, String message ) {
        logError( headline, message );
        if( !DesignerApp.isInteractive() ) {
            return;
        }
        JErrorDialog.showError( getDesktopPane(), headline, message );
    }

    /**
     * Gets the desktop pane as the parent for the error dialog.
     * 
     * @return the desktop pane or NULL if there is no frame instance for the dialog.
     */
    private JDesktopPane getDesktopPane() {
        JDesktopPane desktopPane = null;
        // When no frame instance exists yet, the dialog gets a null parent.
        if( DesignerFrame.instance != null ) {
            desktopPane = DesignerFrame.instance.getDesktopPane();
        }
        return desktopPane;
    }

    /**
     * Logs an error message and write it to the error log.
     * 
     * @param headline the error headline or null.
     * @param message the error message or null.
     */
    private void logError( String headline, String message ) {
        // The "<<<" and ">>>" lines bracket each report so that its headline and message lines can
        // be found together in the log; null parts are skipped.
        DesignerLog.logError( "<<< Designer shows error" );
        if( headline != null ) {
            DesignerLog.logError( "Headline: " + headline );
        }
        if( message != null ) {
            DesignerLog.logError( "Message: " + message );
        }
        DesignerLog.logError( ">>>" );
    }

    @Override
    public SimpleAttributeSet createAttributes() {
        return DesignerApp.getDefaultAttributes();
    }

    /**
     * Binding and unbinding do nothing here, so the given maps are left unchanged.
     */
    @Override
    public void bindAction( InputMap inputMap, ActionMap actionMap, Action action ) {
    }

    @Override
    public void unbindAction( InputMap inputMap, ActionMap actionMap, Action action ) {
    }

    @Override
    public int indexOfValue( Object component ) {
        // The component must be a SizeInputPanel, or the cast throws ClassCastException. The
        // result is its twips value.
        return ( (SizeInputPanel)component ).getTwips();
    }

    @Override
    public String format( Object component ) {
        // Any component other than a FontComboBox throws ClassCastException.
        return ( (FontComboBox)component ).getCanonicalFontName();
    }

    @Override
    public boolean matchesValue( String argument, Object component ) {
        // The argument is ignored, so the result depends only on the toggle button's selected
        // state.
        return ( (JToggleButton)component ).isSelected();
    }

}
