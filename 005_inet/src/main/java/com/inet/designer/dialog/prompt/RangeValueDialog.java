/*
 * Opens a modal dialog in which the user enters a range, and returns the entered range, or null
 * when the dialog is cancelled or closed. showRangeDialog builds the dialog around a
 * RangeValuePanel loaded with the given range, places it at the given position and blocks until it
 * is hidden. The OK action checks the range and hides the dialog only when the check passes.
 * Cancel and the window's close button both go through cancel, which clears the result. The
 * dialog, panel and result live in static fields that every call shares and overwrites.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.help.swing.HelpManager;
import com.inet.report.FormulaRange;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;
import com.inet.viewer.ViewerUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows a dialog for editing a range value.
 * 
 *
 */
public class RangeValueDialog
{
    private static JDialog rangeDialog;
    /**
     * One listener instance is reused for every dialog this class creates.
     */
    private static DialogCloseListener windowListener = new DialogCloseListener();
    /**
     * Read by showRangeDialog after the modal dialog returns. OK sets it and cancel clears it.
     */
    private static Object rangeResult;
    private static RangeValuePanel rangePanel;
    
    /**
     * x and y are the dialog's position on screen. valueType chooses the input components and is
     * also passed to the range check when OK is pressed.
     */
    public static Object showRangeDialog(Component parent,FormulaRange range,int x,int y, int valueType)
    {
        Frame frame = JOptionPane.getFrameForComponent( parent );
        rangeDialog = new JDialog( frame, LanguageMessages.getMessage( "prompt.addRange" ) );
        rangeDialog.setLocation( x, y );
        rangeDialog.setName("RangeValueEntry.dialog");
        Container cp = rangeDialog.getContentPane();
        final JPanel panel = new JPanel();
        cp.add( panel );
        panel.setLayout( new GridBagLayout() );
        rangePanel = new RangeValuePanel(rangeDialog,valueType);
        rangePanel.setRangeValue( range );
        panel.add( new InetTitleLine( LanguageMessages.getMessage( "prompt.addRange" ) ),
            new GridBagConstraints( 0, 0, 2, 1, 0, 0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        panel.add( rangePanel, new GridBagConstraints( 0, 1, 2, 1, 0, 0,
            GridBagConstraints.NORTH, 0, new Insets( 10, 10, 10, 10 ), 0,
            0 ) );

        final JButton okButton = LaF.BUTTONFACTORY.createPlainButton( new AbstractAction(
            LanguageMessages.getMessage( "OK" ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                try {
                    // The result is assigned before it is checked, so a failed check leaves it set
                    // until OK succeeds or cancel clears it.
                    rangeResult = rangePanel.getRangeValue();
                    if( rangeResult instanceof FormulaRange ) {
                        // Both ends are required. A missing end is thrown here and reported by the
                        // catch below as a message, and the dialog stays open.
                        if( ((FormulaRange)rangeResult).getFrom() == null || ((FormulaRange)rangeResult).getTo() == null ) {
                            throw new IllegalArgumentException( LanguageMessages.getMessage( "RangeValueMissing" ) );
                        }
                        // checkRange returns null when the two bounds are acceptable for the value
                        // type; otherwise it returns the message to show.
                        String rangeCheckError = ViewerUtils.checkRange( ((FormulaRange)rangeResult).getFrom(), ((FormulaRange)rangeResult).getTo(), valueType );
                        if( rangeCheckError != null ) {                          
                            javax.swing.JOptionPane.showMessageDialog( rangeDialog, rangeCheckError );
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including a parse error thrown by the input panels, is shown
                    // as a message and the dialog stays open.
                    javax.swing.JOptionPane.showMessageDialog( rangeDialog, ex.getMessage() );
                    return;
                }
                // Hiding the modal dialog lets setVisible(true) in showRangeDialog return, which
                // then hands back rangeResult.
                rangeDialog.setVisible( false );
            }
        } );
        okButton.setName("RangeValueEntry.OK");
        final JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( new AbstractAction(
            LanguageMessages.getMessage( "Cancel" ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                cancel();
            }
        } );
        cancelButton.setName("RangeValueEntry.Cancel");
        final JButton helpButton = LaF.BUTTONFACTORY.createPlainButton( new AbstractAction(
            LanguageMessages.getMessage( "Help" ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                try {
                    HelpManager.showHelp( "ParameterField", rangeDialog);
                } catch ( Exception ex ) {
                    DesignerMessages.showError( ex );
                }
            }

        } );

        JPanel buttonPanel = new JPanel( new GridBagLayout() );
        buttonPanel.add( okButton, new GridBagConstraints( 0, 0, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0,
                0, 0, 10 ), 0, 0 ) );
        buttonPanel.add( cancelButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0,
                0, 0, 10 ), 0, 0 ) );
        buttonPanel.add( helpButton, new GridBagConstraints( 2, 0, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panel.add( buttonPanel, new GridBagConstraints( 1, 2, 1, 1, 0, 0,
            GridBagConstraints.SOUTHEAST, 0, new Insets( 0, 0, 10, 10 ), 0, 0 ) );

        rangeDialog.addWindowListener( windowListener );
        // Because the dialog is modal, setVisible(true) below blocks until OK or cancel hides it.
        rangeDialog.setModal( true );
        // Pressing Enter runs the OK action, including its checks.
        rangeDialog.getRootPane().setDefaultButton( okButton );
        rangeDialog.pack();
        rangeDialog.setVisible( true );
        
        // Holds the validated range after OK, or null after cancel or after the window is closed.
        return rangeResult;
    }
    
    /**
     * Clearing the result before hiding makes showRangeDialog return null.
     */
    private static void cancel()
    {
        rangeResult = null;
        rangeDialog.setVisible(false);
    }
  
    /**
     * Treats closing the window like pressing Cancel, so the result is null.
     */
    static class DialogCloseListener extends WindowAdapter
    {
        @Override
        public void windowClosing( WindowEvent we )
        {
            cancel();
        }
    }

}
