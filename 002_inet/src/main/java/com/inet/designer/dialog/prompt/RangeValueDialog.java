/*
 * Shows a modal dialog, built anew on each call, in which the user enters a range with lower and
 * upper bounds through a RangeValuePanel. The dialog, the panel and the result are static fields
 * shared by the button actions, the window listener and showRangeDialog, so each call overwrites
 * the state of the one before. OK validates the entered range and hides the dialog only when the
 * range passes. Cancel and closing the window clear the result, and showRangeDialog returns the
 * result once the modal setVisible call comes back.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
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
 * The dialog that contains the RangeValuePanel. All required actions and listeners are defined and implemented in this
 * class.
 *
 */
public class RangeValueDialog
{

    /**
     * Replaced by each showRangeDialog call; the actions and cancel hide whichever dialog was
     * built last.
     */
    private static JDialog dialog;

    /**
     * One instance is shared and added to each new dialog; closing the window runs cancel.
     */
    private static CancelWindowListener windowListener = new CancelWindowListener();

    /**
     * Set by the OK action to the panel's value and set to null by cancel; read by showRangeDialog
     * after the modal dialog is hidden.
     */
    private static Object result;

    private static RangeValuePanel rangePanel;

    /**
     * Shows a modal dialog to enter a range value
     * 
     * @param component the component to find the parent frame for
     * @param range the initial range, can be null
     * @param x the x location of the dialog
     * @param y the y location of the dialog
     * @param valueType the value type
     * @return Object from RangeValuePanel, or null if canceled.
     */
    public static Object showRangeDialog( Component component, FormulaRange range, int x, int y, int valueType )
    {
        Frame frame = JOptionPane.getFrameForComponent( component );
        dialog = new JDialog( frame, Messages.getMessage( "prompt.addRange" ) );
        dialog.setLocation( x, y );
        dialog.setName( "RangeValueEntry.dialog" );

        Container c = dialog.getContentPane();
        JPanel panel = new JPanel();
        c.add( panel );
        panel.setLayout( new GridBagLayout() );

        rangePanel = new RangeValuePanel( dialog, valueType );
        // A null range clears both bound editors.
        rangePanel.setValue( range );

        final InetTitleLine titleLine = new InetTitleLine( Messages.getMessage( "prompt.addRange" ) );
        panel.add( titleLine, new GridBagConstraints( 0, 0, 2, 1, 0, 0, GridBagConstraints.NORTH,
                                                      GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 10 ), 0, 0 ) );
        panel.add( rangePanel, new GridBagConstraints( 0, 1, 2, 1, 0, 0, GridBagConstraints.NORTH,
                                                       GridBagConstraints.NONE, new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        AbstractAction OKAction = new AbstractAction( Messages.getMessage( "OK" ) )
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    result = rangePanel.getValue();
                    // RangeValuePanel.getValue builds a FormulaRange every time, so this check
                    // holds for every value it returns.
                    if( result instanceof FormulaRange )
                    {
                        // Both bounds are required. A date bound left empty comes back as null,
                        // which produces this message and keeps the dialog open.
                        if( ( (FormulaRange)result ).getFrom() == null || ( (FormulaRange)result ).getTo() == null )
                        {
                            throw new IllegalArgumentException( Messages.getMessage( "RangeValueMissing" ) );
                        }

                        // checkRange returns null when the bounds are acceptable for the value
                        // type, and otherwise a message to show.
                        String errorMessage = ViewerUtils.checkRange( ( (FormulaRange)result ).getFrom(),
                                                                      ( (FormulaRange)result ).getTo(), valueType );
                        if( errorMessage != null )
                        {
                            JOptionPane.showMessageDialog( dialog, errorMessage );
                            return;
                        }
                    }
                }
                catch( Exception ex )
                {
                    // Parsing errors from the panel and the missing-bound check both end here; the
                    // message is shown and the dialog stays open for correction.
                    JOptionPane.showMessageDialog( dialog, ex.getMessage() );
                    return;
                }
                // Reached only when validation passes; hiding the modal dialog lets
                // setVisible(true) in showRangeDialog return.
                dialog.setVisible( false );
            }
        };
        JButton okButton = LaF.BUTTONFACTORY.createPlainButton( OKAction );
        okButton.setName( "RangeValueEntry.OK" );

        AbstractAction cancelAction = new AbstractAction( Messages.getMessage( "Cancel" ) )
        {
            public void actionPerformed( ActionEvent e )
            {
                cancel();
            }
        };
        JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( cancelAction );
        cancelButton.setName( "RangeValueEntry.Cancel" );

        AbstractAction helpAction = new AbstractAction( Messages.getMessage( "Help" ) )
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    // Opens the parameter field help topic relative to the dialog; any failure is
                    // reported to the user, not propagated.
                    HelpManager.showHelp( "ParameterField", dialog );
                }
                catch( Exception ex )
                {
                    DesignerMessages.showError( ex );
                }
            }
        };
        JButton helpButton = LaF.BUTTONFACTORY.createPlainButton( helpAction );

        JPanel buttonsPanel = new JPanel( new GridBagLayout() );
        buttonsPanel.add( okButton, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                            GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        buttonsPanel.add( cancelButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                                GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        buttonsPanel.add( helpButton, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                              GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // The buttons sit in the right-hand column of row 2, below the title and the range panel,
        // which both span two columns.
        panel.add( buttonsPanel, new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                                                         new Insets( 0, 0, 10, 10 ), 0, 0 ) );

        dialog.addWindowListener( windowListener );
        // Modal, so setVisible(true) below blocks until OK or cancel hides the dialog.
        dialog.setModal( true );
        // Pressing Enter runs the OK action, including its validation.
        dialog.getRootPane().setDefaultButton( okButton );
        dialog.pack();
        dialog.setVisible( true );
        return result;
    }

    private static void cancel()
    {
        // Cleared so that cancelling after a rejected OK does not return the rejected range.
        result = null;
        dialog.setVisible( false );
    }

    static class CancelWindowListener extends WindowAdapter
    {
        public void windowClosing( WindowEvent e )
        {
            cancel();
        }
    }

}
