/*
 * Stand-in for the Swing library's dialog factory: shows a DialogPanel in a dialog with OK and Cancel.
 */
package com.inet.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Creates dialogs for {@link DialogPanel}s.
 */
public class DialogFactory
{
    /**
     * Creates a modal dialog with the panel, its description, OK and Cancel. OK closes the dialog if the check of the
     * panel finds no problem.
     * @param panel the content
     * @param title the title
     * @param owner the owner
     * @return the dialog, not yet shown
     */
    public static JDialog createDialog( final DialogPanel panel, String title, Frame owner )
    {
        final JDialog dialog = new JDialog( owner, title, true );
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        JPanel content = new JPanel( new BorderLayout() );
        String description = panel.getDescription();
        if( description != null && !description.isEmpty() )
        {
            JLabel label = new JLabel( description );
            label.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
            content.add( label, BorderLayout.NORTH );
        }
        content.add( panel, BorderLayout.CENTER );
        final DialogController controller = createController( panel );
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        JButton ok = new JButton( UIManager.getString( "OptionPane.okButtonText" ) );
        ok.addActionListener( e -> {
            if( panel.check( false ) == null )
            {
                controller.ok();
                dialog.dispose();
            }
        } );
        JButton cancel = new JButton( UIManager.getString( "OptionPane.cancelButtonText" ) );
        cancel.addActionListener( e -> {
            controller.cancel();
            dialog.dispose();
        } );
        JButton[] sorted = { ok, cancel };
        SwingFunctions.sortButtons( sorted );
        for( JButton button : sorted )
        {
            buttons.add( button );
        }
        content.add( buttons, BorderLayout.SOUTH );
        dialog.setContentPane( content );
        dialog.getRootPane().setDefaultButton( ok );
        dialog.pack();
        dialog.setLocationRelativeTo( owner );
        return dialog;
    }

    /**
     * Creates an empty dialog.
     * @param owner the owner, may be null
     * @param title the title
     * @param modality the modality
     * @return the dialog, not yet shown
     */
    public static JDialog createDialog( Window owner, String title, Dialog.ModalityType modality )
    {
        JDialog dialog = new JDialog( owner, title, modality );
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        return dialog;
    }

    /**
     * Creates a controller that confirms or cancels the panel.
     * @param panel the panel
     * @return the controller
     */
    public static DialogController createController( final DialogPanel panel )
    {
        return new DialogController()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void ok()
            {
                panel.ok();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void cancel()
            {
                panel.cancel();
            }
        };
    }
}
