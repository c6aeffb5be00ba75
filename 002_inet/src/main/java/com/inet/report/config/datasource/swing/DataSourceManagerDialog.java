package com.inet.report.config.datasource.swing;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog to view, edit and delete the datasources.
 */
public class DataSourceManagerDialog extends JDialog implements ActionListener
{
    private final DialogTexts bundle = DialogTexts.getInstance( Locale.getDefault() );

    /**
     * The selected datasource.
     */
    private final DataSourceConfiguration configuration;

    /**
     * The close button.
     */
    private JButton closeButton;

    /**
     * The help button.
     */
    private JButton helpButton;

    /**
     * Crate a new dialog.
     *
     * @param owner a frame which is parent to this dialog
     * @param configuration a selected database source.
     * @see #show(Frame, DataSourceConfiguration)
     */
    private DataSourceManagerDialog( Frame owner, DataSourceConfiguration configuration )
    {
        // Modal: show() blocks until the dialog is disposed.
        super( owner, true );

        this.configuration = configuration;
        buildLayout();
    }

    /**
     * Crate a new dialog.
     *
     * @param owner a dialog which is parent to this dialog
     * @param configuration a selected database source.
     * @see #show(Dialog, DataSourceConfiguration)
     */
    private DataSourceManagerDialog( Dialog owner, DataSourceConfiguration configuration )
    {
        super( owner, true );

        this.configuration = configuration;
        buildLayout();
    }

    /**
     * Show a new modal dialog.
     *
     * @param owner a frame which is parent to this dialog
     * @param configuration The edited datasource.
     */
    public static void show( Frame owner, DataSourceConfiguration configuration )
    {
        // Returns only after the user closes the dialog, because the dialog is modal.
        DataSourceManagerDialog dialog = new DataSourceManagerDialog( owner, configuration );
        dialog.setVisible( true );
    }

    /**
     * Show a new modal dialog.
     *
     * @param owner a dialog which is parent to this dialog
     * @param configuration The edited datasource.
     */
    public static void show( Dialog owner, DataSourceConfiguration configuration )
    {
        DataSourceManagerDialog dialog = new DataSourceManagerDialog( owner, configuration );
        dialog.setVisible( true );
    }

    /**
     * Build the visual part of the dialog.
     */
    private void buildLayout()
    {
        Container pane = getContentPane();
        pane.setLayout( new BorderLayout() );
        setTitle( bundle.getText( "dsm.title" ) );

        JPanel panel = new JPanel( new BorderLayout() );
        Icon icon = bundle.getIcon( "defaultDriver.png" );
        panel.add( LaF.createNorthPanel( bundle.getText( "dsm.subtitle" ), bundle.getText( "dsm.description" ), icon ), BorderLayout.NORTH );
        // The panel is built immediately (init = true) so the given configuration can be
        // preselected before the dialog becomes visible.
        panel.add( new DataSourceManagerPanel( configuration, true ), BorderLayout.CENTER );

        //
        // the control buttons
        JPanel buttons = new JPanel();
        buttons.setBorder( LaF.getBorder( 1 ) );
        buttons.setLayout( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        closeButton = new JButton( bundle.getText( "close" ) );
        closeButton.setName( "inet.lib.close" );
        buttons.add( closeButton );
        helpButton = new JButton( bundle.getText( "help" ) );
        helpButton.setName( "inet.lib.help" );
        buttons.add( helpButton );
        panel.add( buttons, BorderLayout.SOUTH );
        pane.add( panel, BorderLayout.CENTER );

        //
        // register the button listeners
        closeButton.addActionListener( this );
        helpButton.addActionListener( this );

        //
        // map the escape key to close
        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape close the dialog even while focus is
        // inside a nested tab or table.
        panel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( stroke, "escape" );
        panel.getActionMap().put( "escape", new AbstractAction()
        {
            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        } );

        // Enter in a component that does not consume it triggers Close, the same as Escape.
        getRootPane().setDefaultButton( closeButton );

        // The title-bar close disposes the dialog just as the Close button and Escape do, so all
        // three ways of closing behave alike.
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );

        // Centering must come after the content is added, so that the final size is used.
        LaF.center( this );
    }

    /**
     * Handle the actions of the buttons.
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();
        if( source == closeButton )
        {
            dispose();
        }
        else if( source == helpButton )
        {
            HelpDialog.showTopic( this, "DataSourceManager" );
        }
    }
}
