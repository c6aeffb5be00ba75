package com.inet.designer;

import com.inet.designer.editor.DebugConsole;
import com.inet.designer.i18n.LanguageMessages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DesignerMessages
{

    public static void logError( String s )
    {
        logMessage( s, "" );
    }

    public static void logException( String s, Throwable t )
    {
        DesignerUtils.uiHandler.reportError( s, t );
    }

    public static void showError( Throwable t )
    {
        DesignerUtils.uiHandler.reportError( null, t );
    }

    public static void logMessage( String s, String s1 )
    {
        DesignerUtils.uiHandler.reportError( s, s1 );
    }

    /**
     * Logs a warning and shows it in a dialog.
     * 
     * @param caption the headline, can be null
     * @param message the message, can be null
     * @param messageNo the number of the warning
     */
    public static void showWarningDialog( String caption, String message, int messageNo )
    {

        com.inet.designer.util.DesignerLog.warning( "<<< Designer shows warning" );

        // The code 0 is not logged. A negative code shows the dialog without the "show again"
        // check box and cannot be disabled.
        if( messageNo != 0 )
        {
            com.inet.designer.util.DesignerLog.warning( "Code: " + messageNo );
        }
        if( caption != null )
        {
            com.inet.designer.util.DesignerLog.warning( "Headline: " + caption );
        }
        if( message != null )
        {
            com.inet.designer.util.DesignerLog.warning( "Message: " + message );
        }
        com.inet.designer.util.DesignerLog.warning( ">>>" );

        // The warning is always logged, but a dialog is only shown when connectOnOpen is set.
        if( !DesignerUtils.connectOnOpen )
        {
            return;
        }

        if( messageNo < 0 || com.inet.designer.dialog.DialogStrings.isWarningEnabled( messageNo ) )
        {
            JPanel box = new JPanel( new BorderLayout() );

            if( caption != null )
            {
                Label messageLabel = new Label( caption );
                box.add( messageLabel, BorderLayout.NORTH );
            }
            if( message != null )
            {
                JTextArea area = new JTextArea();
                area.setText( message );
                area.setLineWrap( false );
                area.setWrapStyleWord( false );
                area.setEditable( false );
                JScrollPane scrollPane = new JScrollPane( area );
                scrollPane.setPreferredSize( new Dimension( 600, 200 ) );
                scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
                scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
                scrollPane.getVerticalScrollBar().setValue( 0 );

                box.add( scrollPane, BorderLayout.CENTER );
            }
            JCheckBox cboxDoNotShowAgain = null;
            if( messageNo >= 0 )
            {
                cboxDoNotShowAgain = new JCheckBox( LanguageMessages
                    .getMessage( "DesignerUtils.show_this_warning_again" ) ); //$NON-NLS-1$
                // The check box state is stored after the dialog closes.
                cboxDoNotShowAgain.setSelected( true );

                box.add( cboxDoNotShowAgain, BorderLayout.SOUTH );
            }
            JOptionPane.showMessageDialog( Designer.instance.getMainFrame(), box,
                LanguageMessages.getMessage( "DesignerUtils.Warning_Dialog_Title" ), //$NON-NLS-1$
                JOptionPane.WARNING_MESSAGE );
            if( cboxDoNotShowAgain != null )
            {
                com.inet.designer.dialog.DialogStrings.setWarningEnabled( messageNo, cboxDoNotShowAgain.isSelected() );
            }
        }
    }

    /**
     * Logs an informational message to the Debug Console.
     * 
     * @param msg the message
     */
    public static void logInfo( String msg )
    {
        // Like logDebug, this checks for a null console.
        DebugConsole console = Designer.getDebugConsole();
        if( console != null )
        {
            console.log( 1, msg );
        }
    }

    /**
     * Logs an debug message to the Debug Console.
     * 
     * @param msg the message
     */
    public static void logDebug( String msg )
    {
        DebugConsole console = Designer.getDebugConsole();
        if( console != null )
        {
            console.log( 2, msg );
        }
    }

    /**
     * Logs a message with detail information to the Debug Console.
     * 
     * @param msg the message
     * @param title a short description
     * @param detail a detailed description
     */
    public static void logWithDetail( String msg, String title, String detail )
    {
        StringBuffer buf = new StringBuffer();
        buf.append( msg );
        buf.append( ": " ); //$NON-NLS-1$
        buf.append( title );
        buf.append( " (" ); //$NON-NLS-1$
        buf.append( detail );
        buf.append( ")" ); //$NON-NLS-1$

        DebugConsole console = Designer.getDebugConsole();
        if( console != null )
        {
            console.log( 2, buf.toString() );
        }
    }

}
