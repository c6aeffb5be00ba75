/*
 * Stand-in for the viewer's date picker window: a small modal dialog that edits a date and, if wanted, its time.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;

/**
 * A window to choose a date. With the modal flag, the constructor returns when the window is closed and
 * {@link #getSelected()} gives the choice.
 */
public class DateWindow extends JDialog
{
    private final JSpinner spinner = new JSpinner( new SpinnerDateModel() );

    private Date selected;

    /**
     * Creates the window over a dialog.
     * @param owner the owner
     * @param x the x position on the screen
     * @param y the y position on the screen
     * @param date the start date, null for today
     * @param modal whether the window is shown at once and the constructor waits for it
     * @param showTime whether the time is edited too
     */
    public DateWindow( JDialog owner, int x, int y, Date date, boolean modal, boolean showTime )
    {
        super( owner, true );
        init( x, y, date, modal, showTime );
    }

    /**
     * Creates the window over a frame.
     * @param owner the owner
     * @param x the x position on the screen
     * @param y the y position on the screen
     * @param date the start date, null for today
     * @param modal whether the window is shown at once and the constructor waits for it
     * @param showTime whether the time is edited too
     */
    public DateWindow( Frame owner, int x, int y, Date date, boolean modal, boolean showTime )
    {
        super( owner, true );
        init( x, y, date, modal, showTime );
    }

    private void init( int x, int y, Date date, boolean modal, boolean showTime )
    {
        setUndecorated( true );
        spinner.setValue( date != null ? date : new Date() );
        spinner.setEditor( new JSpinner.DateEditor( spinner, showTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd" ) );
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        JButton ok = new JButton( UIManager.getString( "OptionPane.okButtonText" ) );
        ok.addActionListener( e -> {
            selected = (Date)spinner.getValue();
            dispose();
        } );
        JButton cancel = new JButton( UIManager.getString( "OptionPane.cancelButtonText" ) );
        cancel.addActionListener( e -> dispose() );
        buttons.add( ok );
        buttons.add( cancel );
        getContentPane().add( spinner, BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );
        getRootPane().setDefaultButton( ok );
        pack();
        setLocation( x, y );
        if( modal )
        {
            setVisible( true );
        }
    }

    /**
     * Returns the chosen date.
     * @return the date, or null if the window was closed without a choice
     */
    public Date getSelected()
    {
        return selected;
    }
}
