package com.inet.designer;

import com.inet.designer.editor.MessageLog;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Helpers to log messages and to show warnings in the designer.
 */
public class DesignerMessages {

    /**
     * Send an info without detail.
     * 
     * @param info to send.
     */
    public static void logInfo( String info ) {
        // The message text is used as the property name, with an empty value.
        logWithDetail( info, "" );
    }

    /**
     * Send an exception without additional info.
     * 
     * @param ex to send.
     */
    public static void showError( Throwable ex ) {
        DesignerApp.getActionHandler().reportError( null, ex );
    }

    /**
     * Send an exception and convert to error message.
     * 
     * @param info to send.
     * @param ex to send.
     */
    public static void logException( String info, Throwable ex ) {
        DesignerApp.getActionHandler().reportError( info, ex );
    }

    /**
     * To send.
     * 
     * @param detail send.
     * @param info send.
     */
    public static void logWithDetail( String detail, String info ) {
        DesignerApp.getActionHandler().setProperty( detail, info );
    }

    /**
     * Logs a warning and shows it in a dialog if enabled.
     */
    public static void showWarning( String headline, String text, int nr ) {
        DesignerLog.logError( "<<< Designer shows warning" );
        if( nr != 0 ) {
            DesignerLog.logError( "Code: " + nr );
        }
        if( headline != null ) {
            DesignerLog.logError( "Headline: " + headline );
        }
        if( text != null ) {
            DesignerLog.logError( "Message: " + text );
        }
        DesignerLog.logError( ">>>" );

        if( DesignerApp.isInteractive() && ( nr < 0 || DialogSettings.isWarningEnabled( nr ) ) ) {
            JPanel container = new JPanel( new BorderLayout() );
            if( headline != null ) {
                container.add( new java.awt.Label( headline ), BorderLayout.NORTH );
            }
            if( text != null ) {
                JTextArea ta = new JTextArea();
                ta.setText( text );
                ta.setLineWrap( false );
                ta.setWrapStyleWord( false );
                ta.setEditable( false );
                JScrollPane scrollPane = new JScrollPane( ta );
                scrollPane.setPreferredSize( new Dimension( 600, 200 ) );
                scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
                scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
                scrollPane.getVerticalScrollBar().setValue( 0 );
                container.add( scrollPane, BorderLayout.CENTER );
            }
            JCheckBox showAgain = null;
            if( nr >= 0 ) {
                // The checkbox state is stored after the dialog closes.
                showAgain = new JCheckBox( Messages.getMsg( "DesignerUtils.show_this_warning_again" ), true );
                container.add( showAgain, java.awt.BorderLayout.SOUTH );
            }
            JOptionPane.showMessageDialog( DesignerFrame.instance.getDesktopPane(), container,
                    Messages.getMsg( "DesignerUtils.Warning_Dialog_Title" ), JOptionPane.WARNING_MESSAGE );
            if( showAgain != null ) {
                DialogSettings.setWarningEnabled( nr, showAgain.isSelected() );
            }
        }
    }


    /**
     * To send.
     * 
     * @param info send.
     */
    public static void logToWindow( String info ) {
        // Unlike logToWindowIfOpen, this assumes the status bar already exists.
        DesignerFrame.getStatusBar().addMessage( 1, info );
    }
    
    /**
     * To send.
     * 
     * @param info send.
     */
    public static void logToWindowIfOpen( String info ) {
        MessageLog ml = DesignerFrame.getStatusBar();
        if (ml != null) {
            ml.addMessage( 2, info );
        }
    }
    
    /**
     * To send.
     * 
     * @param type send.
     * @param high send.
     * @param low send.
     */
    public static void logDetailedToWindow( String type, String high, String low ) {
        StringBuffer sb = new StringBuffer();
        sb.append( type );
        sb.append( ": " );
        sb.append( high );
        sb.append( " (" );
        sb.append( low );
        sb.append( ")" );
        DesignerFrame.getStatusBar().addMessage( 2, sb.toString() );
    }

}
